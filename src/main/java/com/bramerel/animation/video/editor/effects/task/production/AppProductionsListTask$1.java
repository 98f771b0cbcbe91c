package com.bramerel.animation.video.editor.effects.task.production;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.adapters.ProductionsAdapter;

import java.io.File;

/**
 * Delete and open actions for one production card. task.productions is the list the adapter shows.
 */
final class AppProductionsListTask$1 implements ProductionsAdapter.OnProductionActionListener {
    final AppProductionsListTask task;
    AppProductionsListTask$1(AppProductionsListTask productionsListTask) {
        task = productionsListTask;
    }
    @Override
    public final void onProductionDelete(int number, final File productionItem) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(task.activity, R.style.AppCompatAlertDialogStyle);
        dialog.setMessage(task.getString(R.string.confirm_delete_msg));
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogg, int num) {
                dialogg.dismiss();
                // The entry is removed only if the file existed and delete succeeded. Otherwise
                // the list and the grid stay as they were.
                if (productionItem.exists() && productionItem.delete()) {
                    // An int argument selects remove(int), so number must still be the card's
                    // index in productions.
                    task.productions.remove(number);
                    if (task.productions != null && task.productions.size() > 0) {
                        task.adapter.notifyDataSetChanged();
                    } else {
                        task.rvProductionsList.setVisibility(View.GONE);
                        task.tvNoProductions.setVisibility(View.VISIBLE);
                    }
                    // Runs only after a successful delete, with the path of the file just removed.
                    task.refreshMediaLibrary(task.activity, productionItem.getAbsolutePath());
                }
            }
        });
        dialog.show();
    }

    @Override
    public final void onProductionOpen(File productionItem) {
        Intent intent = new Intent(task.activity, ShareAppProductionsTask.class);
        intent.putExtra("isFromSave", false);
        intent.putExtra("savedVidPath", productionItem.getAbsolutePath());
        task.startActivity(intent);
    }

}
