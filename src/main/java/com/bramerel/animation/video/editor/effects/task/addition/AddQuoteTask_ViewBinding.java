/*
 * Wires an AddQuoteTask instance to its inflated layout. The constructor finds each required view
 * by ID inside the source view, stores it in the target's fields, and attaches click listeners
 * that all forward to target.onViewClicked(View). References to the seven clicked views are kept
 * here so that unbind can later detach their listeners. unbind may be called only once, after
 * which the target's view fields and this object's view references are all null.
 */
package com.bramerel.animation.video.editor.effects.task.addition;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.view.CommonEditText;
import com.bramerel.animation.video.editor.effects.view.CommonTextView;

public class AddQuoteTask_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and a null value marks the binding as already cleared.
     */
    private AddQuoteTask target;

    /**
     * Kept only so unbind can remove this view's click listener; the same holds for the other View
     * fields below.
     */
    private View ivTaskBackView;

    private View llDoneView;

    private View llFontView;

    private View llColorView;

    private View llBgView;

    private View llOpacityView;

    private View llShadowView;

    /**
     * Through the ButterKnife Utils lookups, this throws if any listed ID is absent from source or
     * a found view is not of the expected class, so the layout must contain every view named here.
     */
    public AddQuoteTask_ViewBinding(final AddQuoteTask target, View source) {
        this.target = target;

        View view;
        target.ivFont = Utils.findRequiredViewAsType(source, R.id.ivFont, "field 'ivFont'", AppCompatImageView.class);
        target.tvFont = Utils.findRequiredViewAsType(source, R.id.tvFont, "field 'tvFont'", CommonTextView.class);
        // llFont is both a bound field and a click target, so the view is looked up once, cast
        // into the field, and also kept in llFontView for unbind.
        view = Utils.findRequiredView(source, R.id.llFont, "field 'llFont' and method 'onViewClicked'");
        target.llFont = Utils.castView(view, R.id.llFont, "field 'llFont'", LinearLayout.class);
        llFontView = view;
        // DebouncingOnClickListener suppresses rapid repeated clicks before calling doClick. Every
        // listener here passes the clicked view on, so onViewClicked must tell the buttons apart
        // by the view it receives.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(
                View v) {
                target.onViewClicked(v);
            }
        });
        target.ivColor = Utils.findRequiredViewAsType(source, R.id.ivColor, "field 'ivColor'", AppCompatImageView.class);
        target.tvColor = Utils.findRequiredViewAsType(source, R.id.tvColor, "field 'tvColor'", CommonTextView.class);
        target.ivBg = Utils.findRequiredViewAsType(source, R.id.ivBg, "field 'ivBg'", AppCompatImageView.class);
        target.tvBg = Utils.findRequiredViewAsType(source, R.id.tvBg, "field 'tvBg'", CommonTextView.class);
        target.ivShadow = Utils.findRequiredViewAsType(source, R.id.ivShadow, "field 'ivShadow'", AppCompatImageView.class);
        target.tvShadow = Utils.findRequiredViewAsType(source, R.id.tvShadow, "field 'tvShadow'", CommonTextView.class);
        target.ivOpacity = Utils.findRequiredViewAsType(source, R.id.ivOpacity, "field 'ivOpacity'", AppCompatImageView.class);
        target.tvOpacity = Utils.findRequiredViewAsType(source, R.id.tvOpacity, "field 'tvOpacity'", CommonTextView.class);
        target.etQuote = Utils.findRequiredViewAsType(source, R.id.etQuote, "field 'etQuote'", CommonEditText.class);
        target.rvQuoteFonts = Utils.findRequiredViewAsType(source, R.id.rvQuoteFonts, "field 'rvQuoteFonts'", RecyclerView.class);
        target.rvQuoteColors = Utils.findRequiredViewAsType(source, R.id.rvQuoteColors, "field 'rvQuoteColors'", RecyclerView.class);
        target.rvQuoteShadows = Utils.findRequiredViewAsType(source, R.id.rvQuoteShadows, "field 'rvQuoteShadows'", RecyclerView.class);
        target.rvQuoteBgColors = Utils.findRequiredViewAsType(source, R.id.rvQuoteBgColors, "field 'rvQuoteBgColors'", RecyclerView.class);
        target.sbShadow = Utils.findRequiredViewAsType(source, R.id.sbShadow, "field 'sbShadow'", AppCompatSeekBar.class);
        target.rvQuoteShadowOpacity = Utils.findRequiredViewAsType(source, R.id.rvQuoteShadowOpacity, "field 'rvQuoteShadowOpacity'", LinearLayout.class);
        // This and the five views after it are click targets only: no target field is set for
        // them, just the listener and the reference held in this object.
        view = Utils.findRequiredView(source, R.id.ivTaskBack, "method 'onViewClicked'");
        ivTaskBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(
                View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llDone, "method 'onViewClicked'");
        llDoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(
                View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llColor, "method 'onViewClicked'");
        llColorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(
                View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llBg, "method 'onViewClicked'");
        llBgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(
                View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llShadow, "method 'onViewClicked'");
        llShadowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(
                View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llOpacity, "method 'onViewClicked'");
        llOpacityView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(
                View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * Releases the binding in two passes, first the target's view fields and then the listeners on
     * the clicked views. A second call throws IllegalStateException because target was already
     * nulled by the first.
     */
    @Override
    public void unbind() {
        AddQuoteTask target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields are touched so that the guard above rejects any later call,
        // even one made while this pass is still running.
        this.target = null;

        // Nulling these lets the target stop holding views from a layout that is no longer in use.
        target.ivFont = null;
        target.tvFont = null;
        target.llFont = null;
        target.ivColor = null;
        target.tvColor = null;
        target.ivBg = null;
        target.tvBg = null;
        target.ivShadow = null;
        target.tvShadow = null;
        target.ivOpacity = null;
        target.tvOpacity = null;
        target.etQuote = null;
        target.rvQuoteFonts = null;
        target.rvQuoteColors = null;
        target.rvQuoteShadows = null;
        target.rvQuoteBgColors = null;
        target.sbShadow = null;
        target.rvQuoteShadowOpacity = null;

        // Listeners are removed as well as the references dropped, because each anonymous listener
        // captures the target and would otherwise keep it reachable from the view.
        llFontView.setOnClickListener(null);
        llFontView = null;
        ivTaskBackView.setOnClickListener(null);
        ivTaskBackView = null;
        llDoneView.setOnClickListener(null);
        llDoneView = null;
        llColorView.setOnClickListener(null);
        llColorView = null;
        llBgView.setOnClickListener(null);
        llBgView = null;
        llShadowView.setOnClickListener(null);
        llShadowView = null;
        llOpacityView.setOnClickListener(null);
        llOpacityView = null;
    }
}
