/*
 * Gives each editor page a cached reference to its host activity as EditImageTask. It is filled
 * when the activity is created, on resume, or on the first getController call.
 */
package com.bramerel.animation.video.editor.effects.editor.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bramerel.animation.video.editor.effects.editor.task.EditImageTask;

/**
 * A page of the editor's bottom menu, with access to the editor that hosts it.
 */
public abstract class BaseFragment extends Fragment {
    protected EditImageTask task;

    public EditImageTask getController() {
        ensureEditActivity();
        return task;
    }

    private void ensureEditActivity() {
        if (task == null) {
            // The cast throws if the host is not an EditImageTask; while detached, getActivity
            // gives null, so task stays null and is retried later.
            task = (EditImageTask) getActivity();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureEditActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        ensureEditActivity();
    }
}
