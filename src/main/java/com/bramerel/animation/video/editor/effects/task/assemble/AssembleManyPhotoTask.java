/*
 * Builds a slideshow from the photos chosen in AlterPhotoTask. A background thread renders
 * transition frames for each photo as JPEG files under tempDir, and a Handler loop previews them
 * in ivSelPhoto at 9 frames a second, with a looping melody and an optional operation GIF.
 * ExportTask turns the frame folders, the sticker layer, the frame overlay and the operation PNG
 * sequence into an argument string for VideoFormationTask. ResourceLoadTask fills the bottom
 * lists, whose picks feed back into this state: a transition pick interrupts or restarts
 * generateFrames, an operation pick calls loadProject, and a frame or sticker pick changes the
 * overlay views. The shared fields photoItems, currentIndex, playing, interrupted and
 * renderPending tie the worker, the preview loop and the export together.
 */
package com.bramerel.animation.video.editor.effects.task.assemble;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.adapters.ThumbnailAdapter;
import com.bramerel.animation.video.editor.effects.imaging.BitmapProcessor;
import com.bramerel.animation.video.editor.effects.imaging.FrameRenderer;
import com.bramerel.animation.video.editor.effects.model.photo.PhotoItem;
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
import com.bramerel.animation.video.editor.effects.task.editor.AlterPhotoTask;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;
import com.bramerel.animation.video.editor.effects.util.StorageConfig;
import com.bramerel.animation.video.editor.effects.util.ads.InterstitialAdManager;
import com.bramerel.animation.video.editor.effects.view.CommonTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.io.FileUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Screen activity. The bound views below come from task_assemble_many_photo through
 * ButterKnife.bind in onCreate, so none of them may be touched before that call.
 */
public class AssembleManyPhotoTask extends BaseTaskActivity {

    @BindView(R.id.rvSequel)
    RecyclerView rvSequel;
    @BindView(R.id.ivSequel)
    ImageView ivSequel;
    @BindView(R.id.tvSequel)
    TextView tvSequel;
    @BindView(R.id.llSequel)
    LinearLayout llSequel;
    @BindView(R.id.rvOperation)
    RecyclerView rvOperation;
    @BindView(R.id.ivOperation)
    ImageView ivOperation;
    @BindView(R.id.tvOperation)
    TextView tvOperation;
    @BindView(R.id.llOperation)
    LinearLayout llOperation;
    @BindView(R.id.ivMelody)
    ImageView ivMelody;
    @BindView(R.id.tvMelody)
    TextView tvMelody;
    @BindView(R.id.ivFrame)
    ImageView ivFrame;
    @BindView(R.id.tvFrame)
    TextView tvFrame;
    @BindView(R.id.llFrames)
    LinearLayout llFrames;
    @BindView(R.id.ivMore)
    ImageView ivMore;
    @BindView(R.id.tvMore)
    TextView tvMore;
    @BindView(R.id.ivSelPhoto)
    ImageView ivSelPhoto;
    @BindView(R.id.ivVidFrame)
    ImageView ivVidFrame;
    @BindView(R.id.flVidComponents)
    RelativeLayout flVidComponents;
    @BindView(R.id.stickerView)
    StickyView stickyView;
    @BindView(R.id.rvFrames)
    RecyclerView rvFrames;
    @BindView(R.id.llExportVideo)
    LinearLayout llExportVideo;
    @BindView(R.id.llProgress)
    LinearLayout llProgress;
    @BindView(R.id.sbDuration)
    AppCompatSeekBar sbDuration;
    @BindView(R.id.ivPlayVid)
    ImageView ivPlayVid;
    @BindView(R.id.flVideoDuration)
    FrameLayout flVideoDuration;
    @BindView(R.id.rvEmo)
    RecyclerView rvEmo;
    @BindView(R.id.llMoreOptions)
    LinearLayout llMoreOptions;
    @BindView(R.id.tvText)
    TextView tvText;
    @BindView(R.id.ivEmoticon)
    ImageView ivEmoticon;
    @BindView(R.id.tvEmoticon)
    TextView tvEmoticon;
    @BindView(R.id.gifView)
    GifImageView gifView;
    @BindView(R.id.ivText)
    ImageView ivText;
    @BindView(R.id.tvCurrTime)
    CommonTextView tvCurrTime;
    @BindView(R.id.tvEndTime)
    CommonTextView tvEndTime;
    @BindView(R.id.llOperationList)
    LinearLayout llOperationList;

