/*
 * Shows a saved video looping in a player and offers buttons that send it to particular apps or
 * through the system chooser. onCreate reads the video path from the launching intent and turns it
 * into a content URI with FileProvider. When the intent marks the video as just saved, it shows a
 * rate prompt, then builds the player. The player is released in onPause and rebuilt in onResume
 * when the field is null, so setupPlayer can run more than once per screen. Every button click
 * goes through onViewClicked, which either targets an installed app or opens that app's store
 * listing.
 */
package com.bramerel.animation.video.editor.effects.task.production;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.task.BaseTaskActivity;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;
import com.bramerel.animation.video.editor.effects.util.ads.NativeAdHelper;
import com.bramerel.animation.video.editor.effects.util.display.ScreenUtils;

import java.io.File;

public class ShareAppProductionsTask extends BaseTaskActivity {

    /**
     * Holds this activity as the context for the anonymous click listeners and ad helper calls;
     * onCreate sets it before any of them run.
     */
    Activity activity;
    @BindView(R.id.videoView)
    PlayerView videoView;
    /**
     * Null whenever the screen is paused; onResume treats null as the signal to build a new
     * player.
     */
    private SimpleExoPlayer player;
    private DataSpec dataSpec;
    /**
     * Stays empty unless onCreate finds the savedVidPath extra; setupPlayer builds its DataSpec
     * from this value.
     */
    private String videoPath = "";
    /**
     * Content URI for the same file, built through FileProvider so receiving apps can read it. It
     * stays null when the extra is absent, and every share intent sends it as EXTRA_STREAM.
     */
    private Uri videoUri = null;

    private boolean fromSave = false;

    /**
     * Asks the package manager for the package's info; NameNotFoundException is how an absent
     * package is reported, and it maps to false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a new player on each call and overwrites the field, so an older player has to be
     * released first, as onPause does. The file is read through one FileDataSource opened here up
     * front; the factory returns that same instance, and the media source takes its URI from it.
     * Any exception during setup is printed and swallowed.
     */
    private void setupPlayer() {
        try {

            DefaultTrackSelector trackSelector;
            DefaultBandwidthMeter bandwidthMeter;
            bandwidthMeter = new DefaultBandwidthMeter();
            trackSelector = new DefaultTrackSelector(this, new AdaptiveTrackSelection.Factory());
            this.player =new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();

            // Uri.parse on a bare file path gives a URI with no scheme, whose path FileDataSource
            // reads as the file location.
            this.dataSpec =new DataSpec	(Uri.parse(this.videoPath));

            FileDataSource dataSource=new FileDataSource	();
            // Opening the source is what gives getUri a value for createMediaSource below; a
            // failed open is only printed.
            try {
                dataSource.open(this.dataSpec);
            } catch (FileDataSource.FileDataSourceException e)
            {
                e.printStackTrace();
            }
            DataSource.Factory uriProvider=new DataSource.Factory()
            {

                public DataSource createDataSource() {
                    return dataSource;
                }
            };
            MediaSource source = new ProgressiveMediaSource.Factory(uriProvider, new DefaultExtractorsFactory()).createMediaSource(dataSource.getUri());
            // The clip is wrapped to repeat, and REPEAT_MODE_ALL is also set below, so playback
            // starts over each time it reaches the end.
            LoopingMediaSource wrappedSource =new LoopingMediaSource(source);
            // Both reset flags are true, so every rebuilt player starts at position zero with
            // fresh state rather than resuming where the old one stopped.
            this.player.prepare(wrappedSource, true, true);
            this.player.setPlayWhenReady(true);
            videoView.setPlayer(this.player);
            videoView.setVisibility(View.VISIBLE);
            this.player.setRepeatMode(Player.REPEAT_MODE_ALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_share_creation);
        ButterKnife.bind(this);
        activity = this;
        NativeAdHelper.loadNativeAd(activity, null);

        if (getIntent() != null) {
            // savedVidPath feeds both playback and sharing; FileProvider.getUriForFile throws if
            // the file lies outside the paths the '<package>.provider' provider exposes.
            if (getIntent().hasExtra("savedVidPath")) {
                videoPath = getIntent().getStringExtra("savedVidPath");
                videoUri = FileProvider.getUriForFile(activity, getPackageName() + ".provider", new File(videoPath));
            }
        }

        // Only a true isFromSave extra shows the rate prompt; the dialog cannot be dismissed by
        // back or by outside touches, only through its buttons.
        if (getIntent() != null && getIntent().hasExtra("isFromSave")) {
            fromSave = getIntent().getBooleanExtra("isFromSave", false);
            if (fromSave) {

                // Rate-us prompt shown right after a video was saved
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_exit_app);
                Window window = dialog.getWindow();
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(window.getAttributes());
                window.setAttributes(lp);
                // Dialog width is 90% of the screen width (a 1080 px screen gives 972 px) with
                // height wrapping its content; this replaces the MATCH_PARENT layout set above.
                int mWidth = (int) (ScreenUtils.getScreenWidth() * 0.90);
                int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setLayout(mWidth, mHeight);

                // The dialog is shown before its views are looked up, and the ad helper is given
                // the dialog as well as the activity.
                dialog.show();
                TextView tvTitle = dialog.findViewById(R.id.tvTitle);
                tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);
                NativeAdHelper.loadNativeAd(activity, dialog);

                Button btnRateUs = dialog.findViewById(R.id.btnRateUs);
                Button btnCancel = dialog.findViewById(R.id.btnCancel);
                btnCancel.setText(getString(R.string.later));
                Button btnExit = dialog.findViewById(R.id.btnExit);
                btnExit.setVisibility(View.GONE);

                // Later only dismisses the prompt; the rate button dismisses it and then opens
                // this app's store page.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    }
                });

                btnExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();

                    }
                });

                btnRateUs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        CommonUtils.openInPlayStore(activity);
                    }
                });
            }
        }

        // Runs whether or not the prompt was shown, so the video plays behind the dialog.
        setupPlayer();

    }


    /**
     * Each app-specific button checks that its app is installed. If it is, it opens a chooser
     * restricted to that package with the video attached; if not, it opens the app's listing
     * through a market: link and falls back to the web store page. Every share case returns, so
     * none falls through into the next.
     */
    @OnClick({R.id.ivTaskBack, R.id.shareOnFB, R.id.shareOnInsta, R.id.shareOnWp, R.id.shareWithMore,})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivTaskBack:
                onBackPressed();
                break;
            case R.id.shareOnFB:
                try {
                    if (isAppInstalled("com.facebook.katana")) {

                        // Builds its own SEND intent instead of calling createShareIntent, so this
                        // share carries the video but no promotional text.
                        startActivity(Intent.createChooser(new Intent("android.intent.action.SEND").setPackage("com.facebook.katana").setType("video/mp4").putExtra("android.intent.extra.STREAM", this.videoUri), "Share Picture"));
                        return;
                    }
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.facebook.katana")));
                        return;
                    } catch (ActivityNotFoundException ex) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana")));
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            case R.id.shareOnInsta:
                try {
                    if (isAppInstalled("com.instagram.android")) {
                        Intent shareIntent = createShareIntent();
                        shareIntent.setPackage("com.instagram.android");
                        // Only this path adds FLAG_GRANT_READ_URI_PERMISSION explicitly for the
                        // content URI.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                        startActivity(Intent.createChooser(shareIntent, "Share Picture"));
                        return;
                    }
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.instagram.android")));
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android")));
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case R.id.shareOnWp:

                try {
                    if (isAppInstalled("com.whatsapp")) {
                        Intent shareIntent = createShareIntent();
                        shareIntent.setPackage("com.whatsapp");
                        startActivity(Intent.createChooser(shareIntent, "Select"));
                        return;
                    }
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.whatsapp")));
                        return;
                    } catch (ActivityNotFoundException ex) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            case R.id.shareWithMore:

                try {
                    // Unrestricted chooser: any app that accepts video/mp4 can receive it, with
                    // the app name added as the subject.
                    startActivity(Intent.createChooser(createShareIntent().putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.app_name)), "Share Picture"));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.player == null)
            setupPlayer();
    }


    /**
     * Shared SEND intent: MIME type video/mp4, the video URI as the stream, and a promotional text
     * that ends with this app's store link built from getPackageName().
     */
    private Intent createShareIntent() {
        return new Intent("android.intent.action.SEND").setType("video/mp4").putExtra("android.intent.extra.STREAM", this.videoUri).putExtra("android.intent.extra.TEXT", "Make more lovable animated & effected with app link \n https://play.google.com/store/apps/details?id=" + getPackageName());
    }
}
