/*
 * Shows saved output videos from StorageConfig.outputDir in a two-column grid and lets the user
 * open or delete them. onCreate starts ProductionLoadTask, which reads the directory on a
 * background thread into productions. Back on the UI thread, it builds the adapter or shows the
 * empty text. ProductionActions receives the adapter's callbacks: delete asks for confirmation,
 * removes the file and its list entry, and updates the views; open starts ShareAppProductionsTask
 * with the file's path.
 */
package com.bramerel.animation.video.editor.effects.task.production;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class AppProductionsListTask extends BaseTaskActivity {
    /**
     * Set in onCreate and used as the Context for the load task, the adapter and the delete
     * dialog.
     */
    Activity activity;
    ProductionsAdapter adapter;
    @BindView(R.id.rvProductionsList)
    RecyclerView rvProductionsList;
    @BindView(R.id.tvNoProductions)
    TextView tvNoProductions;
    /**
     * Shared by the load task, the adapter and ProductionActions; the load only appends to it and
     * runs once per onCreate.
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
            // listFiles returns null when the folder does not exist or cannot be read, which
            // leaves productions empty.
            File[] pFiles = new File(StorageConfig.outputDir).listFiles();
            if (pFiles != null && pFiles.length > 0) {
                // Walks the array from its end, so the list reverses whatever order listFiles
                // gave; zero-length files are skipped.
                for (int i = pFiles.length - 1; i >= 0; i--) {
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
            // The adapter is created only when there is something to show; with no files,
            // rvProductionsList is left without one.
            if (productions != null && productions.size() > 0) {
                adapter = new ProductionsAdapter(activity, productions, new ProductionActions(AppProductionsListTask.this));
                rvProductionsList.setAdapter(adapter);
                rvProductionsList.setVisibility(View.VISIBLE);
                tvNoProductions.setVisibility(View.GONE);
            } else {
                rvProductionsList.setVisibility(View.GONE);
                tvNoProductions.setVisibility(View.VISIBLE);
            }

            // Runs on both branches, after the visible view has been chosen.
            hideWaitDialog();
        }
    }

    static final class ProductionActions implements ProductionsAdapter.OnProductionActionListener {
        final AppProductionsListTask task;
        ProductionActions(AppProductionsListTask productionsListTask) {
            task = productionsListTask;
        }
        @Override
        public final void onProductionDelete(int position, final File productionItem) {
            // No negative button is set, so closing the dialog any other way leaves the file in
            // place.
            AlertDialog.Builder builder = new AlertDialog.Builder(task.activity, R.style.AppCompatAlertDialogStyle);
            builder.setMessage(task.getString(R.string.confirm_delete_msg));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    // The list and views change only if the file was really deleted, so a failed
                    // delete keeps its card.
                    if (productionItem.exists() && productionItem.delete()) {
                        // An int argument selects remove(int), so position must still be the card's
                        // index in productions.
                        task.productions.remove(position);
                        // When the last card goes, the grid is hidden and the empty text shown,
                        // the same state onPostExecute uses for no files.
                        if (task.productions != null && task.productions.size() > 0) {
                            task.adapter.notifyDataSetChanged();
                        } else {
                            task.rvProductionsList.setVisibility(View.GONE);
                            task.tvNoProductions.setVisibility(View.VISIBLE);
                        }
                        // Given the deleted file's path after the views have been updated.
                        task.refreshMediaLibrary(task.activity, productionItem.getAbsolutePath());
                    }
                }
            });
            builder.show();
        }

        @Override
        public final void onProductionOpen(File productionItem) {
            Intent intent = new Intent(task.activity, ShareAppProductionsTask.class);
            intent.putExtra("isFromSave", false);
            intent.putExtra("savedVidPath", productionItem.getAbsolutePath());
            task.startActivity(intent);
        }
    }
}
