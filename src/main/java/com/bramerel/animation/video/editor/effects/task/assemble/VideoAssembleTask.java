/*
 * Prepares a chosen video for decoration, previews it under layered effects, and hands an export
 * command to another screen. On start, processVideo re-encodes the input with ffmpeg into a square
 * temp video while LoadResourcesTask fills the operation, sticker and frame lists in parallel, and
 * whichever finishes second starts the gif overlay, since both paths meet through
 * operationVideoPath and player. loadOperation records operationDir and operationVideoPath, the
 * user adds stickers or text to stickyView and picks a frame into frameIndex, and ExportTask later
 * reads all of these plus tempVideoPath to build the final ffmpeg command string. Playback state
 * lives in isPlaying and is changed by resumePlayback, onPause and loadOperation.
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
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.FileDataSource;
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
import com.bramerel.animation.video.editor.effects.util.CommonUtils;
import com.bramerel.animation.video.editor.effects.util.FfmpegExecutor;
import com.bramerel.animation.video.editor.effects.util.StorageConfig;
import com.bramerel.animation.video.editor.effects.util.ads.InterstitialAdManager;
import com.bramerel.animation.video.editor.effects.view.CommonTextView;

import org.apache.commons.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Results from AddQuoteTask and AllOperationTask come back through onActivityResult under the
 * request codes declared below; ButterKnife binds the views in onCreate.
 */
public class VideoAssembleTask extends BaseTaskActivity {
    //Views
    @BindView(R.id.exoPlayer)
    PlayerView exoPlayer;
    @BindView(R.id.rvOperation)
    RecyclerView rvOperation;
    @BindView(R.id.rvEmo)
    RecyclerView rvEmo;
    @BindView(R.id.rvFrames)
    RecyclerView rvFrames;
    @BindView(R.id.flVideoComponents)
    RelativeLayout flVideoComponents;
    @BindView(R.id.stickerView)
    StickyView stickyView;
    @BindView(R.id.ivPlayVid)
    ImageView ivPlayVid;
    @BindView(R.id.ivVidFrame)
    ImageView ivVidFrame;
    @BindView(R.id.llOperationList)
    LinearLayout llOperationList;
    @BindView(R.id.llEmo)
    LinearLayout llEmo;
    @BindView(R.id.llFrames)
    LinearLayout llFrames;
    @BindView(R.id.gifView)
    GifImageView gifView;
    @BindView(R.id.tvOperation)
    CommonTextView tvOperation;
    @BindView(R.id.tvFrame)
    CommonTextView tvFrame;
    @BindView(R.id.tvEmoticon)
    CommonTextView tvEmoticon;
    @BindView(R.id.tvText)
    CommonTextView tvText;
    @BindView(R.id.ivOperation)
    AppCompatImageView ivOperation;
    @BindView(R.id.ivFrame)
    AppCompatImageView ivFrame;
    @BindView(R.id.ivEmoticon)
    AppCompatImageView ivEmoticon;
    @BindView(R.id.ivText)
    AppCompatImageView ivText;
    @BindView(R.id.llOperation)
    LinearLayout llOperation;
    @BindView(R.id.ivMoreOperation)
    AppCompatImageView ivMoreOperation;
    @BindView(R.id.llExportVideo)
    LinearLayout llExportVideo;

    // Request codes
    private final int operationRequestCode = 2;
    private final int videoRequestCode = 37;
    private final int textRequestCode = 5;

    // File paths and names
    private String videoPath = "";
    /**
     * Path of the square re-encoded copy inside outputDir; the player and ExportTask both read it,
     * so processVideo must have run before either uses it.
     */
    private String tempVideoPath = "";
    /**
     * Starts as paperType from the base activity, then follows the latest choice from
     * AllOperationTask or a thumbnail tap, both through loadOperation.
     */
    private String operationName;
    private String operationVideoPath;
    /**
     * Empty until loadOperation runs; ExportTask takes its last path segment as the effect name.
     */
    private String operationDir = "";

