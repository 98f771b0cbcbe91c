/*
 * Inflates the shared slider layout, applies the subclass's maximum and registers itself as
 * listener, leaving onProgressChanged to each subclass. seekBar and label exist only after
 * onCreateView, so a subclass's onShow must run after the view is created.
 */
package com.bramerel.animation.video.editor.effects.editor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramerel.animation.video.editor.effects.R;

/**
 * A page of one slider from 0 to max with its label: the rotate, brightness and saturation pages.
 */
public abstract class SeekFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * Highest progress value; the minimum is 0, so subclasses shift progress into their own range,
     * as brightness does with progress - 100.
     */
    private final int max;
    protected SeekBar seekBar;
    protected TextView label;

    SeekFragment(int max) {
        this.max = max;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_image_seek, container, false);
        label = view.findViewById(R.id.tvSeekLabel);
        seekBar = view.findViewById(R.id.seekBar);
        seekBar.setMax(max);
        seekBar.setOnSeekBarChangeListener(this);
        return view;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
