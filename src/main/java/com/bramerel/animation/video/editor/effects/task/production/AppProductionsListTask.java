package com.bramerel.animation.video.editor.effects.task.production;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.adapters.ProductionsAdapter;
import com.bramerel.animation.video.editor.effects.task.BaseTaskActivity;
import com.bramerel.animation.video.editor.effects.util.StorageConfig;
import com.spacing.decoration.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the saved output videos in a two-column grid, each with open and delete actions.
 */
public class AppProductionsListTask extends BaseTaskActivity {
    Activity activity;
    ProductionsAdapter adapter;
    @BindView(R.id.rvProductionsList)
    RecyclerView rvProductionsList;
    @BindView(R.id.tvNoProductions)
    TextView tvNoProductions;
    /**
     * Filled on the background thread and read in onPostExecute. The adapter and the delete
     * listener share this same list, so removals by index must keep them in step.
     */
    List<File> productions = new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.task_app_productions);
        ButterKnife.bind(this);
        activity = this;
        loadAdBanner(activity);
        rvProductionsList.setLayoutManager(new GridLayoutManager(activity, 2));
        rvProductionsList.addItemDecoration(new GridSpacingItemDecoration(2, (int) getResources().getDimension(R.dimen._3sdp)));
        new ProductionLoadTask().execute(new Void[0]);
    }

    @OnClick(R.id.ivTaskBack)
    public void onViewClicked() {
        onBackPressed();
    }

    public final class ProductionLoadTask extends AsyncTask<Void, Void, Void> {
        // Collects the non-empty saved videos, newest file listed first
        @Override
        protected final Void doInBackground(Void... params) {
            // listFiles returns null when the folder is missing or unreadable. Null and empty both
            // lead to tvNoProductions.
            File[] pFiles = new File(StorageConfig.outputDir).listFiles();
            if (pFiles != null && pFiles.length > 0) {
                // Walking backwards makes the list the reverse of the listFiles order.
                for (int i = pFiles.length - 1; i >= 0; i--) {
                    // Zero-byte files are left out. length() also returns 0 for a file that no
                    // longer exists.
                    if (pFiles[i].length() > 0) {
                        productions.add(pFiles[i]);
                    }
                }
            }
            return null;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            showWaitDialog(activity);
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (productions != null && productions.size() > 0) {
                adapter = new ProductionsAdapter(activity, productions, new AppProductionsListTask$1(AppProductionsListTask.this));
                rvProductionsList.setAdapter(adapter);
                rvProductionsList.setVisibility(View.VISIBLE);
                tvNoProductions.setVisibility(View.GONE);
            } else {
                rvProductionsList.setVisibility(View.GONE);
                tvNoProductions.setVisibility(View.VISIBLE);
            }

            // The dialog is hidden only after one of the two views has been made visible.
            hideWaitDialog();
        }
    }
}
