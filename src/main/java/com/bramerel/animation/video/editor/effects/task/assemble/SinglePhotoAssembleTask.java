/*
 * Builds a one-photo animated clip editor: a cropped photo sits under a looping GIF effect, an
 * optional frame overlay and movable stickers, with a looping melody. LoadAssetsTask fills the
 * operation, sticker and frame lists off the UI thread and then binds their adapters and loads the
 * chosen operation. Tab clicks show one list at a time; melody, quote and extra-operation screens
 * return through onActivityResult. ExportTask captures the views to images and builds an FFmpeg
 * argument string from the shared fields melodyPath, operationDir and frameIndex. The string goes
 * to VideoFormationTask without being run here, so loadOperation must have set operationDir before
 * export.
 */
package com.bramerel.animation.video.editor.effects.task.assemble;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.adapters.ThumbnailAdapter;
import com.bramerel.animation.video.editor.effects.sticky.DeleteAction;
import com.bramerel.animation.video.editor.effects.sticky.DrawableSticker;
import com.bramerel.animation.video.editor.effects.sticky.FlipAction;
import com.bramerel.animation.video.editor.effects.sticky.ScaleAction;
import com.bramerel.animation.video.editor.effects.sticky.StickerIcon;
import com.bramerel.animation.video.editor.effects.sticky.StickyView;
import com.bramerel.animation.video.editor.effects.task.BaseTaskActivity;
import com.bramerel.animation.video.editor.effects.task.VideoFormationTask;
import com.bramerel.animation.video.editor.effects.task.addition.AddQuoteTask;
import com.bramerel.animation.video.editor.effects.task.addition.AllOperationTask;
import com.bramerel.animation.video.editor.effects.task.addition.MelodyTask;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;
import com.bramerel.animation.video.editor.effects.util.StorageConfig;
import com.bramerel.animation.video.editor.effects.util.ads.InterstitialAdManager;
import com.bramerel.animation.video.editor.effects.util.media.FilePathResolver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Editor screen whose views are bound by ButterKnife in onCreate. The fields below hold playback
 * and selection state that the click handler, the result handler and both AsyncTasks read and
 * write.
 */
public class SinglePhotoAssembleTask extends BaseTaskActivity {

    @BindView(R.id.llOperation)
    LinearLayout llOperation;

    @BindView(R.id.ivOperation)
    ImageView ivOperation;

    @BindView(R.id.tvOperation)
    TextView tvOperation;

    @BindView(R.id.ivMelody)
    ImageView ivMelody;

    @BindView(R.id.tvMelody)
    TextView tvMelody;

    @BindView(R.id.llExportVideo)
    LinearLayout llExportVideo;

    @BindView(R.id.stickerView)
    StickyView stickyView;

    @BindView(R.id.ivSelPhoto)
    ImageView ivSelPhoto;

    @BindView(R.id.ivVidFrame)
    ImageView ivVidFrame;

    @BindView(R.id.ivPlayVid)
    ImageView ivPlayVid;

    @BindView(R.id.gifView)
    GifImageView gifView;

    @BindView(R.id.flVidComponents)
    RelativeLayout flVidComponents;

    @BindView(R.id.flMain)
    FrameLayout flMain;

    @BindView(R.id.rvOperation)
    RecyclerView rvOperation;

    @BindView(R.id.llOperationList)
    LinearLayout llOperationList;

    @BindView(R.id.rvSequel)
    RecyclerView rvSequel;

    @BindView(R.id.llSequel)
    LinearLayout llSequel;

    @BindView(R.id.ivEmoticon)
    ImageView ivEmoticon;

    @BindView(R.id.tvEmoticon)
    TextView tvEmoticon;

    @BindView(R.id.rvEmo)
    RecyclerView rvEmo;

    @BindView(R.id.ivText)
    ImageView ivText;

    @BindView(R.id.tvText)
    TextView tvText;