    /**
     * Static so that the static composeFrame can read them. Each generation run sets both back to
     * StorageConfig.defaultVideoSize before rendering, and every frame bitmap is created at this
     * size.
     */
    public static int frameWidth = StorageConfig.defaultVideoSize;
    public static int frameHeight = StorageConfig.defaultVideoSize;
    /**
     * Working list of the photos to animate, filled from AlterPhotoTask.selectedPhotos. Result
     * code 290 replaces it, and the worker reads it through currentPhotos.
     */
    private List<PhotoItem> photos = new ArrayList<>();
    /**
     * Filled by ResourceLoadTask from the sequal assets folder and handed to the sequel
     * ThumbnailAdapter.
     */
    private List<Drawable> sequelDrawables = new ArrayList<>();
    /**
     * One thumb.jpg path per folder under CommonUtils.operationPath. Only the path is built, so
     * the file itself may be missing.
     */
    private List<File> thumbFiles = new ArrayList<>();
    /**
     * Starts with ic_none, followed by the frame assets. The frame listener treats which 0 as no
     * frame.
     */
    private List<Drawable> frameDrawables = new ArrayList<>();
    private List<Drawable> stickerDrawables = new ArrayList<>();
    /**
     * True while the preview loop runs or while frames are being generated. The play area click
     * toggles between pausePreview and playPreview on this flag, and loadProject only touches the
     * preview when it is false.
     */
    private boolean playing = false;
    /**
     * 0 means no frame overlay. Any other value makes ExportTask save ivVidFrame as an image and
     * overlay it on top of everything else.
     */
    int frameStyle = 0;
    Activity activity;
    private ThumbnailAdapter frameAdapter;
    private String melodyPath = "";
    private List<PhotoItem> currentPhotos;
    /**
     * gifPath is set by loadProject. gifDrawable is the drawable shown in gifView; it is null
     * until loadGifPreview runs and after loadProject stops it.
     */
    private String gifPath;
    private GifDrawable gifDrawable;
    private String tempDir;
    private String projectDir = "";
    /**
     * One player at a time: prepareMelody releases the previous one before creating the next, and
     * onDestroy releases the last.
     */
    private MediaPlayer melodyPlayer;
    private String operationName;
    private int unselectedColor;
    /**
     * One item per frame file written. The worker thread appends to it, and the UI thread reads it
     * in the wait loop and the preview, which is why it is a synchronized list.
     */
    private List<PhotoItem> photoItems = Collections.synchronizedList(new ArrayList<>());
    /**
     * waitRunnable polls for enough frames before the preview starts. previewRunnable shows the
     * next frame.
     */
    private Runnable previewRunnable, waitRunnable;
    /**
     * Both Handlers are created during field initialisation on the thread that builds the
     * activity, so they post to its looper. previewHandler drives the preview and frameHandler the
     * wait poll.
     */
    private Handler frameHandler = new Handler(), previewHandler = new Handler();
    /**
     * Index of the last frame in photoItems as of the last showPreviewFrame call. The preview loop
     * wraps when currentIndex passes it.
     */
    private int lastIndex;
    /**
     * Milliseconds between preview frames, derived from framesPerSecond in showPreviewFrame.
     */
    private long frameDelay;
    /**
     * Tells the worker to stop. onDestroy sets it, and a transition pick sets it while a run is
     * still going, so that run stops and restarts with the new transition.
     */
    boolean interrupted = false;
    private ThumbnailAdapter operationAdapter, sequelAdapter, stickerAdapter;
    /**
     * True once a generation run has finished without being interrupted. A transition pick then
     * starts a fresh run directly instead of interrupting.
     */
    boolean renderPending = false;
    /**
     * Frame index the preview shows next. The seek bar writes it, and showPreviewFrame advances it
     * by one per frame shown.
     */
    private int currentIndex = 0;
    /**
     * Transition chosen in the sequel list. While randomTransition is still true and this is 0,
     * each photo gets a random type from transitionTypes instead.
     */
    int transitionType = 0;
    /**
     * Used for preview timing, seek bar time and export duration. The -r 9 in the export command
     * is written separately, so the two must be changed together.
     */
    private int framesPerSecond = 9;
    /**
     * Paths of the written frames in play order, with the last frame of each photo's transition
     * added eight extra times.
     */
    private ArrayList<String> frameFilePaths = new ArrayList<>();
    /**
     * Integer.MAX_VALUE means that no jump to another photo is pending. The worker compares
     * against it while it waits.
     */
    private int pendingIndex = Integer.MAX_VALUE;
    private boolean waiting = false;
    private boolean aborted = false;
    /**
     * Cleared as soon as any transition is picked in the sequel list, and nothing in this class
     * sets it back.
     */
    boolean randomTransition = true;
    /**
     * The 19 values the random pick draws from, 0 through 18, one for each case the worker's
     * switches handle.
     */
    private int[] transitionTypes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
    /**
     * Set by ExportTask to img00.jpg in the first frame folder and passed on to
     * VideoFormationTask.
     */
    String previewPath = "";
    /**
     * Captured in onCreate so that ExportTask can write its concat list there from the background
     * thread.
     */
    private String cacheDirPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_assemble_many_photo);
        ButterKnife.bind(this);
        activity = this;
        loadAdBanner(activity);
        // operationName starts as paperType from BaseTaskActivity, so the first loadProject call
        // uses that operation.
        operationName = paperType;
        // The worker writes its IMG_nnn folders here and ExportTask lists the same folder, so both
        // depend on this one path.
        tempDir = CommonUtils.sequelPath;
        cacheDirPath = getCacheDir().getAbsolutePath();
        // Only the elements are added to this list, so later changes to
        // AlterPhotoTask.selectedPhotos reach this screen only through result code 290.
        photos.addAll(AlterPhotoTask.selectedPhotos);
        // Grey used for every unselected tab label.
        unselectedColor = getResources().getColor(R.color.text_unselected_color);
        // The play button stays hidden while the first run generates frames. It appears again when
        // playback pauses or reaches the end.
        ivPlayVid.setVisibility(View.GONE);
        // All four lists scroll horizontally.
        rvSequel.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        rvOperation.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        rvFrames.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        rvEmo.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // Three starts run in this order. ResourceLoadTask loads the melody and the list drawables
        // in the background, loadProject sets the operation paths, and generateFrames starts the
        // frame worker. Neither of the last two waits for the task.
        new ResourceLoadTask(true).execute();
        loadProject(operationName, false, false);
        generateFrames(false);

        // Sticker handles: delete at top left, scale at bottom right, flip at top right. Each icon
        // gets its behaviour through iconEvent.
        StickerIcon deleteIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_sticky_close), StickerIcon.LEFT_TOP);
        deleteIcon.iconEvent = new DeleteAction();

        StickerIcon resizeIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_sticky_scale), StickerIcon.RIGHT_BOTTOM);
        resizeIcon.iconEvent = new ScaleAction();

        StickerIcon flipIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_sticky_flip), StickerIcon.RIGHT_TOP);
        flipIcon.iconEvent = new FlipAction();

        stickyView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipIcon));
        stickyView.setBackgroundColor(Color.TRANSPARENT);
        // Unlocked so that stickers can be edited. ExportTask locks the view before saving it as
        // an image.
        stickyView.setLocked(false);
        stickyView.invalidateStickers();
        // No listener methods are overridden, so no sticker callbacks are handled here.
        stickyView.stickerListener = new StickyView.StickerListener() {
        };
    }


    /**
     * Switches the preview to another operation. It stops any playing GIF, points projectDir and
     * gifPath at the operation's folder, restarts or resumes the preview if it was stopped, then
     * optionally prepares a new player and starts the GIF with the melody. It is called from
     * onCreate, from the operation list and from ResourceLoadTask after an operation is picked.
     */
    public final void loadProject(String operationName, boolean playMelody, boolean playGif) {
        showWaitDialog(activity);
        // The old drawable is dropped so that loadGifPreview fetches a new one for the new path.
        // pausePreview and playPreview skip a null drawable.
        if (gifDrawable != null && gifDrawable.isPlaying()) {
            gifDrawable.stop();
            gifDrawable = null;
        }
        this.operationName = operationName;
        // ExportTask takes the operation name back from the last path segment of projectDir.
        this.projectDir = CommonUtils.operationPath + File.separator + operationName;
        // The GIF sits in the operation folder and is named after the operation, with the suffix
        // fileSuffix.
        this.gifPath = CommonUtils.operationPath + File.separator + operationName + File.separator + operationName + CommonUtils.fileSuffix;
        // Only acts when the preview is stopped. Past the end it rewinds to frame 0 without
        // showing anything; otherwise it resumes the frame loop from currentIndex. In both cases
        // playing becomes true.
        if (!playing) {
            if (currentIndex > lastIndex) {
                currentIndex = 0;
            } else {
                ivPlayVid.setVisibility(View.GONE);
                showPreviewFrame();
            }
            playing = true;
        }
        // Replaces the player through prepareMelody, so the melody starts from its beginning on
        // the next play.
        if (playMelody)
            prepareMelody();
        // Loads the GIF into gifView and starts the melody together with it.
        if (playGif) {
            loadGifPreview();
            playMelody();
        }
        hideWaitDialog();
    }

    /**
     * Renders the whole slideshow to disk on a new thread, and on the UI thread pauses playback
     * and polls until 25 frames exist before starting the preview. For each photo it builds a
     * square combined bitmap, runs one transition through FrameRenderer from the previous photo's
     * combined bitmap to this one, and writes FrameRenderer.totalFrames JPEG files. playMelody
     * true makes the preview start with a newly prepared player.
     */
    public final void generateFrames(final boolean playMelody) {
        showWaitDialog(activity);
        // Cleared before the worker starts, so the wait loop counts only frames of this run.
        // Setting currentIndex to 0 restarts the preview at the first frame.
        photoItems.clear();
        currentIndex = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The transition is read once per run. With random transitions on, the per-photo
                // pick below overrides it for each photo.
                int effectType = transitionType;
                // Cleared here, so only an interrupt raised after the run has started stops it.
                interrupted = false;
                // Очищение временной папки
                File dir = new File(tempDir);
                // Deleting the whole folder removes the frames of an earlier run, so a shorter
                // photo list leaves no old IMG folders for ExportTask to list.
                try {
                    if (dir.exists()) {
                        FileUtils.deleteDirectory(dir);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // currentPhotos refers to the same list object as photos, not to a copy.
                currentPhotos = photos;
                int baseWidth = StorageConfig.defaultVideoSize;
                int baseHeight = StorageConfig.defaultVideoSize;
                frameWidth = StorageConfig.defaultVideoSize;
                frameHeight = StorageConfig.defaultVideoSize;
                Bitmap previousCombined = null;
                // Labeled so that the wait loop inside the frame loop can leave both loops at
                // once.
                photoLoop:
                for (int photoIdx = 0; photoIdx < currentPhotos.size(); photoIdx++) {
                    // Создание каталогов для кадров
                    File baseDirectory = new File(tempDir);
                    if (!baseDirectory.exists()) {
                        baseDirectory.mkdirs();
                    }
                    // Three-digit zero padding keeps the folders in photo order when ExportTask
                    // sorts them by name: IMG_002 sorts before IMG_010.
                    String folderName = String.format("IMG_%03d", photoIdx);
                    File outputDirectory = new File(baseDirectory, folderName);
                    if (!outputDirectory.exists()) {
                        outputDirectory.mkdirs();
                    }
                    // Random pick only while no transition has been chosen. nextInt(19) gives 0 to
                    // 18, so each photo may get a different transition.
                    if (randomTransition && transitionType == 0) {
                        Random rand = new Random();
                        int index = rand.nextInt(transitionTypes.length);
                        effectType = transitionTypes[index];
                    }
                    Bitmap currentCombined = null;
                    // For the first photo the previous bitmap is built from the same photo, so its
                    // transition runs from the photo to itself.
                    if (photoIdx == 0) {
                        // A combined bitmap merges the loaded photo with a copy scaled to
                        // baseWidth x baseHeight, at that size. Both inputs are recycled once
                        // merged to free their pixel memory.
                        Bitmap originalBitmap = BitmapProcessor.loadBitmap(photos.get(photoIdx).photoPath);
                        Bitmap blurVersion = BitmapProcessor.scaleBitmap(originalBitmap, baseWidth, baseHeight);
                        previousCombined = BitmapProcessor.mergeBitmaps(originalBitmap, blurVersion, baseWidth, baseHeight);
                        if (blurVersion != null && !blurVersion.isRecycled()) {
                            blurVersion.recycle();
                        }
                        if (originalBitmap != null && !originalBitmap.isRecycled()) {
                            originalBitmap.recycle();
                        }
                        System.gc();
                    } else if (previousCombined == null || previousCombined.isRecycled()) {
                        Bitmap originalBitmap = BitmapProcessor.loadBitmap(photos.get(photoIdx).photoPath);
                        Bitmap blurVersion = BitmapProcessor.scaleBitmap(originalBitmap, baseWidth, baseHeight);
                        previousCombined = BitmapProcessor.mergeBitmaps(originalBitmap, blurVersion, baseWidth, baseHeight);
                        if (blurVersion != null && !blurVersion.isRecycled()) {
                            blurVersion.recycle();
                        }
                        if (originalBitmap != null && !originalBitmap.isRecycled()) {
                            originalBitmap.recycle();
                        }
                    }
                    // Checked between the slow load steps so that an interrupt takes effect before
                    // the next piece of bitmap work.
                    if (interrupted) break;
                    Bitmap currentOriginal = BitmapProcessor.loadBitmap(photos.get(photoIdx).photoPath);
                    if (interrupted) break;
                    Bitmap currentBlur = BitmapProcessor.scaleBitmap(currentOriginal, baseWidth, baseHeight);
                    currentCombined = BitmapProcessor.mergeBitmaps(currentOriginal, currentBlur, baseWidth, baseHeight);
                    if (currentBlur != null && !currentBlur.isRecycled()) {
                        currentBlur.recycle();
                    }
                    if (currentOriginal != null && !currentOriginal.isRecycled()) {
                        currentOriginal.recycle();
                    }
                    System.gc();
                    if (interrupted) break;
                    // FrameRenderer keeps its settings in static fields, so it is reset and
                    // configured again for every photo before frames are drawn. The setup cases
                    // below must match the drawing cases in the frame loop.
                    FrameRenderer.reset();
                    // Setup by effect type: segments, direction, a fresh Camera and Matrix, and
                    // for slide and fade types the two bitmaps in transition order. Types 3, 5, 6
                    // and 15 to 18 pass their bitmaps to drawTransition on every frame instead.
                    switch (effectType) {
                        case 0:
                        case 4:
                            // Types 0 and 4 share the default setup and are drawn through
                            // composeFrame.
                            resetFrameParams();
                            break;
                        case 1:
                            FrameRenderer.segments = 8;
                            FrameRenderer.direction = 1;
                            FrameRenderer.camera = new Camera();
                            FrameRenderer.matrix = new Matrix();
                            FrameRenderer.setSlideBitmaps(currentCombined, previousCombined);
                            break;
                        case 2:
                            FrameRenderer.segments = 8;
                            FrameRenderer.direction = 0;
                            FrameRenderer.camera = new Camera();
                            FrameRenderer.matrix = new Matrix();
                            FrameRenderer.setSlideBitmaps(previousCombined, currentCombined);
                            break;
                        case 3:
                            FrameRenderer.direction = 1;
                            FrameRenderer.segments = 8;
                            FrameRenderer.camera = new Camera();
                            FrameRenderer.matrix = new Matrix();
                            break;
                        case 5:
                            FrameRenderer.segments = 1;
                            FrameRenderer.direction = 8;
                            FrameRenderer.camera = new Camera();
                            FrameRenderer.matrix = new Matrix();
                            break;
                        case 6:
                            FrameRenderer.segments = 8;
                            FrameRenderer.direction = 0;
                            FrameRenderer.camera = new Camera();
                            FrameRenderer.matrix = new Matrix();
                            break;
                        case 7:
                            FrameRenderer.segments = 4;
                            FrameRenderer.direction = 1;
                            FrameRenderer.camera = new Camera();
                            FrameRenderer.matrix = new Matrix();
                            FrameRenderer.setBitmaps(currentCombined, previousCombined);
                            break;
                        case 8:
                            FrameRenderer.segments = 4;
                            FrameRenderer.direction = 1;
                            FrameRenderer.camera = new Camera();
                            FrameRenderer.matrix = new Matrix();
                            FrameRenderer.setBitmaps(previousCombined, currentCombined);
                            break;
                        case 9:
                            FrameRenderer.segments = 4;
                            FrameRenderer.direction = 0;
                            FrameRenderer.camera = new Camera();
                            FrameRenderer.matrix = new Matrix();
                            FrameRenderer.setBitmaps(previousCombined, currentCombined);
                            break;
                        case 10:
                            FrameRenderer.segments = 4;
                            FrameRenderer.direction = 0;
                            FrameRenderer.camera = new Camera();
                            FrameRenderer.matrix = new Matrix();
                            FrameRenderer.setBitmaps(currentCombined, previousCombined);
                            break;
                        case 11:
                            FrameRenderer.segments = 8;
                            FrameRenderer.direction = 1;
                            FrameRenderer.camera = new Camera();
                            FrameRenderer.matrix = new Matrix();
                            FrameRenderer.setBitmaps(currentCombined, previousCombined);
                            break;
                        case 12:
                            FrameRenderer.segments = 8;
                            FrameRenderer.direction = 1;
                            FrameRenderer.camera = new Camera();
                            FrameRenderer.matrix = new Matrix();
                            FrameRenderer.setBitmaps(previousCombined, currentCombined);
                            break;
                        case 13:
                            FrameRenderer.segments = 8;
                            FrameRenderer.direction = 0;
                            FrameRenderer.camera = new Camera();
                            FrameRenderer.matrix = new Matrix();
                            FrameRenderer.setBitmaps(previousCombined, currentCombined);
                            break;
                        case 14:
                            FrameRenderer.segments = 8;
                            FrameRenderer.direction = 0;
                            FrameRenderer.camera = new Camera();
                            FrameRenderer.matrix = new Matrix();
                            FrameRenderer.setBitmaps(currentCombined, previousCombined);
                            break;
                        case 15:
                            FrameRenderer.segments = 8;
                            FrameRenderer.direction = 1;
                            FrameRenderer.camera = new Camera();
                            FrameRenderer.matrix = new Matrix();
                            break;
                        case 16:
                            FrameRenderer.segments = 8;
                            FrameRenderer.direction = 1;
                            FrameRenderer.camera = new Camera();
                            FrameRenderer.matrix = new Matrix();
                            break;
                        case 17:
                            FrameRenderer.segments = 1;
                            FrameRenderer.direction = 8;
                            FrameRenderer.camera = new Camera();
                            FrameRenderer.matrix = new Matrix();
                            break;
                        case 18:
                            FrameRenderer.segments = 1;
                            FrameRenderer.direction = 8;
                            FrameRenderer.camera = new Camera();
                            FrameRenderer.matrix = new Matrix();
                            break;
                    }
                    System.gc();
                    // Кадр переходит к следующему только если генерация не прервана
                    for (int frame = 0; frame < FrameRenderer.totalFrames; ) {
                        // The loop header never advances frame; only the !aborted block near the
                        // end of the body does.
                        if (interrupted) break;

                        if (interrupted) break;
                        Bitmap frameImage = null;
                        // Each case draws onto a new frameWidth x frameHeight ARGB_8888 bitmap.
                        // Whether it passes frame or totalSteps - frame decides which way the step
                        // value moves.
                        switch (effectType) {
                            case 0:
                            case 4:
                                frameImage = composeFrame(previousCombined, currentCombined, frame);
                                break;
                            case 1:
                                // Counting down: frame 0 passes totalSteps and each later frame
                                // passes one less, the reverse of case 2, which passes frame
                                // itself.
                                FrameRenderer.setScale(FrameRenderer.totalSteps - frame);
                                frameImage = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                                Canvas canvas1 = new Canvas(frameImage);
                                FrameRenderer.drawSlide(canvas1);
                                break;
                            case 2:
                                FrameRenderer.setScale(frame);
                                frameImage = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                                Canvas canvas2 = new Canvas(frameImage);
                                FrameRenderer.drawSlide(canvas2);
                                break;
                            case 3:
                                FrameRenderer.setAngle(FrameRenderer.totalSteps - frame);
                                frameImage = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                                Canvas canvas3 = new Canvas(frameImage);
                                FrameRenderer.drawTransition(currentCombined, previousCombined, canvas3, false);
                                break;
                            case 5:
                                FrameRenderer.setAngle(frame);
                                frameImage = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                                Canvas canvas4 = new Canvas(frameImage);
                                FrameRenderer.drawTransition(previousCombined, currentCombined, canvas4, false);
                                break;
                            case 6:
                                FrameRenderer.setAngle(FrameRenderer.totalSteps - frame);
                                frameImage = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                                Canvas canvas5 = new Canvas(frameImage);
                                FrameRenderer.drawTransition(currentCombined, previousCombined, canvas5, false);
                                break;
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                                // 7 and 10 count down, and 8 and 9 count up. Combined with the
                                // bitmap order set above, these give four variants of the fade
                                // drawing.
                                if (effectType == 7) {
                                    FrameRenderer.setAngle(FrameRenderer.totalSteps - frame);
                                } else if (effectType == 8) {
                                    FrameRenderer.setAngle(frame);
                                } else if (effectType == 9) {
                                    FrameRenderer.setAngle(frame);
                                } else {
                                    FrameRenderer.setAngle(FrameRenderer.totalSteps - frame);
                                }
                                frameImage = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                                Canvas canvas6 = new Canvas(frameImage);
                                FrameRenderer.drawFade(canvas6);
                                break;
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                                // 11 and 14 count down, and 12 and 13 count up. The bitmap order
                                // set earlier pairs with each direction to give four offset
                                // variants drawn by drawFrame.
                                if (effectType == 11) {
                                    FrameRenderer.setOffset(FrameRenderer.totalSteps - frame);
                                } else if (effectType == 12) {
                                    FrameRenderer.setOffset(frame);
                                } else if (effectType == 13) {
                                    FrameRenderer.setOffset(frame);
                                } else {
                                    FrameRenderer.setOffset(FrameRenderer.totalSteps - frame);
                                }
                                frameImage = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                                Canvas canvas7 = new Canvas(frameImage);
                                FrameRenderer.drawFrame(canvas7);
                                break;
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                                // 15 and 18 count down, and 16 and 17 count up. 16 and 17 draw
                                // from the previous to the current bitmap, 15 and 18 the other way
                                // round, all with the last drawTransition argument true.
                                if (effectType == 15) {
                                    FrameRenderer.setAngle(FrameRenderer.totalSteps - frame);
                                } else if (effectType == 16) {
                                    FrameRenderer.setAngle(frame);
                                } else if (effectType == 17) {
                                    FrameRenderer.setAngle(frame);
                                } else {
                                    FrameRenderer.setAngle(FrameRenderer.totalSteps - frame);
                                }
                                frameImage = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(frameImage);
                                if (effectType == 16 || effectType == 17) {
                                    FrameRenderer.drawTransition(previousCombined, currentCombined, canvas, true);
                                } else {
                                    FrameRenderer.drawTransition(currentCombined, previousCombined, canvas, true);
                                }
                                break;
                        }
                        if (interrupted) break;
                        // Two-digit names must match the img%02d.jpg pattern that ExportTask
                        // writes into the concat list, so ASCII digits whatever the device's locale.
                        String filename = String.format(Locale.US, "img%02d.jpg", frame);
                        File frameFile = new File(outputDirectory, filename);
                        try {
                            // A file left from an earlier pass with the same name is deleted
                            // before the new JPEG is written.
                            if (frameFile.exists()) {
                                frameFile.delete();
                            }
                            if (interrupted) break;
                            FileOutputStream outStream = null;
                            try {
                                outStream = new FileOutputStream(frameFile);
                                // Quality 100 JPEG. A failed write is only logged; the loop still
                                // counts the frame and records its path.
                                frameImage.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                                outStream.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // While waiting is set the worker holds here. A pendingIndex other than
                        // Integer.MAX_VALUE moves photoIdx to that photo, and an interrupt leaves
                        // both loops.
                        boolean pendingUpdate = false;
                        while (waiting) {
                            if (pendingIndex != Integer.MAX_VALUE) {
                                pendingUpdate = true;
                                photoIdx = pendingIndex;
                            }
                            if (interrupted) {
                                break photoLoop;
                            }
                        }
                        if (pendingUpdate) {
                            ArrayList<String> temp = new ArrayList<>();
                            temp.addAll(frameFilePaths);
                            frameFilePaths.clear();
                            int numKeep = Math.max(0, photoIdx - photoIdx);
                            numKeep *= 30;
                            numKeep = Math.min(temp.size(), numKeep);
                            for (int idx = 0; idx < numKeep; idx++) {
                                frameFilePaths.add(photos.get(idx).photoPath);
                            }
                            pendingIndex = Integer.MAX_VALUE;
                        }
                        // Each written frame is recorded once, and the last frame of the
                        // transition is added eight more times. That makes nine entries, one
                        // second's worth at framesPerSecond 9.
                        if (!aborted) {
                            frameFilePaths.add(frameFile.getAbsolutePath());
                            if (frame == FrameRenderer.totalFrames - 1) {
                                for (int i = 0; i < 8; i++) {
                                    if (aborted) break;
                                    frameFilePaths.add(frameFile.getAbsolutePath());
                                }
                            }
                            frame++;
                        }
                        // photoItems gets one entry per pass. The wait loop counts these entries,
                        // the preview plays them, and ExportTask derives the video duration from
                        // their number.
                        PhotoItem item = new PhotoItem();
                        item.editedPhotoPath = frameFile.getAbsolutePath();
                        photoItems.add(item);
                        System.gc();
                    }
                    // The current combined bitmap becomes the starting image of the next photo's
                    // transition. It is not recycled, because the next pass still reads it.
                    previousCombined = currentCombined;
                }

                // Перезапуск генерации при прерывании, иначе скрытие индикатора:
                // a screen that is gone (onDestroy interrupts the run) is not rendered again.
                if (interrupted && !isDestroyed()) {
                    // A restarted run is not a finished one, so renderPending stays false and
                    // further transition picks keep interrupting.
                    renderPending = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llProgress.setVisibility(View.VISIBLE);
                            // The new run is started from the UI thread and prepares a new player
                            // when its preview starts.
                            generateFrames(true);
                        }
                    });
                } else {
                    // Marks the run finished. Export is enabled, and the next transition pick
                    // starts a new run instead of interrupting this one.
                    renderPending = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llProgress.setVisibility(View.GONE);
                            llExportVideo.setEnabled(true);
                        }
                    });
                }
            }
        }).start();
        // Runs right after the worker starts, so the melody pauses and the progress bar shows
        // while frames are produced. Export waits until the run has written every frame.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // playing true keeps loadProject from starting a preview while frames are being
                // replaced.
                playing = true;
                pauseMelody();
                llProgress.setVisibility(View.VISIBLE);
                llExportVideo.setEnabled(false);
                // A poll left by an earlier call is removed, so only one poll waits at a time.
                frameHandler.removeCallbacks(waitRunnable);
                waitRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Polls every 500 ms. The preview starts once 25 frames are recorded,
                        // which can happen during the first photo when its transition has that
                        // many frames.
                        if (photoItems.size() < 25) {
                            frameHandler.postDelayed(waitRunnable, 500);
                        } else {
                            hideWaitDialog();
                            // The time label goes back to 00:00 because the preview restarts from
                            // currentIndex, which generateFrames set to 0.
                            tvCurrTime.setText(formatTime(0));
                            showPreviewFrame();
                            if (playMelody)
                                prepareMelody();
                            // The GIF is loaded and played only when the operation's file exists
                            // on disk.
                            if (gifPath != null && !gifPath.equals("")) {
                                File gifFile = new File(gifPath);
                                if (gifFile.exists()) {
                                    loadGifPreview();
                                    playPreview();
                                }
                            }
                        }
                    }
                };
                frameHandler.postDelayed(waitRunnable, 500);
            }
        });
    }


    /**
     * Default FrameRenderer setup used by types 0 and 4: 8 segments, direction 1, and a new Camera
     * and Matrix.
     */
    private static void resetFrameParams() {
        FrameRenderer.segments = 8;
        FrameRenderer.direction = 1;
        FrameRenderer.camera = new Camera();
        FrameRenderer.matrix = new Matrix();
    }

    /**
     * Draws one frame of the drawTransition effect from firstImage to secondImage, with the step
     * set to currentFrame, onto a new bitmap of the shared frame size. The caller owns the result
     * and stores it.
     */
    private static Bitmap composeFrame(Bitmap firstImage, Bitmap secondImage, int currentFrame) {
        FrameRenderer.setAngle(currentFrame);
        Bitmap resultImage = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(resultImage);
        FrameRenderer.drawTransition(firstImage, secondImage, resultCanvas, false);
        return resultImage;
    }

    /**
     * Applies the results of the screens opened from here, told apart by request code: 18 quote
     * text, 2 melody, 290 new photo selection, 306 operation. Any result other than RESULT_OK is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 18:
                    if (data != null) {
                        // The quote screen returns its text already drawn as a bitmap in encoded
                        // bytes. That bitmap is added as a movable sticker.
                        byte[] byteArray = data.getByteArrayExtra("textBmp");
                        Bitmap textBm = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        Drawable drawable = new BitmapDrawable(getResources(), textBm);
                        DrawableSticker drawableSticker = new DrawableSticker(drawable);
                        stickyView.addSticker(drawableSticker);
                    }
                    break;
                case 2:
                    if (data != null) {
                        // The picked melody replaces the player, and the preview plays with it at
                        // once.
                        melodyPath = data.getStringExtra("selMelody");
                        prepareMelody();
                        playPreview();
                    }
                    break;
                case 290:
                    // A fresh list drops the earlier selection. The new selection from
                    // AlterPhotoTask.selectedPhotos is then rendered from scratch.
                    if (photos != null && photos.size() > 0) {
                        photos = new ArrayList<>();
                    }
                    photos.addAll(AlterPhotoTask.selectedPhotos);
                    generateFrames(true);
                    break;
                case 306:
                    if (data != null) {
                        // Only the name is stored here. ResourceLoadTask(false) rebuilds the
                        // operation thumbnails and then calls loadProject with it. The case falls
                        // into default, which only breaks.
                        operationName = data.getStringExtra("OperationName");
                        new ResourceLoadTask(false).execute();
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Handles the bottom tabs, the more-options tabs, play/pause and export. A tab button opens
     * its panel only when that panel is hidden. The melody, quote and operation screens open only
     * after the interstitial closes, through showAd's callback.
     */
    @OnClick({R.id.ivTaskBack, R.id.llSequel, R.id.llOperation, R.id.llMelody, R.id.llFrame, R.id.llMore,
            R.id.llExportVideo, R.id.ivPlayVid, R.id.flVidComponents, R.id.llEmoticonsList, R.id.llText, R.id.ivMoreOperation})
    public void onViewClicked(final View view) {
        // A new ad manager is created on every click; only the cases that show an ad use it.
        final InterstitialAdManager interstitialAdManager = new InterstitialAdManager();
        switch (view.getId()) {
            case R.id.ivTaskBack:
                onBackPressed();
                return;
            case R.id.llSequel:
                if (rvSequel.getVisibility() == View.GONE) {
                    selectBottomTab(view, R.drawable.ic_sequal_sel);
                    showList(rvSequel);
                }
                break;
            case R.id.llOperation:
                if (llOperationList.getVisibility() == View.GONE) {
                    selectBottomTab(view, R.drawable.ic_operation_sel);
                    showList(llOperationList);
                }
                break;
            case R.id.llMelody:
                // Before the melody picker opens, the preview is rewound to frame 0 and stopped,
                // so the new melody starts together with the first frame.
                currentIndex = 0;
                tvCurrTime.setText(formatTime(0));
                previewHandler.removeCallbacks(previewRunnable);
                ivPlayVid.setVisibility(View.VISIBLE);
                playing = false;
                sbDuration.setProgress(0);
                pausePreview();
                interstitialAdManager.showAd(activity, new InterstitialAdManager.OnAdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        selectBottomTab(view, R.drawable.ic_melody_sel);
                        showList(null);
                        startActivityForResult(new Intent(activity, MelodyTask.class), 2);
                    }
                });
                return;
            case R.id.llFrame:
                if (llFrames.getVisibility() == View.GONE) {
                    selectBottomTab(view, R.drawable.ic_frame_sel);
                    showList(llFrames);
                }
                break;
            case R.id.llMore:
                if (llMoreOptions.getVisibility() == View.GONE) {
                    selectBottomTab(view, R.drawable.ic_more_options_sel);
                    showList(llMoreOptions);
                }
                break;
            case R.id.ivPlayVid:
            case R.id.flVidComponents:
                // Tapping the preview or the play button toggles playback according to the playing
                // flag.
                if (playing) {
                    pausePreview();
                } else {
                    playPreview();
                }
                break;
            case R.id.llExportVideo:
                // Disabled first so that a second tap cannot start another export. onPause pauses
                // the preview, the melody and the GIF.
                llExportVideo.setEnabled(false);
                onPause();
                previewHandler.removeCallbacks(previewRunnable);
                new ExportTask().execute();
                break;
            case R.id.llEmoticonsList:
                // The sticker list is shown inside the more-options panel without hiding the other
                // panels.
                selectMoreTab(view, R.drawable.ic_sm_sticky_sel);
                rvEmo.setVisibility(View.VISIBLE);
                break;
            case R.id.llText:
                interstitialAdManager.showAd(activity, new InterstitialAdManager.OnAdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        selectMoreTab(view, R.drawable.ic_qoute_sel);
                        rvEmo.setVisibility(View.INVISIBLE);
                        startActivityForResult(new Intent(activity, AddQuoteTask.class), 18);
                    }
                });
                break;
            case R.id.ivMoreOperation:
                interstitialAdManager.showAd(activity, new InterstitialAdManager.OnAdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        startActivityForResult(new Intent(activity, AllOperationTask.class), 306);
                    }
                });
                return;
        }
    }

    /**
     * Greys all five bottom tab labels, then colours the tapped tab's label. The view must be a
     * ViewGroup whose child 1 is a TextView.
     */
    public void setTextSelected(View view) {
        tvSequel.setTextColor(unselectedColor);
        tvOperation.setTextColor(unselectedColor);
        tvMelody.setTextColor(unselectedColor);
        tvFrame.setTextColor(unselectedColor);
        tvMore.setTextColor(unselectedColor);
        ((TextView) ((ViewGroup) view).getChildAt(1)).setTextColor(getResources().getColor(R.color.selection_color));
    }

    /**
     * Greys the sticker and quote labels, then colours the tapped one. The same child-1 TextView
     * layout is required.
     */
    public void setMoreTextSelected(View view) {
        tvEmoticon.setTextColor(unselectedColor);
        tvText.setTextColor(unselectedColor);
        ((TextView) ((ViewGroup) view).getChildAt(1)).setTextColor(getResources().getColor(R.color.selection_color));
    }

    /**
     * Hides every panel, then shows listToShow; null leaves all of them hidden. rvEmo becomes
     * INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    public void showList(View listToShow) {
        rvSequel.setVisibility(View.GONE);
        llOperationList.setVisibility(View.GONE);
        llFrames.setVisibility(View.GONE);
        llMoreOptions.setVisibility(View.GONE);

        llMoreOptions.setVisibility(View.GONE);
        rvEmo.setVisibility(View.INVISIBLE);

        if (listToShow != null)
            listToShow.setVisibility(View.VISIBLE);
    }

    /**
     * Formats seconds as mm:ss with two-digit fields and drops hours: 125 gives 02:05, and 3725
     * also gives 02:05.
     */
    public static String formatTime(int totalSecs) {
        int minutes = totalSecs % 3600 / 60;
        int seconds = totalSecs % 60;
        return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    /**
     * Resets all five tab icons, sets the tapped tab's icon (its child 0) to the selected drawable
     * resource, and colours its label.
     */
    public final void selectBottomTab(View view, int icon) {
        ivSequel.setImageResource(R.drawable.ic_sequal);
        ivOperation.setImageResource(R.drawable.ic_operation);
        ivMelody.setImageResource(R.drawable.ic_melody);
        ivFrame.setImageResource(R.drawable.ic_frame);
        ivMore.setImageResource(R.drawable.ic_more_options);

        ImageView imageView = (ImageView) ((ViewGroup) view).getChildAt(0);
        imageView.setImageResource(icon);

        setTextSelected(view);
    }

    /**
     * Same as selectBottomTab for the two more-options tabs.
     */
    public final void selectMoreTab(View view, int icon) {
        ivEmoticon.setImageResource(R.drawable.ic_sm_sticky);
        ivText.setImageResource(R.drawable.ic_qoute);

        ImageView imageView = (ImageView) ((ViewGroup) view).getChildAt(0);
        imageView.setImageResource(icon);

        setMoreTextSelected(view);
    }


    /**
     * Shows one frame and schedules itself, which makes up the preview loop. Each call refreshes
     * the seek bar range and time labels, decodes photoItems[currentIndex] into ivSelPhoto,
     * advances currentIndex and posts the next call frameDelay later. Past lastIndex the loop
     * stops, rewinds and prepares a new player. Any exception, such as an empty photoItems, is
     * logged and ends the loop, since nothing more is posted.
     */
    public final void showPreviewFrame() {
        try {
            // Read again on every call, so frames the worker adds while the preview runs extend
            // the loop.
            lastIndex = photoItems.size() - 1;
            // 1000 / 9 = 111 ms between frames, the export's 9 frames a second.
            frameDelay = 1000 / framesPerSecond;
            sbDuration.setProgress(currentIndex);
            sbDuration.setMax(photoItems.size());
            sbDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The seek position is a frame index: frame 20 at 9 a second shows 00:02. A
                    // user drag also seeks the melody in whole seconds, 20 / 9 * 1000 = 2000 ms,
                    // because the division happens first.
                    tvCurrTime.setText(formatTime(progress / framesPerSecond));
                    currentIndex = progress;
                    if (melodyPlayer != null && fromUser)
                        melodyPlayer.seekTo(progress / framesPerSecond * 1000);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Integer division: 100 frames at 9 a second give 11 s for the end label.
            final long durationSec = photoItems.size() / framesPerSecond;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvEndTime.setText(formatTime((int) durationSec));
                }
            });
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The frame file is decoded on the UI thread, once per frame shown.
            Bitmap bitmap = BitmapFactory.decodeFile(photoItems.get(currentIndex).editedPhotoPath, options);
            ivSelPhoto.setImageBitmap(bitmap);
            System.gc();
            currentIndex++;
            // Only one frame loop runs: a loop still pending from an earlier call is dropped.
            previewHandler.removeCallbacks(previewRunnable);
            previewRunnable = new Runnable() {
                @Override
                public void run() {
                    // End reached: playback stops, the time label and seek bar go back to 0, and
                    // prepareMelody replaces the player so that the melody restarts from its
                    // beginning on the next play.
                    if (currentIndex > lastIndex) {
                        currentIndex = 0;
                        tvCurrTime.setText(formatTime(0));
                        previewHandler.removeCallbacks(previewRunnable);
                        ivPlayVid.setVisibility(View.VISIBLE);
                        playing = false;
                        sbDuration.setProgress(0);
                        pausePreview();
                        prepareMelody();
                    } else {
                        showPreviewFrame();
                    }
                }
            };
            previewHandler.postDelayed(previewRunnable, frameDelay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the GIF at gifPath into gifView and keeps its drawable so that playback can start and
     * pause it. The cast expects gifView to hold a GifDrawable.
     */
    private void loadGifPreview() {
        gifView.setImageURI(Uri.fromFile(new File(gifPath)));
        gifDrawable = (GifDrawable) gifView.getDrawable();
    }

    /**
     * Resumes the preview from currentIndex with the melody and the GIF. Past the end it only
     * rewinds to 0 and returns, so playback starts on the next call.
     */
    private void playPreview() {
        if (currentIndex > lastIndex) {
            currentIndex = 0;
            return;
        }
        ivPlayVid.setVisibility(View.GONE);
        playMelody();
        showPreviewFrame();
        if (gifDrawable != null) {
            if (!gifDrawable.isPlaying())
                gifDrawable.start();
        }
        playing = true;
    }

    /**
     * Stops the frame loop and pauses the GIF and the melody but keeps currentIndex, so
     * playPreview resumes at the same frame.
     */
    private void pausePreview() {
        ivPlayVid.setVisibility(View.VISIBLE);
        if (gifDrawable != null) {
            if (gifDrawable.isPlaying())
                gifDrawable.pause();
        }
        pauseMelody();
        previewHandler.removeCallbacks(previewRunnable);
        playing = false;
    }

    /**
     * Replaces the player. The old one is released first; then a looping player is created from
     * melodyPath when that file exists, or else from the bundled default_melody.
     */
    private void prepareMelody() {
        releaseMelody();
        final File file = new File(melodyPath);
        if (file.exists()) {
            melodyPlayer = MediaPlayer.create(activity, Uri.parse(melodyPath));
        } else {
            melodyPlayer = MediaPlayer.create(activity, R.raw.default_melody);
        }
        melodyPlayer.setLooping(true);
    }

    /**
     * Starts the player if it is not already playing and hides the play button.
     */
    private void playMelody() {
        ivPlayVid.setVisibility(View.GONE);
        if (melodyPlayer != null) {
            if (!melodyPlayer.isPlaying())
                melodyPlayer.start();
        }
    }

    /**
     * Pauses the player if it is playing and shows the play button.
     */
    private void pauseMelody() {
        ivPlayVid.setVisibility(View.VISIBLE);
        if (melodyPlayer != null) {
            if (melodyPlayer.isPlaying())
                melodyPlayer.pause();
        }
    }

    /**
     * Stops and releases the player that prepareMelody replaces; onDestroy releases the last one.
     */
    private void releaseMelody() {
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

    // Загрузка ресурсов аудио и изображения фрейма
    public final class ResourceLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * isFullLoad true is the first load: default melody plus the sequel, sticker and frame
         * drawables. false only rebuilds the operation thumbnails.
         */
        private boolean isFullLoad;
        /**
         * operationsDir is created in onPreExecute and listed in doInBackground. folderName holds
         * the asset folder currently being read.
         */
        private File operationsDir;
        private String folderName;

        public ResourceLoadTask(boolean isFullLoad) {
            this.isFullLoad = isFullLoad;
        }

        /**
         * Runs on the UI thread. It shows the wait dialog, hides every panel and empties
         * thumbFiles before the background step refills it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showWaitDialog(activity);
            showList(null);
            if (thumbFiles != null && thumbFiles.size() > 0)
                thumbFiles.clear();
            // The bound list is told at once, so it shows no rows that are gone.
            if (operationAdapter != null)
                operationAdapter.notifyDataSetChanged();
            // Created if absent, so that listFiles in the background step has a folder to read.
            operationsDir = new File(CommonUtils.operationPath);
            if (!operationsDir.exists()) {
                operationsDir.mkdirs();
            }
        }

        /**
         * Runs on the background thread. Every run rebuilds thumbFiles from the operation folders;
         * a full load also creates the default player and decodes each drawable for the sequel,
         * sticker and frame lists.
         */
        @Override
        protected Void doInBackground(Void... aVoid) {
            // Загрузка мелодии по умолчанию
            if (isFullLoad) {
                // On the first load, default_melody.mp3 in melodyPath is used, copied from the
                // bundled raw resource when missing so that the export has a file to read; only if
                // that copy fails does the raw resource play with melodyPath left empty.
                File melodyDir = new File(CommonUtils.melodyPath);
                if (!melodyDir.exists()) {
                    melodyDir.mkdirs();
                }
                File audioFile = new File(CommonUtils.melodyPath, "default_melody.mp3");
                if (!audioFile.exists()) {
                    try {
                        FileUtils.copyInputStreamToFile(getResources().openRawResource(R.raw.default_melody), audioFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (audioFile.exists()) {
                    melodyPath = audioFile.getAbsolutePath();
                    // This player is created directly rather than through prepareMelody, so no
                    // earlier player is released here.
                    melodyPlayer = MediaPlayer.create(activity, Uri.parse(melodyPath));
                } else {
                    melodyPlayer = MediaPlayer.create(activity, R.raw.default_melody);
                }
                melodyPlayer.setLooping(true);
            }
            // One thumbnail path per entry in the operations folder, in the order listFiles
            // returns them, which File does not guarantee.
            File[] operationFolders = operationsDir.listFiles();
            if (operationFolders != null && operationFolders.length > 0) {
                for (int i = 0; i < operationFolders.length; i++) {
                    String path = CommonUtils.operationPath + File.separator + operationFolders[i].getName() + File.separator + "thumb.jpg";
                    thumbFiles.add(new File(path));
                }
            }
            if (isFullLoad) {
                // Загрузка переходов, стикеров и рамок из ресурсов
                try {
                    folderName = "sequal";
                    // Each asset stream is closed by try-with-resources after its drawable is
                    // decoded. Sequel images keep the order getAssets().list returns, while
                    // sticker and frame names are first ordered by CommonUtils.sortByNumber with
                    // the separator _.
                    String[] files = getAssets().list(folderName);
                    for (int i = 0; i < files.length; i++) {
                        try (InputStream inputStream = getAssets().open(folderName + File.separator + files[i])) {
                            Drawable drawable = Drawable.createFromStream(inputStream, null);
                            sequelDrawables.add(drawable);
                        }
                        System.gc();
                    }
                    folderName = "sticky";
                    files = getAssets().list(folderName);
                    CommonUtils.sortByNumber(files, "_");
                    for (int i = 0; i < files.length; i++) {
                        try (InputStream inputStream = getAssets().open(folderName + File.separator + files[i])) {
                            Drawable drawable = Drawable.createFromStream(inputStream, null);
                            stickerDrawables.add(drawable);
                        }
                    }
                    folderName = "frames";
                    files = getAssets().list(folderName);
                    CommonUtils.sortByNumber(files, "_");
                    // ic_none goes first, matching the frame listener, which treats which 0 as no
                    // frame.
                    frameDrawables.add(getResources().getDrawable(R.drawable.ic_none));
                    for (int i = 0; i < files.length; i++) {
                        try (InputStream inputStream = getAssets().open(folderName + File.separator + files[i])) {
                            Drawable drawable = Drawable.createFromStream(inputStream, null);
                            frameDrawables.add(drawable);
                        }
                    }
                } catch (IOException e) {
                    // One IOException stops the rest of the asset loading, but drawables already
                    // added stay in their lists.
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Back on the UI thread. It binds or refreshes the operation list, then either plays the
         * picked operation (partial load) or builds the sequel, sticker and frame adapters and
         * opens the sequel tab (full load).
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (operationAdapter != null) {
                operationAdapter.notifyDataSetChanged();
                // Marks the thumbnail of the operation that loadProject plays below.
                operationAdapter.setSelectedPosition(thumbFiles.indexOf(new File(CommonUtils.operationPath
                        + File.separator + operationName + File.separator + "thumb.jpg")));
            } else {
                // Created on the first run only; later runs notify it after thumbFiles has been
                // refilled.
                operationAdapter = new ThumbnailAdapter(activity, "operation", thumbFiles, new ThumbnailAdapter.OnFileSelectedListener() {
                    @Override
                    public void onFileSelected(File file) {
                        // The operation name is the thumbnail's parent folder name:
                        // <operationPath>/rain/thumb.jpg gives rain. loadProject then plays that
                        // operation with its melody and GIF.
                        String packagePath = file.getParentFile().getAbsolutePath();
                        if (packagePath != null && !packagePath.equals("")) {
                            String category = packagePath.substring(packagePath.lastIndexOf("/") + 1);
                            loadProject(category, true, true);
                        }
                    }
                });
                rvOperation.setAdapter(operationAdapter);
            }
            if (!isFullLoad) {
                // After an operation is picked, the operation tab opens and the operation plays
                // with its GIF.
                llOperation.performClick();
                loadProject(operationName, false, true);
            }
            if (isFullLoad) {
                sequelAdapter = new ThumbnailAdapter(activity, "sequal", sequelDrawables, new ThumbnailAdapter.OnDrawableSelectedListener() {
                    @Override
                    public void onDrawableSelected(final int which, Drawable thumbDrawable) {
                        // Items 1 and 3 are applied only after an interstitial closes; all other
                        // items apply at once with the same logic.
                        if (which == 1 || which == 3) {
                            InterstitialAdManager interstitialAdManager = new InterstitialAdManager();
                            interstitialAdManager.showAd(activity, new InterstitialAdManager.OnAdClosedListener() {
                                @Override
                                public void onAdClosed() {
                                    try {
                                        // A finished run is replaced by a new one right away. A
                                        // running one is interrupted instead, and the worker then
                                        // starts a new run itself, which reads the new
                                        // transitionType.
                                        if (renderPending) {
                                            randomTransition = false;
                                            transitionType = which;
                                            renderPending = false;
                                            generateFrames(true);
                                        } else {
                                            randomTransition = false;
                                            transitionType = which;
                                            interrupted = true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            try {
                                if (renderPending) {
                                    randomTransition = false;
                                    transitionType = which;
                                    renderPending = false;
                                    generateFrames(true);
                                } else {
                                    randomTransition = false;
                                    transitionType = which;
                                    interrupted = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                rvSequel.setAdapter(sequelAdapter);
                // Opens the sequel tab as the first visible panel.
                llSequel.performClick();

                stickerAdapter = new ThumbnailAdapter(activity, "sticky", stickerDrawables, new ThumbnailAdapter.OnDrawableSelectedListener() {
                    @Override
                    public void onDrawableSelected(int which, Drawable thumbDrawable) {
                        // Each tap adds a new sticker made from the tapped drawable.
                        DrawableSticker drawableSticker = new DrawableSticker(thumbDrawable);
                        stickyView.addSticker(drawableSticker);
                    }
                });
                rvEmo.setAdapter(stickerAdapter);

                frameAdapter = new ThumbnailAdapter(activity, "frames", frameDrawables, new ThumbnailAdapter.OnDrawableSelectedListener() {
                    @Override
                    public void onDrawableSelected(int which, Drawable thumbDrawable) {
                        // frameStyle 0 clears the overlay. ExportTask reads frameStyle to decide
                        // whether ivVidFrame is saved and overlaid.
                        frameStyle = which;
                        if (frameStyle == 0) {
                            ivVidFrame.setImageDrawable(null);
                        } else {
                            ivVidFrame.setImageDrawable(thumbDrawable);
                        }
                    }
                });
                rvFrames.setAdapter(frameAdapter);
            }
        }
    }

    // Формирование итогового видеофайла со всеми опциями:
    public final class ExportTask extends AsyncTask<Void, Void, Void> {

        /**
         * command is the argument string for VideoFormationTask. stickerPath and frameOverlayPath
         * stay empty unless those layers are saved, and the filter graph branches on that.
         */
        private StringBuilder command = new StringBuilder();
        private File outputDir;
        private String stickerPath = "";
        private String frameOverlayPath = "";
        /**
         * Video length in microseconds, sent to VideoFormationTask as a string extra.
         */
        long durationUs = 0;

        /**
         * Runs on the UI thread before the background step. It shows the wait dialog, locks the
         * sticker view before it is captured, and makes sure the frame folder exists.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showWaitDialog(activity);
            stickyView.setLocked(true);
            // outputDir is the worker's tempDir, whose IMG folders become the concat list.
            outputDir = new File(tempDir);
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
        }

        /**
         * Builds the argument string. Input 0 is a concat list of the frame folders, followed by
         * optional sticker image, operation PNG sequence and frame overlay inputs. A filter graph
         * overlays these on the frames in that order, and the audio comes from melodyPath.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            // savedPath comes from createVideoFile in the base class and is the output file named
            // at the end of the command.
            savedPath = createVideoFile();
            File[] frameFiles = outputDir.listFiles();
            // Arrays.asList is backed by the array, so this sorts frameFiles itself by path. With
            // IMG_%03d names the folders come out in photo order.
            Collections.sort(Arrays.asList(frameFiles));
            try {
                File cacheDir = new File(cacheDirPath);
                if (!cacheDir.exists()) {
                    cacheDir.mkdir();
                }
                // cn1.txt is written again on every export.
                File concatFile = new File(cacheDir, "cn1.txt");
                if (concatFile.exists()) {
                    concatFile.delete();
                }
                // previewPath points at the first frame of the first folder.
                previewPath = frameFiles[0].getAbsolutePath() + "/img00.jpg";
                FileWriter fileWriter = new FileWriter(concatFile);
                // One line per photo folder, each naming that folder's img%02d.jpg sequence, so
                // the concat input reads the folders one after another.
                for (int i = 0; i < frameFiles.length; i++) {
                    fileWriter.append("file '" + frameFiles[i].getAbsolutePath() + "/img%02d.jpg'\n");
                }
                fileWriter.flush();
                fileWriter.close();
                // The sticker layer is saved only when stickers exist, and the frame layer only
                // when a frame is chosen.
                if (stickyView != null && stickyView.getStickerCount() > 0) {
                    stickerPath = saveViewAsImage(stickyView);
                }
                if (frameStyle > 0) {
                    frameOverlayPath = saveViewAsImage(ivVidFrame);
                }

                // Duration in seconds from the frame count, rounded down and plus one: 100 frames
                // at 9 a second give 11 + 1 = 12 s, or 12000000 µs.
                int vidDuration = photoItems.size() / framesPerSecond;
                vidDuration += 1;
                durationUs = vidDuration * 1000000;
                String operation = projectDir.substring(projectDir.lastIndexOf("/") + 1);
                String resPath = findSubfolderName(operation);
                // Numbered PNGs of the operation, <operation>_000.png onward, read from the
                // subfolder that findSubfolderName returns.
                String patternPath = projectDir + File.separator + resPath + File.separator + operation + "_%03d.png";
                command = new StringBuilder();
                // -y overwrites savedPath, -r 9 sets the rate of the concat input to match
                // framesPerSecond, and -safe 0 lets the concat list use absolute paths.
                command.append("-y ");
                command.append("-r 9");
                command.append(" -f ");
                command.append("concat ");
                command.append("-safe ");
                command.append("0 ");
                command.append("-i ");
                command.append(concatFile.getAbsolutePath());

                // Input order decides the stream numbers used in the filter graph: 0 frames, then
                // sticker, then operation, then frame overlay, each only if present.
                if (!stickerPath.equals("")) {
                    command.append(" -loop 1 -i ");
                    command.append(stickerPath);
                }
                // When the operation equals noOperation from the base class, ignoring case, no PNG
                // input is added.
                if (!operation.equalsIgnoreCase(noOperation)) {
                    String frameRate;
                    try {
                        // The operation's frame rate is the text after png_ in the subfolder name,
                        // so png_25 gives -r 25. A name without it throws, and 30 is used instead.
                        frameRate = resPath.split("png_")[1];
                        command.append(" -loop 1 -r " + frameRate);
                    } catch (Exception e) {
                        command.append(" -loop 1 -r 30");
                    }
                    command.append(" -i " + patternPath);
                }
                if (frameStyle > 0) {
                    command.append(" -loop 1 -i " + frameOverlayPath);
                }
                // amovie reads the melody file inside the graph and loops it without end (loop=0),
                // and asetpts renumbers the audio timestamps by sample count across the loops. It
                // adds no input, so the stream numbers above stay as they are.
                command.append(" -filter_complex amovie=" + melodyPath + ":loop=0,asetpts=N/SR/TB[a]");

                // Наложение стикера, эффекта и рамки в порядке входов
                if (!operation.equalsIgnoreCase(noOperation) && !stickerPath.equals("") && frameStyle > 0) {
                    // One branch per combination of operation, sticker and frame. Each present
                    // layer is scaled to a defaultVideoSize square with square pixels and overlaid
                    // at 0:0 in input order: sticker, then effect, then frame on top, ending in
                    // [v]. With none of the three present no graph is added.
                    command.append(";");
                    command.append("[1]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[ssticker];[2]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[seffect];[3]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[sframe];");
                    // With all three present, inputs 1, 2 and 3 are the sticker, the effect and
                    // the frame.
                    command.append("[0][ssticker]overlay=0:0[joined];");
                    command.append("[joined][seffect]overlay=0:0[a1];");
                    command.append("[a1][sframe]overlay=0:0[v]");
                } else if (operation.equalsIgnoreCase(noOperation) && !stickerPath.equals("") && frameStyle > 0) {
                    command.append(";");
                    command.append("[1]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[ssticker];[2]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[sframe];");
                    command.append("[0][ssticker]overlay=0:0[joined];");
                    command.append("[joined][sframe]overlay=0:0[v]");
                } else if (!operation.equalsIgnoreCase(noOperation) && stickerPath.equals("") && frameStyle > 0) {
                    command.append(";");
                    command.append("[1]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[seffect];[2]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[sframe];");
                    command.append("[0][seffect]overlay=0:0[joined];");
                    command.append("[joined][sframe]overlay=0:0[v]");
                } else if (!operation.equalsIgnoreCase(noOperation) && !stickerPath.equals("") && frameStyle == 0) {
                    command.append(";");
                    command.append("[1]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[ssticker];[2]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[seffect];");
                    command.append("[0][ssticker]overlay=0:0[joined];");
                    command.append("[joined][seffect]overlay=0:0[v]");
                } else if (operation.equalsIgnoreCase(noOperation) && !stickerPath.equals("") && frameStyle == 0) {
                    command.append(";");
                    command.append("[1]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[ssticker];");
                    command.append("[0][ssticker]overlay=0:0[v]");
                } else if (operation.equalsIgnoreCase(noOperation) && stickerPath.equals("") && frameStyle > 0) {
                    command.append(";");
                    command.append("[1]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[sframe];");
                    command.append("[0][sframe]overlay=0:0[v]");
                } else if (!operation.equalsIgnoreCase(noOperation) && stickerPath.equals("") && frameStyle == 0) {
                    command.append(";");
                    command.append("[1]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[seffect];");
                    command.append("[0][seffect]overlay=0:0[v]");
                }

                // Настройки результирующего кадра:
                command.append(" -strict");
                command.append(" experimental");
                // Video comes from the overlay result [v] (input 0 when nothing is overlaid) and
                // audio from the [a] label built from the melody.
                command.append(" -map " + (command.indexOf("[v]") > 0 ? "[v]" : "0:v") + " -map [a] -c:v copy -c:a aac");
                // -t ends the output at vidDuration seconds, which also stops the looping images
                // and the endless audio.
                command.append(" -t ");
                command.append(vidDuration);
                command.append(" -c:v");
                command.append(" libx264");
                command.append(" -preset ultrafast");
                command.append(" -pix_fmt");
                command.append(" yuv420p");
                command.append(" -acodec");
                command.append(" libmp3lame ");
                // The output path comes last.
                command.append(savedPath);

            } catch (IOException e) {
                // Failures are only logged, and the task still goes on to onPostExecute with
                // whatever command holds.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Shows an interstitial, then opens VideoFormationTask with the output path, the command,
         * the duration and the preview path, and finishes this screen.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideWaitDialog();
            InterstitialAdManager interstitialAdManager = new InterstitialAdManager();
            interstitialAdManager.showAd(activity, new InterstitialAdManager.OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    Intent intent = new Intent(activity, VideoFormationTask.class)
                            .putExtra("filePath", savedPath)
                            .putExtra("commandStr", command.toString())
                            .putExtra("duration", String.valueOf(durationUs))
                            .putExtra("previewPath", previewPath);
                    startActivity(intent);
                    finish();
                }
            });
        }

    }

    /**
     * finish is called after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Drops the pending preview and wait callbacks so that neither runs against a destroyed
     * screen, then stops and releases the last player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the frame worker, which otherwise renders every photo for a screen that is gone.
        interrupted = true;
        if (previewHandler != null) {
            if (previewRunnable != null)
                previewHandler.removeCallbacks(previewRunnable);
        }
        if (frameHandler != null) {
            if (waitRunnable != null)
                frameHandler.removeCallbacks(waitRunnable);
        }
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
     * Whenever the screen leaves the foreground, the preview, the GIF and the melody pause;
     * currentIndex is kept for resuming.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePreview();
    }
}