    // Global variables
    private boolean isPlaying = true;
    private DataSpec dataSpec;
    private SimpleExoPlayer player;
    /**
     * Taken from gifView after each setImageURI; null until an operation gif is shown, and dropped
     * by loadOperation when it stops a playing gif.
     */
    private GifDrawable gifDrawable;
    Activity activity;
    private int unselectedColor;
    /**
     * Adapter position of the chosen frame; 0 is the None entry that LoadResourcesTask puts first,
     * so ExportTask adds a frame layer only when this is above 0.
     */
    int frameIndex = 0;

    //Adapters
    private ThumbnailAdapter operationAdapter;
    private ThumbnailAdapter frameAdapter;
    private ThumbnailAdapter stickerAdapter;

    // Arrays for data
    private List<File> operationFiles = new ArrayList<>();
    /**
     * Position 0 holds the ic_none drawable, added before the asset frames.
     */
    private List<Drawable> frameDrawables = new ArrayList<>();
    private List<Drawable> stickerDrawables = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_video_assemble);
        ButterKnife.bind(this);
        activity = this;
        loadAdBanner(activity);
        // paperType comes from the base activity and picks the operation loaded by the first
        // LoadResourcesTask.
        operationName = paperType;
        // The play icon stays hidden until onPause shows it.
        ivPlayVid.setVisibility(View.GONE);

        unselectedColor = getResources().getColor(R.color.text_unselected_color);

        // Create recycler view layout managers
        rvOperation.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvFrames.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvEmo.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Without a videoPath extra nothing is re-encoded and no player is built, though the
        // resource lists still load.
        if (getIntent() != null && getIntent().hasExtra("videoPath")) {
            videoPath = getIntent().getStringExtra("videoPath");
            processVideo(videoPath);
        }
        // Initialize components
        new LoadResourcesTask(true).execute();
        initAssemblyComponents();
    }

    private void initAssemblyComponents() {
        StickerIcon deleteIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_sticky_close), StickerIcon.LEFT_TOP);
        deleteIcon.iconEvent = new DeleteAction();

        StickerIcon resizeIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_sticky_scale), StickerIcon.RIGHT_BOTTOM);
        resizeIcon.iconEvent = new ScaleAction();

        StickerIcon flipIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_sticky_flip), StickerIcon.RIGHT_TOP);
        flipIcon.iconEvent = new FlipAction();

        List<StickerIcon> icons = Arrays.asList(deleteIcon, resizeIcon, flipIcon);
        stickyView.setIcons(icons);

        stickyView.setBackgroundColor(Color.TRANSPARENT);
        // Left unlocked so stickers can be moved and edited; ExportTask locks the view before
        // capturing it.
        stickyView.setLocked(false);
        stickyView.invalidateStickers();
        stickyView.stickerListener = new StickyView.StickerListener() {

        };
    }

    /**
     * Re-encodes videoPath into tempVideoPath as a square of StorageConfig.defaultVideoSize, then
     * builds a looping ExoPlayer on the result. Called from onCreate and again for a
     * videoRequestCode result; each call wipes outputDir first, so an earlier temp video and any
     * other files there are lost.
     */
    private void processVideo(final String videoPath) {
        // Hides every list panel while the new video is prepared.
        showList(null);
        showProgressDialog(activity);
        //Recreate the output directory empty
        File outputDirFile = new File(outputDir);
        // A missing directory is created one level deep; an existing one is deleted with its
        // contents and recreated, and a failed delete is only logged.
        if (!outputDirFile.exists()) {
            outputDirFile.mkdir();
        } else {
            try {
                FileUtils.deleteDirectory(outputDirFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputDirFile.mkdirs();
        }

        // Create a temporary video file for processing
        File video = new File(outputDirFile, "TempVideo.mp4");
        if (video.exists()) {
            video.delete();
        }
        tempVideoPath = video.getAbsolutePath();
        // Whole seconds, so a 12.8 s clip gives 12; it is passed to runCommand scaled by one
        // million, so 12 becomes 12,000,000.
        long seconds = getVideoDurationSeconds(videoPath);

        // The first chain stretches the input to a square and blurs it as a background, the second
        // scales the input to the square's height keeping its aspect (-1), and the overlay centres
        // it horizontally at the top. With a size of 720, a 1920x1080 input becomes 1280x720 at x
        // = (720 - 1280) / 2 = -280, cutting 280 pixels from each side, while a 1080x1920 portrait
        // input becomes 405x720 at about x = 157. The ? in 0:a? lets inputs without audio pass,
        // and -r 25 fixes the output rate.
        String[] command = {
                "-y",
                "-i", videoPath,
                "-filter_complex",
                "[0:v]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setdar=1:1,gblur=sigma=20[bg];" + "[0:v]scale=-1:" + StorageConfig.defaultVideoSize + "[ov];" + "[bg][ov]overlay=(W-w)/2:0[mix]",
                "-map", "[mix]",
                "-map", "0:a?",
                "-r", "25",
                "-preset", "ultrafast",
                tempVideoPath
        };

        FfmpegExecutor ffmpegExecutor = new FfmpegExecutor(activity);
        ffmpegExecutor.runCommand(command, seconds * 1000000L, new FfmpegExecutor.ProgressListener() {
            @Override
            public void onProgress(float progress) {
                // Progress arrives as a fraction; values that map outside 0 to 100, such as 1.03
                // giving 103, are dropped rather than shown.
                int progressPercent = (int) (progress * 100);
                if (progressPercent >= 0 && progressPercent <= 100) {
                    setProgressPercent(progressPercent);
                }
            }

            @Override
            public void onError() {
                // Only the dialog is closed; no player is built, so any player from an earlier run
                // stays in place.
                hideProgressDialog();
            }

            @Override
            public void onFinish() {
                try {
                    // A new player is built on every successful run and replaces the field.
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    player = new SimpleExoPlayer.Builder(activity).setBandwidthMeter(bandwidthMeter).setTrackSelector(new DefaultTrackSelector(activity, new AdaptiveTrackSelection.Factory())).build();
                    dataSpec = new DataSpec(Uri.parse(tempVideoPath));
                    // One FileDataSource is opened here and the factory returns that same instance
                    // on every call; an open failure is only logged.
                    final FileDataSource dataSource = new FileDataSource();
                    try {
                        dataSource.open(dataSpec);
                    } catch (FileDataSource.FileDataSourceException e) {
                        e.printStackTrace();
                    }
                    DataSource.Factory factory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return dataSource;
                        }
                    };
                    ProgressiveMediaSource extractorMediaSource = new ProgressiveMediaSource.Factory(factory, new DefaultExtractorsFactory()).createMediaSource(dataSource.getUri());
                    // Looping is set twice, by LoopingMediaSource and by REPEAT_MODE_ALL, so the
                    // preview restarts at its end.
                    LoopingMediaSource loopingSource = new LoopingMediaSource(extractorMediaSource);
                    // resetPosition and resetState are both true, so playback starts from the
                    // beginning of the new file.
                    player.prepare(loopingSource, true, true);
                    player.setPlayWhenReady(true);
                    exoPlayer.setPlayer(player);
                    player.setRepeatMode(Player.REPEAT_MODE_ALL);
                    // operationVideoPath is only set by loadOperation. The gif loads here if the
                    // LoadResourcesTask started in onCreate has already run it; otherwise that
                    // task loads it once it finishes. Any exception is caught below, so the
                    // progress dialog is always hidden.
                    gifView.setImageURI(Uri.fromFile(new File(operationVideoPath)));
                    gifDrawable = (GifDrawable) gifView.getDrawable();

                    resumePlayback();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                hideProgressDialog();
            }
        });

    }

    /**
     * Truncates milliseconds to whole seconds, so 12,800 ms gives 12 and anything under 1,000 ms
     * gives 0. Any failure, such as an unreadable file or a missing duration key making parseLong
     * throw, is logged and also gives 0.
     */
    private static long getVideoDurationSeconds(String videoLocation) {
        long timeInMilliSeconds = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoLocation);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            timeInMilliSeconds = Long.parseLong(durationStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (timeInMilliSeconds / 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK with a non-null Intent; a cancelled screen leaves everything as
        // it was.
        if (resultCode == RESULT_OK && data != null) {

            switch (requestCode) {
                case textRequestCode: {
                    // The quote screen returns the rendered text as encoded bitmap bytes, which
                    // become one more movable sticker.
                    final byte[] byteArray = data.getByteArrayExtra("textBmp");
                    Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    Drawable drawable = new BitmapDrawable(getResources(), bmp);
                    stickyView.addSticker(new DrawableSticker(drawable));
                    break;
                }

                case operationRequestCode: {
                    // A partial reload refreshes only the operation list and then loads and plays
                    // this operation; stickers and frames are kept.
                    operationName = data.getStringExtra("OperationName");
                    new LoadResourcesTask(false).execute();
                    break;
                }

                case videoRequestCode: {
                    if (data.hasExtra("videoPath")) {
                        videoPath = data.getStringExtra("videoPath");
                        // A null value or one equal to the key text itself is ignored; otherwise
                        // the new video replaces the current preview.
                        if (videoPath != null && !videoPath.equals("videoPath")) {
                            processVideo(videoPath);
                        }
                    }
                    break;
                }
            }
        }
    }

    @OnClick({R.id.ivTaskBack, R.id.ivPlayVid, R.id.flVideoComponents, R.id.llOperation, R.id.llFrame, R.id.llEmoticonsList,
            R.id.llText, R.id.llExportVideo, R.id.ivMoreOperation})
    public void onViewClicked(final View view) {
        // A new ad manager is made per click; only the text and more-operations actions wait for
        // its showAd callback.
        final InterstitialAdManager adManager = new InterstitialAdManager();
        switch (view.getId()) {
            case R.id.ivTaskBack:
                onBackPressed();
                break;

            case R.id.ivPlayVid:
            case R.id.flVideoComponents:
                // Pausing reuses the onPause override, which also pauses the gif and shows the
                // play icon.
                if (isPlaying) {
                    onPause();
                } else {
                    resumePlayback();
                }
                break;

            case R.id.llOperation:
                // Each tab acts only while its panel is hidden, so tapping the open tab again does
                // nothing.
                if (llOperationList.getVisibility() == View.GONE) {
                    highlightTab(view, R.drawable.ic_operation_sel);
                    showList(llOperationList);
                }
                break;

            case R.id.llFrame:
                if (llFrames.getVisibility() == View.GONE) {
                    highlightTab(view, R.drawable.ic_frame_sel);
                    showList(llFrames);
                }
                break;
            case R.id.llEmoticonsList:
                if (llEmo.getVisibility() == View.GONE) {
                    highlightTab(view, R.drawable.ic_sm_sticky_sel);
                    showList(llEmo);
                }
                break;

            case R.id.llText:
                // The quote screen opens from the ad callback, and its result arrives under
                // textRequestCode.
                adManager.showAd(activity, () -> {
                    highlightTab(view, R.drawable.ic_qoute_sel);
                    showList(null);
                    startActivityForResult(new Intent(activity, AddQuoteTask.class), textRequestCode);
                });
                break;

            case R.id.ivMoreOperation:
                adManager.showAd(activity, () -> {
                    startActivityForResult(new Intent(activity, AllOperationTask.class), operationRequestCode);
                });

                break;

            case R.id.llExportVideo:
                // Disabled to stop a second export; it is not re-enabled here because ExportTask
                // ends by finishing the activity from its ad callback.
                llExportVideo.setEnabled(false);
                onPause();
                new ExportTask().execute();
                break;
        }
    }

    /**
     * Expects v to be a tab ViewGroup whose first child is its ImageView and second child its
     * TextView; all four tab icons are reset before the chosen one gets drawableId.
     */
    public final void highlightTab(View v, int drawableId) {
        //Reset all images
        ivOperation.setImageResource(R.drawable.ic_operation);
        ivFrame.setImageResource(R.drawable.ic_frame);
        ivEmoticon.setImageResource(R.drawable.ic_sm_sticky);
        ivText.setImageResource(R.drawable.ic_qoute);
        //Highlight selected icon
        ImageView ivSelected = (ImageView) ((ViewGroup) v).getChildAt(0);
        ivSelected.setImageResource(drawableId);
        setTextSelected(v);
    }

    public void setTextSelected(View v) {
        tvOperation.setTextColor(unselectedColor);
        tvFrame.setTextColor(unselectedColor);
        tvEmoticon.setTextColor(unselectedColor);
        tvText.setTextColor(unselectedColor);
        TextView textSelected = (TextView) ((ViewGroup) v).getChildAt(1);
        textSelected.setTextColor(getResources().getColor(R.color.selection_color));
    }

    /**
     * Hides all three panels, then shows v; passing null leaves all hidden, as processVideo and
     * the text tab do.
     */
    public void showList(View v) {
        llOperationList.setVisibility(View.GONE);
        llFrames.setVisibility(View.GONE);
        llEmo.setVisibility(View.GONE);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Either player may still be null, for example before the ffmpeg job ends or before any gif is
     * loaded; each is resumed only if present, and isPlaying is set regardless.
     */
    private void resumePlayback() {
        ivPlayVid.setVisibility(View.GONE);
        if (gifDrawable != null && !gifDrawable.isPlaying()) {
            gifDrawable.start();
        }
        if (player != null) {
            player.setPlayWhenReady(true);
        }
        isPlaying = true;
    }

    /**
     * Points the gif overlay at one operation: pauses playback, records the name and both paths,
     * and when isPlay is true loads the gif from that path and resumes. With isPlay false playback
     * stays paused, and processVideo's onFinish loads the gif later.
     */
    public final void loadOperation(String operationName, boolean isPlay) {
        showWaitDialog(activity);
        isPlaying = false;
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        // A playing gif is stopped and dropped; a paused one is kept until isPlay loads a
        // replacement.
        if (gifDrawable != null) {
            if (gifDrawable.isPlaying()) {
                gifDrawable.stop();
                gifDrawable = null;
            }
        }

        this.operationName = operationName;
        // The operation's folder, such as operationPath/rain; ExportTask reads its image sequence
        // from a subfolder of it.
        operationDir = CommonUtils.operationPath + File.separator + operationName;
        // For example: operationPath/rain/rain followed by CommonUtils.fileSuffix.
        operationVideoPath = CommonUtils.operationPath + File.separator + operationName
                + File.separator + operationName + CommonUtils.fileSuffix;

        if (isPlay) {
            gifView.setImageURI(Uri.fromFile(new File(operationVideoPath)));
            gifDrawable = (GifDrawable) gifView.getDrawable();
            resumePlayback();
        }

        hideWaitDialog();
    }

    @Override
    public void onBackPressed() {
        // finish is called after the default back handling.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onPause() {
        // Runs on lifecycle pause and on direct calls from the play toggle and export; a playing
        // gif is paused, not stopped, so it resumes from the same frame.
        super.onPause();
        ivPlayVid.setVisibility(View.VISIBLE);
        if (gifDrawable != null) {
            if (gifDrawable.isPlaying()) {
                gifDrawable.pause();
            }
        }
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        isPlaying = false;
    }

    /**
     * Builds the final ffmpeg command off the UI thread and passes it, with savedPath, duration
     * and a preview, to VideoFormationTask; nothing is encoded here.
     */
    public final class ExportTask extends AsyncTask<Void, Void, Void> {

        private StringBuilder command = new StringBuilder();
        private File directory;
        private Bitmap thumbnail;
        private String stickerPath = "";
        private String framePath = "";
        long duration = 0;
        byte[] previewBytes = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showWaitDialog(activity);
            // Locking stops sticker edits while stickyView is saved as an image.
            stickyView.setLocked(true);
            //Create directory, if not exist
            directory = new File(StorageConfig.outputDir);
            if (!directory.exists()) {
                directory.mkdir();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return buildCommand();
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            hideWaitDialog();
            // The next screen opens only from the ad callback, and this activity finishes there.
            new InterstitialAdManager().showAd(activity, () -> {
                        Intent intent = new Intent(activity, VideoFormationTask.class);
                        intent.putExtra("filePath", savedPath);
                        intent.putExtra("commandStr", command.toString());
                        // Whole seconds times one million, sent as a string, so 12 gives
                        // "12000000".
                        intent.putExtra("duration", String.valueOf(duration * 1000000L));
                        if (previewBytes != null) {
                            intent.putExtra("preview", previewBytes);
                        }
                        startActivity(intent);
                        finish();
                    }
            );
        }

        private Void buildCommand() {

            // savedPath is the output file named at the end of the command and sent on as
            // filePath.
            savedPath = createVideoFile();

            //Create a preview thumbnail of the video
            try {
                // The thumbnail is taken from the square temp video, not from the original input.
                thumbnail = ThumbnailUtils.createVideoThumbnail(tempVideoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                if (thumbnail != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value has no effect. The bitmap is recycled
                    // once its bytes are copied into previewBytes.
                    thumbnail.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    previewBytes = stream.toByteArray();
                    if (thumbnail != null && !thumbnail.isRecycled()) {
                        //Release bitmap memory
                        thumbnail.recycle();
                        thumbnail = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Measured on the temp video; -t in the command uses it, so a 12.8 s clip is exported
            // as 12 s.
            duration = getVideoDurationSeconds(tempVideoPath);

            //Save the stickers as an image, if any were added
            if (stickyView != null && stickyView.getStickerCount() > 0) {
                stickerPath = saveViewAsImage(stickyView);
            }

            //Save the selected frame as an image, unless 'None' is selected
            if (frameIndex > 0) {
                framePath = saveViewAsImage(ivVidFrame);
            }

            String filesPath;
            // The effect name is the last path segment, so .../rain gives rain; an empty
            // operationDir gives an empty name.
            String resName = operationDir.substring(operationDir.lastIndexOf("/") + 1);
            // The subfolder name also carries the sequence frame rate after png_, read below.
            String frameRatePath = findSubfolderName(resName);

            // The %03d pattern makes ffmpeg read a numbered sequence such as rain_001.png,
            // rain_002.png.
            filesPath = operationDir + File.separator + frameRatePath + File.separator
                    + resName + "_%03d.png";

            command = new StringBuilder();
            command.append("-y -i " + tempVideoPath);
            if (!stickerPath.equals("")) {
                command.append(" -i " + stickerPath);
            }
            // The input indices below must match the order of the -i options above: video is [0],
            // then the sticker image if present, then the effect sequence unless resName equals
            // noOperation, then the frame image. For example, with a sticker and a frame but no
            // effect, the frame is [2]. Each branch covers one of these combinations. With no
            // sticker, no frame and resName equal to noOperation, no branch matches and the scaled
            // video alone is the output.
            if (!resName.equalsIgnoreCase(noOperation)) {
                try {
                    // A subfolder named like png_24 gives -r 24; with no png_ part, indexing [1]
                    // throws and the sequence falls back to 30 fps. -loop 1 repeats the sequence
                    // so -t decides where it ends.
                    command.append(" -loop 1 " + "-r " + frameRatePath.split("png_")[1] + " -i " + filesPath);
                } catch (Exception e) {
                    command.append(" -loop 1 " + "-r 30" + " -i " + filesPath);
                }
            }
            if (frameIndex > 0) {
                command.append(" -i " + framePath);
            }
            // Layers are overlaid in input order: video, stickers, operation effect, frame
            command.append(" -filter_complex [0]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1");
            if (!resName.equalsIgnoreCase(noOperation) && !stickerPath.equals("") && frameIndex > 0) {
                command.append("[svideo];");
                command.append("[1]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[ssticker];");
                command.append("[2]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[seffect];");
                command.append("[3]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[sframe];");
                command.append("[svideo][ssticker]overlay=0:0[joined];");
                command.append("[joined][seffect]overlay=0:0[a1];");
                // Each later overlay is drawn above the earlier result, so the frame ends on top
                // of the effect and the stickers.
                command.append("[a1][sframe]overlay=0:0");
            } else if (resName.equalsIgnoreCase(noOperation) && !stickerPath.equals("") && frameIndex > 0) {
                command.append("[svideo];");
                command.append("[1]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[ssticker];");
                command.append("[2]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[sframe];");
                command.append("[svideo][ssticker]overlay=0:0[joined];");
                command.append("[joined][sframe]overlay=0:0");
            } else if (resName.equalsIgnoreCase(noOperation) && stickerPath.equals("") && frameIndex > 0) {
                command.append("[svideo];");
                command.append("[1]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[sframe];");
                command.append("[svideo][sframe]overlay=0:0");
            } else if (!resName.equalsIgnoreCase(noOperation) && !stickerPath.equals("") && frameIndex == 0) {
                command.append("[svideo];");
                command.append("[1]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[ssticker];");
                command.append("[2]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[seffect];");
                command.append("[svideo][ssticker]overlay=0:0[joined];");
                command.append("[joined][seffect]overlay=0:0");
            } else if (resName.equalsIgnoreCase(noOperation) && !stickerPath.equals("") && frameIndex == 0) {
                command.append("[svideo];");
                command.append("[1]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[ssticker];");
                command.append("[svideo][ssticker]overlay=0:0");
            } else if (!resName.equalsIgnoreCase(noOperation) && stickerPath.equals("") && frameIndex > 0) {
                command.append("[svideo];");
                command.append("[1]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[seffect];");
                command.append("[2]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[sframe];");
                command.append("[svideo][seffect]overlay=0:0[joined];");
                command.append("[joined][sframe]overlay=0:0");
            } else if (!resName.equalsIgnoreCase(noOperation) && stickerPath.equals("") && frameIndex == 0) {
                command.append("[svideo];");
                command.append("[1]scale=" + StorageConfig.defaultVideoSize + ":" + StorageConfig.defaultVideoSize + ",setsar=1[seffect];");
                command.append("[svideo][seffect]overlay=0:0");
            }

            // -t trims to the whole-second duration, which also stops the looped inputs; yuv420p
            // keeps the H.264 output playable by common players.
            command.append(" -c:v libx264 -t " + duration + " -preset ultrafast -pix_fmt yuv420p " + savedPath);
            return null;
        }

    }

    /**
     * Fills the operation thumbnail list from CommonUtils.operationPath and, on a full load, the
     * sticker and frame lists from assets, then loads operationName and binds the adapters.
     */
    public final class LoadResourcesTask extends AsyncTask<Void, Void, Void> {

        private File folder;
        private String assetFolder;
        private boolean isFullLoad;

        public LoadResourcesTask(boolean isFullLoad) {
            this.isFullLoad = isFullLoad;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showWaitDialog(activity);
            // The list is cleared here on the UI thread before the background step adds to it, so
            // a reload does not duplicate entries. The bound list is told at once, so it shows no
            // rows that are gone.
            if (operationFiles != null && operationFiles.size() > 0) {
                operationFiles.clear();
            }
            if (operationAdapter != null) {
                operationAdapter.notifyDataSetChanged();
            }
            // The operations folder is created when missing so listFiles below has a directory to
            // read.
            folder = new File(CommonUtils.operationPath);
            //Create directory, if not exist
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadResources();
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);

            // On the first load, paths are set without starting the gif while processVideo's
            // onFinish is still to start it; if the video is ready already, the gif starts here.
            // After a choice from AllOperationTask, the new operation plays at once.
            if (isFullLoad) {
                loadOperation(operationName, player != null);
            } else {
                loadOperation(operationName, true);
            }

            if (operationAdapter != null) {
                // indexOf compares by path, and the path is built the same way as in
                // loadResources, so a listed operation is found; otherwise -1 is passed.
                operationAdapter.notifyDataSetChanged();
                // After a reload the thumbnail of the operation just loaded is selected.
                operationAdapter.setSelectedPosition(operationFiles.indexOf(new File(CommonUtils.operationPath
                        + File.separator + operationName + File.separator + "thumb.jpg")));
            } else {
                operationAdapter = new ThumbnailAdapter(activity, "operation", operationFiles, new ThumbnailAdapter.OnFileSelectedListener() {
                    @Override
                    public void onFileSelected(File file) {
                        // The parent folder name is the operation name, so .../rain/thumb.jpg
                        // gives rain.
                        String dirName = file.getParentFile().getAbsolutePath();
                        if (dirName != null && !dirName.equals("")) {
                            loadOperation(dirName.substring(dirName.lastIndexOf("/") + 1), true);
                        }
                    }
                });
                rvOperation.setAdapter(operationAdapter);
            }

            // Opens the operations panel, unless it is already visible.
            llOperation.performClick();

            if (isFullLoad) {
                // Sticker and frame adapters are built only on the full load; a partial reload
                // keeps the existing ones.
                stickerAdapter = new ThumbnailAdapter(activity, "sticky", stickerDrawables, new ThumbnailAdapter.OnDrawableSelectedListener() {
                    @Override
                    public void onDrawableSelected(int position, Drawable drawable) {
                        stickyView.addSticker(new DrawableSticker(drawable));
                    }
                });
                rvEmo.setAdapter(stickerAdapter);

                frameAdapter = new ThumbnailAdapter(activity, "frames", frameDrawables, new ThumbnailAdapter.OnDrawableSelectedListener() {
                    @Override
                    public void onDrawableSelected(int position, Drawable drawable) {
                        frameIndex = position;
                        // Position 0 is the ic_none entry, so the frame is cleared and frameIndex
                        // 0 keeps it out of the export.
                        if (position == 0) {
                            ivVidFrame.setImageDrawable(null);
                        } else {
                            ivVidFrame.setImageDrawable(drawable);
                        }
                    }
                });
                rvFrames.setAdapter(frameAdapter);
            }

            hideWaitDialog();
        }

        private Void loadResources() {
            // Every entry of the folder, in listFiles order, gets a thumb.jpg path; the file is
            // not checked for existence.
            File[] allFolders = folder.listFiles();
            if (allFolders != null && allFolders.length > 0) {
                for (int i = 0; i < allFolders.length; i++) {
                    String filePath = CommonUtils.operationPath + File.separator + allFolders[i].getName()
                            + File.separator + "thumb.jpg";
                    File file = new File(filePath);
                    operationFiles.add(file);
                }
            }
            if (isFullLoad) {
                try {
                    assetFolder = "sticky";
                    // Asset names are sorted with CommonUtils.sortByNumber on the _ separator
                    // before decoding, so list order follows that sort.
                    String[] stickerFiles = getAssets().list(assetFolder);
                    CommonUtils.sortByNumber(stickerFiles, "_");
                    // Add list sticker
                    for (int i = 0; i < stickerFiles.length; i++) {
                        // try-with-resources closes each asset stream once it is decoded.
                        try (InputStream in = getAssets().open(assetFolder + File.separator + stickerFiles[i])) {
                            Drawable drawable = Drawable.createFromStream(in, null);
                            stickerDrawables.add(drawable);
                        }
                    }

                    assetFolder = "frames";
                    final String[] frames = getAssets().list(assetFolder);
                    CommonUtils.sortByNumber(frames, "_");
                    // Added ahead of the assets so the None choice sits at adapter position 0.
                    frameDrawables.add(getResources().getDrawable(R.drawable.ic_none));
                    // Add list frames
                    for (int i = 0; i < frames.length; i++) {
                        try (InputStream in = getAssets().open(assetFolder + File.separator + frames[i])) {
                            Drawable d = Drawable.createFromStream(in, null);
                            frameDrawables.add(d);
                        }
                    }


                } catch (IOException e) {
                    // An IOException ends loading early; drawables already added stay in the
                    // lists.
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

}