    @BindView(R.id.ivFrame)
    ImageView ivFrame;

    @BindView(R.id.llFrames)
    LinearLayout llFrames;

    @BindView(R.id.rvFrames)
    RecyclerView rvFrames;

    @BindView(R.id.tvFrame)
    TextView tvFrame;

    @BindView(R.id.ivMore)
    ImageView ivMore;

    @BindView(R.id.llMoreOptions)
    LinearLayout llMoreOptions;

    @BindView(R.id.tvMore)
    TextView tvMore;

    /**
     * Read once in onCreate; both label helpers grey every label of a tab group with it before
     * highlighting the tapped one.
     */
    private int unselectedColor;
    Activity activity;

    /**
     * Set only from the "croppedPhoto" extra and stays null without it; at export it is resolved
     * to a file path for the preview extra.
     */
    Uri photoUri = null;
    /**
     * melodyPath is filled by the asset load or by the melody screen and read by both readDuration
     * and the audio filter at export; operationDir is set by loadOperation.
     */
    private String melodyPath = "", operationDir = "";
    /**
     * Decides whether a tap on the video area pauses or resumes; it starts true because
     * loadOperation starts playback.
     */
    private boolean isPlaying = true;
    private String operationName, gifPath;
    /**
     * Only one player is held; preparePlayer releases the old one through stopMelody before
     * creating the next.
     */
    private MediaPlayer melodyPlayer;
    /**
     * Cleared in onPreExecute and refilled in the background, with the operation adapter notified
     * on both sides of the reload.
     */
    private List<File> thumbFiles = new ArrayList<>();
    /**
     * frameDrawables holds the "none" placeholder at index 0, so frame position 0 means no frame;
     * both lists are filled only when assets are loaded.
     */
    private List<Drawable> frameDrawables = new ArrayList<>(), stickyDrawables = new ArrayList<>();
    /**
     * Zero means no frame; export adds the frame image as a third input only when this is above
     * zero.
     */
    int frameIndex = 0;
    /**
     * The drawable currently shown by gifView, replaced on every loadOperation so pause and resume
     * act on the visible effect.
     */
    private GifDrawable gifDrawable;
    private ThumbnailAdapter operationAdapter, frameAdapter, stickyAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_single_photo_assemble);
        ButterKnife.bind(this);
        activity = SinglePhotoAssembleTask.this;
        loadAdBanner(activity);
        // The starting operation comes from the inherited paperType and is loaded once
        // LoadAssetsTask finishes.
        operationName = paperType;

        unselectedColor = this.getResources().getColor(R.color.text_unselected_color);
        llSequel.setVisibility(View.GONE);
        ivPlayVid.setVisibility(View.GONE);
        // The extra carries a URI string; without it no photo is shown and photoUri stays null.
        if (getIntent() != null && getIntent().hasExtra("croppedPhoto")) {
            photoUri = Uri.parse(getIntent().getStringExtra("croppedPhoto"));
            if (photoUri != null)
                ivSelPhoto.setImageURI(photoUri);
        }

        rvOperation.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvFrames.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvEmo.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The first load passes true so the default melody, the player and the sticker and frame
        // assets are set up; later reloads pass false.
        new LoadAssetsTask(true).execute();

        // Corner icons for stickers: delete at top left, scale at bottom right and flip at top
        // right, each with its own action.
        StickerIcon deleteIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_sticky_close), StickerIcon.LEFT_TOP);
        deleteIcon.iconEvent = new DeleteAction();
        StickerIcon zoomIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_sticky_scale), StickerIcon.RIGHT_BOTTOM);
        zoomIcon.iconEvent = new ScaleAction();
        StickerIcon flipIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_sticky_flip), StickerIcon.RIGHT_TOP);
        flipIcon.iconEvent = new FlipAction();
        stickyView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));
        stickyView.setBackgroundColor(Color.TRANSPARENT);
        // Unlocked so stickers can be moved while editing; ExportTask locks the view before the
        // capture.
        stickyView.setLocked(false);
        stickyView.invalidateStickers();
        stickyView.stickerListener = new StickyView.StickerListener() {
        };
    }

    /**
     * One handler for every bound click. A fresh ad manager is made per click, and the gated cases
     * run their tab change and screen launch inside the showAd callback. The request codes 18, 2
     * and 306 match the cases in onActivityResult.
     */
    @OnClick({R.id.llExportVideo, R.id.ivPlayVid, R.id.flVidComponents, R.id.llEmoticonsList, R.id.llMore, R.id.llText, R.id.llOperation, R.id.llMelody, R.id.llFrame, R.id.ivTaskBack, R.id.ivMoreOperation})
    public void onViewClicked(View view) {
        InterstitialAdManager interstitialAdManager = new InterstitialAdManager();
        switch (view.getId()) {
            case R.id.ivTaskBack:
                onBackPressed();
                break;
            case R.id.flVidComponents:
            case R.id.ivPlayVid:
                // Tapping either the video area or the play icon toggles GIF and melody together.
                if (isPlaying) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
                break;
            case R.id.llOperation:
                // Tapping an already open list does nothing; otherwise the tab is highlighted and
                // showList hides the other panels.
                if (llOperationList.getVisibility() == View.GONE) {
                    selectOperationTab(view, R.drawable.ic_operation_sel);
                    showList(llOperationList);
                }
                break;
            case R.id.llEmoticonsList:
                // The sticker tab does not call showList, so open panels stay as they are and only
                // the sticker strip is shown.
                selectTextTab(view, R.drawable.ic_sm_sticky_sel);
                rvEmo.setVisibility(View.VISIBLE);
                break;
            case R.id.llText:
                interstitialAdManager.showAd(activity, () -> {
                    selectTextTab(view, R.drawable.ic_qoute_sel);
                    // The sticker strip is hidden while the quote screen is open; the returned
                    // quote arrives as request 18.
                    rvEmo.setVisibility(View.INVISIBLE);
                    startActivityForResult(new Intent(activity, AddQuoteTask.class), 18);
                });
                break;
            case R.id.llFrame:
                if (llFrames.getVisibility() == View.GONE) {
                    selectOperationTab(view, R.drawable.ic_frame_sel);
                    showList(llFrames);
                }
                break;
            case R.id.llMore:
                if (llMoreOptions.getVisibility() == View.GONE) {
                    selectOperationTab(view, R.drawable.ic_more_options_sel);
                    showList(llMoreOptions);
                }
                break;
            case R.id.llMelody:
                interstitialAdManager.showAd(activity, () -> {
                    selectOperationTab(view, R.drawable.ic_melody_sel);
                    // The melody tab has no panel, so null hides them all.
                    showList(null);
                    startActivityForResult(new Intent(activity, MelodyTask.class), 2);
                });
                break;
            case R.id.llExportVideo:
                // Disabled so a second tap cannot start another export; onPause pauses the GIF and
                // melody before the views are captured.
                llExportVideo.setEnabled(false);
                onPause();
                new ExportTask().execute();
                break;
            case R.id.ivMoreOperation:
                interstitialAdManager.showAd(activity, () -> {
                    startActivityForResult(new Intent(activity, AllOperationTask.class), 306);
                });
                break;
        }
    }


    /**
     * Reloads the editor's lists: onPreExecute runs on the UI thread and clears state,
     * doInBackground fills the lists and the player, and onPostExecute binds adapters and loads
     * the current operation. The wait dialog stays up from the first step to the last.
     */
    public final class LoadAssetsTask extends AsyncTask<Void, Void, Void> {
        /**
         * False skips the melody and the sticker and frame assets and only rescans the operations
         * folder.
         */
        private boolean withAssets;
        private File operationsDir;
        private String assetDir;

        public LoadAssetsTask(boolean withAssets) {
            this.withAssets = withAssets;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showWaitDialog(activity);
            // Hides every panel while the list is rebuilt.
            showList(null);
            if (thumbFiles != null && thumbFiles.size() > 0)
                thumbFiles.clear();
            // The bound list is told at once, so it shows no rows that are gone.
            if (operationAdapter != null)
                operationAdapter.notifyDataSetChanged();
            operationsDir = new File(CommonUtils.operationPath);
            //If the operations folder doesn't exist, create it.

            if (!operationsDir.exists()) {
                operationsDir.mkdirs();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File dir = new File(CommonUtils.melodyPath);
            if (withAssets) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // A missing default_melody.mp3 is first copied from the bundled resource, so that
                // melodyPath names a file the export can read. Only if that copy fails does the
                // bundled resource play with melodyPath left empty.
                File defaultMelody = new File(CommonUtils.melodyPath, "default_melody.mp3");
                if (!defaultMelody.exists()) {
                    try {
                        FileUtils.copyInputStreamToFile(getResources().openRawResource(R.raw.default_melody), defaultMelody);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (defaultMelody.exists()) {
                    melodyPath = defaultMelody.getAbsolutePath();
                    melodyPlayer = MediaPlayer.create(activity, Uri.parse(melodyPath));
                } else melodyPlayer = MediaPlayer.create(activity, R.raw.default_melody);
                melodyPlayer.setLooping(true);
            }

            // Each entry is treated as an operation folder whose thumbnail is thumb.jpg; the path
            // is added whether or not that file exists, in the order listFiles returns.
            File[] operationFolders = operationsDir.listFiles();
            if (operationFolders != null && operationFolders.length > 0) {
                for (int i = 0; i < operationFolders.length; i++) {
                    File operationFolder = operationFolders[i];
                    String thumbFileStr = CommonUtils.operationPath + File.separator + operationFolder.getName() + File.separator + "thumb.jpg";
                    File thumbnailFile = new File(thumbFileStr);
                    thumbFiles.add(thumbnailFile);
                }
            }

            if (withAssets) {
                try {
                    assetDir = "sticky";
                    String assetFiles[] = getAssets().list(assetDir);
                    // Names are sorted in place before loading, so the thumbnail order follows the
                    // sorted names.
                    CommonUtils.sortByNumber(assetFiles, "_");
                    for (int i = 0; i < assetFiles.length; i++) {
                        // try-with-resources closes each asset stream once its drawable is
                        // decoded.
                        try (InputStream in = getAssets().open(assetDir + File.separator + assetFiles[i])) {
                            Drawable drawable = Drawable.createFromStream(in, null);
                            stickyDrawables.add(drawable);
                        }
                    }
                    assetDir = "frames";
                    assetFiles = getAssets().list(assetDir);
                    CommonUtils.sortByNumber(assetFiles, "_");
                    // The placeholder goes in first so frame position 0 maps to "none".
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_none);
                    frameDrawables.add(drawable);
                    for (int i = 0; i < assetFiles.length; i++) {
                        try (InputStream in = getAssets().open(assetDir + File.separator + assetFiles[i])) {
                            drawable = Drawable.createFromStream(in, null);
                            frameDrawables.add(drawable);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Passing false keeps the existing player and only starts it, so a reload without
            // assets leaves the current melody playing.
            loadOperation(operationName, false);
            if (operationAdapter != null) {
                operationAdapter.notifyDataSetChanged();
                // This marks the thumbnail of the operation just loaded.
                operationAdapter.setSelectedPosition(thumbFiles.indexOf(new File(CommonUtils.operationPath
                        + File.separator + operationName + File.separator + "thumb.jpg")));
            } else {
                // First run only. The callback gets the tapped thumb.jpg and takes its parent
                // folder's last segment as the operation name, e.g. ".../op7/thumb.jpg" gives
                // "op7"; true recreates the player from melodyPath.
                operationAdapter = new ThumbnailAdapter(activity, "operation", thumbFiles, file -> {
                    String selectedFolderPath = file.getParentFile().getAbsolutePath();
                    if (selectedFolderPath != null && !selectedFolderPath.equals("")) {
                        selectedFolderPath = selectedFolderPath.substring(selectedFolderPath.lastIndexOf("/") + 1);
                        loadOperation(selectedFolderPath, true);
                    }
                });
                rvOperation.setAdapter(operationAdapter);
            }
            // Runs onViewClicked for the operation tab; since onPreExecute hid every panel, the
            // operation list is shown and highlighted.
            llOperation.performClick();

            if (withAssets) {
                // Each tap on a sticker thumbnail adds a new sticker with that drawable.
                stickyAdapter = new ThumbnailAdapter(activity, "sticky", stickyDrawables, (position, drawable) -> {
                    stickyView.addSticker(new DrawableSticker(drawable));
                });
                rvEmo.setAdapter(stickyAdapter);
                // The position is kept for export; position 0 clears the overlay.
                frameAdapter = new ThumbnailAdapter(activity, "frames", frameDrawables, (position, drawable) -> {
                    frameIndex = position;
                    ivVidFrame.setImageDrawable(position == 0 ? null : drawable);
                });
                rvFrames.setAdapter(frameAdapter);
            }

            hideWaitDialog();
        }
    }

    /**
     * Resets the four tab icons, then sets the tapped tab's icon, taking child 0 of the tapped
     * layout as its ImageView and child 1 as its label.
     */
    public final void selectOperationTab(View view, int selImageId) {
        ivOperation.setImageResource(R.drawable.ic_operation);
        ivMelody.setImageResource(R.drawable.ic_melody);
        ivFrame.setImageResource(R.drawable.ic_frame);
        ivMore.setImageResource(R.drawable.ic_more_options);
        ImageView imageView = (ImageView) ((ViewGroup) view).getChildAt(0);
        imageView.setImageResource(selImageId);
        setTextSelected(view);
    }

    /**
     * Same scheme for the sticker and quote pair of tabs.
     */
    public final void selectTextTab(View view, int selImageId) {
        ivEmoticon.setImageResource(R.drawable.ic_sm_sticky);
        ivText.setImageResource(R.drawable.ic_qoute);
        ImageView imageView = (ImageView) ((ViewGroup) view).getChildAt(0);
        imageView.setImageResource(selImageId);
        setMoreTextSelected(view);
    }

    /**
     * Stops the playing GIF, derives the operation folder and GIF path from the folder name, shows
     * the GIF and takes its drawable for pause and resume. It then optionally rebuilds the player
     * and starts the melody.
     */
    public final void loadOperation(String folderName, boolean reloadMelody) {
        showWaitDialog(activity);
        if (gifDrawable != null && gifDrawable.isPlaying()) {
            gifDrawable.stop();
            gifDrawable = null;
        }
        operationName = folderName;
        operationDir = CommonUtils.operationPath + File.separator + folderName;
        // A GIF is expected at "<name>/<name>" plus fileSuffix inside the operation's own folder.
        gifPath = CommonUtils.operationPath + File.separator + folderName + File.separator + folderName + CommonUtils.fileSuffix;
        gifView.setImageURI(Uri.fromFile(new File(gifPath)));
        gifDrawable = (GifDrawable) gifView.getDrawable();
        // Reset to true because startMelody hides the play icon and playback is running again.
        isPlaying = true;
        if (reloadMelody)
            preparePlayer();
        startMelody();
        hideWaitDialog();
    }


    /**
     * Each step is guarded, so repeated calls, such as from onPause and the export button, are
     * harmless; the play icon shows the paused state.
     */
    private void pausePlayback() {
        if (gifDrawable != null && gifDrawable.isPlaying())
            gifDrawable.pause();

        ivPlayVid.setVisibility(View.VISIBLE);
        if (melodyPlayer != null && melodyPlayer.isPlaying())
            melodyPlayer.pause();
        isPlaying = false;
    }

    /**
     * Restarts the GIF only if it is stopped; startMelody also hides the play icon.
     */
    private void resumePlayback() {
        if (gifDrawable != null && !gifDrawable.isPlaying())
            gifDrawable.start();
        startMelody();
        isPlaying = true;
    }

    /**
     * Releases the current player, then builds one from melodyPath when that file exists, else
     * from the bundled resource, looping in both cases.
     */
    private void preparePlayer() {
        stopMelody();
        if (new File(melodyPath).exists())
            melodyPlayer = MediaPlayer.create(activity, Uri.parse(melodyPath));
        else melodyPlayer = MediaPlayer.create(activity, R.raw.default_melody);
        melodyPlayer.setLooping(true);
    }

    private void startMelody() {
        ivPlayVid.setVisibility(View.GONE);
        if (melodyPlayer != null && !melodyPlayer.isPlaying())
            melodyPlayer.start();
    }

    /**
     * Stop, reset and release; a released player must not be used again, which is why
     * preparePlayer assigns a new one right after. Any exception is logged and swallowed.
     */
    private void stopMelody() {
        try {
            if (melodyPlayer != null && melodyPlayer.isPlaying())
                melodyPlayer.stop();
            if (melodyPlayer != null) {
                melodyPlayer.reset();
                melodyPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 2:
                    melodyPath = data.getStringExtra("selMelody");
                    preparePlayer();
                    resumePlayback();
                    break;
                case 18://Quotation
                    byte[] byteArray = data.getByteArrayExtra("textBmp");
                    Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    Drawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);
                    stickyView.addSticker(new DrawableSticker(bitmapDrawable));
                    break;
                case 306:
                    operationName = data.getStringExtra("OperationName");
                    new LoadAssetsTask(false).execute();
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    /**
     * The last player is released here. stopMelody releases each one that preparePlayer replaces.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (melodyPlayer != null && melodyPlayer.isPlaying())
                melodyPlayer.stop();
            if (melodyPlayer != null) {
                melodyPlayer.reset();
                melodyPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Greys the four bottom labels, then colors child 1 of the tapped layout with the selection
     * color.
     */
    public void setTextSelected(View view) {
        tvOperation.setTextColor(unselectedColor);
        tvMelody.setTextColor(unselectedColor);
        tvFrame.setTextColor(unselectedColor);
        tvMore.setTextColor(unselectedColor);
        TextView textView = (TextView) ((ViewGroup) view).getChildAt(1);
        textView.setTextColor(getResources().getColor(R.color.selection_color));
    }

    public void setMoreTextSelected(View view) {
        tvEmoticon.setTextColor(unselectedColor);
        tvText.setTextColor(unselectedColor);
        TextView textView = (TextView) ((ViewGroup) view).getChildAt(1);
        textView.setTextColor(getResources().getColor(R.color.selection_color));
    }

    /**
     * Hides every panel and the sticker strip, then shows the given one; null leaves all hidden.
     */
    public void showList(View list) {
        rvSequel.setVisibility(View.GONE);
        llOperationList.setVisibility(View.GONE);
        llFrames.setVisibility(View.GONE);
        llMoreOptions.setVisibility(View.GONE);
        llMoreOptions.setVisibility(View.GONE);

        rvEmo.setVisibility(View.INVISIBLE);

        if (list != null)
            list.setVisibility(View.VISIBLE);
    }

    /**
     * onPreExecute locks the stickers and makes sure the output folder exists, doInBackground
     * captures the views and builds the command, and onPostExecute, after an ad, opens
     * VideoFormationTask and finishes this screen.
     */
    final class ExportTask extends AsyncTask<Void, Void, Void> {

        private File folder;
        /**
         * Read in onPostExecute to pass as the "commandStr" extra.
         */
        StringBuilder command = new StringBuilder();
        /**
         * Melody length in whole seconds; it caps the output length.
         */
        long duration = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showWaitDialog(activity);
            stickyView.setLocked(true);
            folder = new File(StorageConfig.outputDir);
            if (!folder.exists()) {//If the folder doesn't exist, create it.
                folder.mkdir();
            }
        }

        // Returns the melody duration in seconds, 30 seconds if it can't be read.
        private long readDuration(String musicPath) {
            long durationMs;
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(musicPath);
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();
                durationMs = Long.parseLong(time);
            } catch (Exception e) {
                durationMs = 30 * 1000;
            }
            // Integer division truncates: a 95,400 ms track gives 95 s, and the fallback gives 30
            // s.
            return durationMs / 1000;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The output path becomes both the last command argument and the "filePath" extra.
            savedPath = createVideoFile();
            duration = readDuration(melodyPath);

            // The flMain container is saved as input 0; the frame view is saved separately as
            // input 2 only when a frame is chosen.
            String mainPath = saveViewAsImage(flMain);
            String framePath = "";
            if (frameIndex > 0) {
                framePath = saveViewAsImage(ivVidFrame);
            }
            // The operation name is the last segment of operationDir, so for "op7" the effect
            // frames are read as op7_001.png, op7_002.png and so on.
            String operation = operationDir.substring(operationDir.lastIndexOf("/") + 1);
            String effectFolder = findSubfolderName(operation);
            String imgInput = operationDir + File.separator + effectFolder + File.separator + operation + "_%03d.png";
            // FFmpeg command: photo, effect frames and the optional frame overlaid, with the looped melody as audio
            command = new StringBuilder();
            command.append("-y -i ").append(mainPath);
            try {
                // The frame rate is the text after "png_" in the effect folder name, e.g. "png_24"
                // gives -r 24; without that part, index 1 throws and 30 is used.
                command.append(" -loop 1 -r " + effectFolder.split("png_")[1]);
            } catch (Exception e) {
                command.append(" -loop 1 -r 30");
            }
            command.append(" -i ").append(imgInput);
            if (frameIndex > 0) {
                command.append(" -loop 1 -i ").append(framePath);
            }
            // amovie reads the melody inside the filter graph, loop=0 repeats it endlessly and
            // asetpts rebuilds its timestamps. Each video input is scaled to the square default
            // size with setsar=1, then the effect is overlaid at 0:0 on the photo.
            command.append(" -filter_complex amovie=" + melodyPath + ":loop=0,asetpts=N/SR/TB[a];[0]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[simg];[1]"
                    + "scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[seffect];");
            if (frameIndex > 0)
                command.append("[2]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[sFrame];");
            command.append("[simg][seffect]overlay=0:0");
            // With a frame, the first overlay is labeled svideo and the frame is laid on top of
            // it.
            if (frameIndex > 0)
                command.append("[svideo];[svideo][sFrame]overlay=0:0");
            // Since the audio and the image inputs loop, -t duration is what ends the output.
            command.append(" -strict experimental -map [a] -c:v copy"
                    + " -c:a aac -c:v libx264 -t " + duration + " -preset ultrafast -pix_fmt yuv420p " + savedPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            hideWaitDialog();
            // Passes the preview path, output path and command, with duration converted from
            // seconds to microseconds, e.g. 95 becomes 95000000.
            new InterstitialAdManager().showAd(activity, () -> {
                Intent intent = new Intent(activity, VideoFormationTask.class)
                        .putExtra("previewPath", FilePathResolver.getPath(activity, photoUri))
                        .putExtra("filePath", savedPath)
                        .putExtra("commandStr", command.toString())
                        .putExtra("duration", String.valueOf(duration * 1000000L));
                startActivity(intent);
                finish();
            });
        }
    }
}
