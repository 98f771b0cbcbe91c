/*
 * Lets the user pick a melody from one of three sources, play it on a loop, choose a start and end
 * second, and return a trimmed copy to the calling screen. The online list comes from an API call
 * whose body is decrypted and parsed with Gson. The device list comes from a MediaStore query. The
 * file browser lists folders and .mp3 files under external storage. Any play action goes through
 * playMelody, which sets selectedPath, the shared MediaPlayer and the startPos/endPos range.
 * useSelectedMelody then trims that range with AudioTrimmer. Online melodies that are not yet on
 * disk are fetched by DownloadTask after a premium dialog and a rewarded ad.
 */
package com.bramerel.animation.video.editor.effects.task.addition;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.AudioTrimmer;
import audio.TrimListener;
import audio.TrimRequest;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.util.IOUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.innovattic.rangeseekbar.RangeSeekBar;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.melody.list.DirectoryAdapter;
import com.bramerel.animation.video.editor.effects.melody.list.LocalMelodyAdapter;
import com.bramerel.animation.video.editor.effects.melody.list.MelodyAdapter;
import com.bramerel.animation.video.editor.effects.api.ApiClient;
import com.bramerel.animation.video.editor.effects.crypto.Decode;
import com.bramerel.animation.video.editor.effects.data.model.LocalMelody;
import com.bramerel.animation.video.editor.effects.data.model.MelodyResponse;
import com.bramerel.animation.video.editor.effects.data.model.OnlineMelody;
import com.bramerel.animation.video.editor.effects.task.BaseTaskActivity;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;
import com.bramerel.animation.video.editor.effects.util.PrefManager;
import com.bramerel.animation.video.editor.effects.util.ads.RewardedAdManager;
import com.bramerel.animation.video.editor.effects.util.network.NetworkChecker;
import com.bramerel.animation.video.editor.effects.view.CommonButton;
import com.bramerel.animation.video.editor.effects.view.CommonTextView;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MelodyTask extends BaseTaskActivity {

    @BindView(R.id.sbMelodyRange)
    RangeSeekBar sbMelodyRange;
    @BindView(R.id.tvStartTime)
    CommonTextView tvStartTime;
    @BindView(R.id.tvEndTime)
    CommonTextView tvEndTime;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.btnOnlineMelody)
    CommonButton btnOnlineMelody;
    @BindView(R.id.btnMelody)
    CommonButton btnMelody;
    @BindView(R.id.btnFileManager)
    CommonButton btnFileManager;
    @BindView(R.id.rvOnlineMelody)
    RecyclerView rvOnlineMelody;
    @BindView(R.id.rvMelody)
    RecyclerView rvMelody;
    @BindView(R.id.llFileManager)
    LinearLayout llFileManager;

    @BindView(R.id.rvFileManager)
    RecyclerView rvFileManager;
    @BindView(R.id.llTime)
    LinearLayout llTime;
    @BindView(R.id.llRoot)
    LinearLayout llRoot;
    @BindView(R.id.tvNoData)
    CommonTextView tvNoData;
    @BindView(R.id.tvAddMelody)
    CommonTextView tvAddMelody;
    @BindView(R.id.tvNoStorageMelody)
    CommonTextView tvNoStorageMelody;


    /**
     * Last start value seen from the range bar, in whole seconds. It lets the listener seek the
     * player only when the start thumb moved, not when only the end thumb did.
     */
    int lastStartSec = 0;
    /**
     * Selected range in milliseconds. Both are whole seconds times 1000, set by the range bar
     * listener and by playMelody, and read by the loop runnable and by useSelectedMelody.
     */
    int startPos, endPos;
    Activity activity;
    MediaPlayer mediaPlayer;
    /**
     * Path last handed to playMelody. selectTab empties it but stopPlayback does not, so "use"
     * still sees it after stopping playback and only fails when no melody was played since the
     * last tab switch.
     */
    String selectedPath = "";

    /**
     * Most recently started download. onPostExecute checks this field, not the task itself, before
     * playing the result.
     */
    DownloadTask downloadTask = null;
    MelodyAdapter onlineMelodyAdapter;
    private LocalMelodyAdapter localMelodyAdapter;
    private DirectoryAdapter fileManagerAdapter;

    /**
     * Kept in a field so the loop runnable can post itself again every second.
     */
    Runnable progressRunnable;

    /**
     * Starts empty and is replaced by the list from the API response; the tab handlers use its
     * size to choose between the list and the empty message.
     */
    List<OnlineMelody> onlineMelodies = new ArrayList<>();
    List<LocalMelody> localMelodies = new ArrayList<>();
    /**
     * Owned by this activity and shared with DirectoryAdapter: loadFileManager clears and refills
     * this same list so the adapter sees each new folder without being rebuilt.
     */
    private List<File> fileList = new ArrayList<>();
    /**
     * Unselected text colour and background, read once in onCreate and reapplied to all three tab
     * buttons on every selectTab call.
     */
    private int normalTextColor;
    private Drawable normalBackground;
    private String downloadPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_melody);
        ButterKnife.bind(this);

        activity = this;
        // A player exists from the start so the range listener and stopPlayback have something to
        // act on before the first play.
        mediaPlayer = new MediaPlayer();

        loadAdBanner(activity);

        normalTextColor = getResources().getColor(R.color.black);
        normalBackground = getResources().getDrawable(R.drawable.ic_melody_btn_unselected);

        rvOnlineMelody.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        rvMelody.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        rvFileManager.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        // Tab positions 0, 1 and 2 map to online, device and file manager, matching the switch in
        // onTabSelected.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.online_melody)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.melody)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.file_manager)));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()){
                    case 0:
                        if (onlineMelodies!=null && onlineMelodies.size()>0){
                            showOnly(rvOnlineMelody);
                        }else {
                            // An empty string makes showEmptyMessage fall back to the "no melody
                            // found" text, so "no internet" is shown only when the network is
                            // down.
                            showEmptyMessage(NetworkChecker.isNetworkAvailable(activity)?"":getString(R.string.no_internet));
                        }
                        // selectTab runs after the panel is shown; it changes only the button
                        // styles and also stops playback and clears selectedPath.
                        selectTab(btnOnlineMelody);
                        break;
                    case 1:
                        if (localMelodies!=null && localMelodies.size()>0){
                            showOnly(rvMelody);
                        }else {
                            showEmptyMessage("");
                        }
                        selectTab(btnMelody);
                        break;
                    case 2:
                        showOnly(llFileManager);
                        selectTab(btnFileManager);
                        break;


                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The range bar and time labels stay hidden and disabled until a melody is played.
        resetTimeViews();
        selectTab(btnOnlineMelody);

        // The request is asynchronous, so the local list and file browser below are built before
        // this callback runs.
        if (NetworkChecker.isNetworkAvailable(activity)) {
            showWaitDialog(activity);
            ApiClient.getService().getMelodies(PrefManager.getPref(activity, PrefManager.TOKEN_KEY)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    hideWaitDialog();
                    // Only a successful HTTP response is parsed; any other outcome falls through
                    // to the "no melody found" message at the end.
                    if (response != null && !response.equals("") && response.raw().isSuccessful()) {
                        try {
                            String jsonString = response.body().string();
                            if (jsonString!=null && !jsonString.equals("")) {
                                // The body is encrypted text; Decode turns it into the JSON string
                                // that Gson reads.
                                String decodedJson = new String(new Decode().decrypt(jsonString));
                                if (!decodedJson.equals("")) {
                                    MelodyResponse melodyResponse = new Gson().fromJson(decodedJson, MelodyResponse.class);
                                    if (melodyResponse.status) {
                                        onlineMelodies = melodyResponse.data;
                                        if (onlineMelodies!=null && onlineMelodies.size()>0){
                                            showOnlineMelodies();
                                            showOnly(rvOnlineMelody);
                                            // Returning here is the only way to skip the fallback
                                            // message. An empty list, a false status or a parse
                                            // exception all end in "no melody found".
                                            return;
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    showEmptyMessage(getString(R.string.no_melody_found));
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable th) {
                    hideWaitDialog();
                    th.printStackTrace();
                    showEmptyMessage(getString(R.string.went_wrong));
                }
            });
        }else {
            showEmptyMessage(getString(R.string.no_internet));
        }

        // Runs right after the request is queued and switches the visible panel to the local list
        // or the empty message. A later API callback then switches it back to the online list or
        // its message.
        loadLocalMelodies();

        // Fills the browser with the storage root without showing it (isShowList is false), so the
        // file manager panel is ready when its tab is picked.
        loadFileManager(false,Environment.getExternalStorageDirectory());

        // The bar reports whole seconds. For example, start 5 and end 30 give startPos 5000 and
        // endPos 30000, with labels "00:05" and "00:30".
        sbMelodyRange.setSeekBarChangeListener(new RangeSeekBar.SeekBarChangeListener() {
            @Override
            public void onValueChanged(int startRangeValue, int endRangeValue) {
                if (lastStartSec != startRangeValue) {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(startRangeValue * 1000);
                    }
                }
                startPos = startRangeValue * 1000;
                endPos = (endRangeValue * 1000);
                tvStartTime.setText(formatTime(startRangeValue));
                tvEndTime.setText(formatTime(endRangeValue));
                lastStartSec = startRangeValue;
            }
        });
    }

    /**
     * Lists one folder into fileList, keeping only visible subfolders and files ending in ".mp3"
     * or ".MP3", in listFiles order. The adapter is created on the first call and only notified
     * after that. With isShowList true it also switches the screen to the browser, or to the "no
     * storage melody" view when nothing matched.
     */
    private void loadFileManager(boolean isShowList,File file) {

        // Cleared in place rather than replaced, because the adapter holds a reference to this
        // list.
        if (fileList!=null)
            fileList.clear();
        File[] files = file.listFiles();
        if(files!=null && files.length>0){
            for (int i = 0; i < files.length; i++) {
                File entry = files[i];
                // Hidden entries are skipped. Other file names such as ".Mp3" or ".wav" are also
                // dropped by the checks below.
                if (!entry.isHidden()) {
                    if (entry.isDirectory()) {

                        fileList.add(entry);
                    } else if (entry.getName().endsWith(".mp3") ||
                            entry.getName().endsWith(".MP3")) {

                        fileList.add(entry);
                    }
                }
            }

            if (fileManagerAdapter!=null)
                fileManagerAdapter.notifyDataSetChanged();
            else{
                fileManagerAdapter = new DirectoryAdapter(activity, fileList, new DirectoryAdapter.DirClickListener() {
                    @Override
                    public void onFolderClicked(int position) {
                        stopPlayback();
                        File file = fileList.get(position);
                        loadFileManager(true,file);
                    }

                    @Override
                    public void onPlayClicked(int position) {
                        stopPlayback();
                        File file = fileList.get(position);
                        // The row is marked before playing; stopPlayback above cleared every
                        // adapter's selection first.
                        fileManagerAdapter.setSelectedPosition(position);

                        playMelody(file.getAbsolutePath());

                    }

                    @Override
                    public void onStopClicked() {
                        stopPlayback();

                    }

                    @Override
                    public void onUseClicked() {

                        // "Use" here is the same as in the other two lists: it trims whatever path
                        // playMelody stored last.
                        useSelectedMelody();

                    }
                });

                rvFileManager.setAdapter(fileManagerAdapter);
            }

            // Only folder navigation asks for the panel to be shown. The initial load in onCreate
            // leaves visibility to the tab logic.
            if (isShowList) {
                if (fileList!=null && fileList.size()>0)
                {
                    showOnly(llFileManager);
                    rvFileManager.setVisibility(View.VISIBLE);
                    tvNoStorageMelody.setVisibility(View.GONE);
                }else {
                    showEmptyMessage("");
                    tvNoData.setVisibility(View.GONE);
                    llFileManager.setVisibility(View.VISIBLE);
                    rvFileManager.setVisibility(View.GONE);
                    tvNoStorageMelody.setVisibility(View.VISIBLE);
                }
                return;
            }
        }else if (isShowList){
            showEmptyMessage("");
            tvNoData.setVisibility(View.GONE);
            llFileManager.setVisibility(View.VISIBLE);
            rvFileManager.setVisibility(View.GONE);
            tvNoStorageMelody.setVisibility(View.VISIBLE);
        }



    }

    /**
     * Formats seconds as mm:ss and drops whole hours. For example, 75 gives "01:15", and 3725
     * gives 3725 % 3600 = 125, so "02:05".
     */
    public static String formatTime(int totalSeconds) {
        int secondsInHour = totalSeconds % 3600;
        int minutes = secondsInHour / 60;
        int seconds = secondsInHour % 60;
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%02d", minutes));
        sb.append(":");
        sb.append(String.format("%02d", seconds));
        return sb.toString();
    }

    /**
     * Restyles all three buttons as unselected, then highlights the given one. The view is cast to
     * TextView, so callers pass one of the tab buttons. Switching tabs also forgets the selected
     * path and stops playback.
     */
    private void selectTab(View view) {

        selectedPath = "";
        btnOnlineMelody.setBackground(normalBackground);
        btnMelody.setBackground(normalBackground);
        btnFileManager.setBackground(normalBackground);

        btnOnlineMelody.setTextColor(normalTextColor);
        btnMelody.setTextColor(normalTextColor);
        btnFileManager.setTextColor(normalTextColor);


        if (view!=null) {
            view.setBackground(getResources().getDrawable(R.drawable.ic_btn_gradient_bg));
            ((TextView) view).setTextColor(getResources().getColor(R.color.white));
        }
        stopPlayback();
        resetTimeViews();


    }

    /**
     * Hides all three list panels and shows tvNoData. Null or empty text falls back to the "no
     * melody found" string.
     */
    private void showEmptyMessage(String emptyMessage) {

        rvOnlineMelody.setVisibility(View.GONE);
        rvMelody.setVisibility(View.GONE);
        llFileManager.setVisibility(View.GONE);
        tvNoData.setVisibility(View.VISIBLE);

        if (emptyMessage==null || emptyMessage.equals(""))
            tvNoData.setText(getString(R.string.no_melody_found));
        else
            tvNoData.setText(emptyMessage);

    }
    /**
     * Hides all three panels and the empty message, then shows only the given view; null leaves
     * everything hidden.
     */
    private void showOnly(View view) {

        rvOnlineMelody.setVisibility(View.GONE);
        rvMelody.setVisibility(View.GONE);
        llFileManager.setVisibility(View.GONE);
        tvNoData.setVisibility(View.GONE);

        if (view!=null)
            view.setVisibility(View.VISIBLE);


    }

    /**
     * Queries MediaStore for audio rows flagged as music and keeps those whose display name ends
     * in ".mp3" or ".MP3". Each one becomes a LocalMelody of name, file path and duration string.
     * Items are appended without clearing the list, so this is only called once from onCreate.
     */
    private void loadLocalMelodies() {

        Uri musicUri    =   android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String where    =   android.provider.MediaStore.Audio.Media.IS_MUSIC + " != 0";

        Cursor c        =   getContentResolver().query(musicUri, null, where, null, null);

        if(c!=null) {
            if (c.moveToFirst()) {
                do {
                    String fileName = c.getString(c
                            .getColumnIndex(android.provider.MediaStore.Audio.Media.DISPLAY_NAME));

                    if (fileName!=null) {
                        if (fileName.endsWith(".mp3") || fileName.endsWith(".MP3")) {

                            LocalMelody localMelody = new LocalMelody(c
                                    .getString(c
                                            .getColumnIndex(android.provider.MediaStore.Audio.Media.DISPLAY_NAME)), c
                                    .getString(c
                                            .getColumnIndex(android.provider.MediaStore.Audio.Media.DATA)), c
                                    .getString(c
                                            .getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION)));
                            localMelodies.add(localMelody);
                        }
                    }

                } while (c.moveToNext());
            }
            // The cursor is closed once all rows are read; a null cursor just leaves the list
            // empty.
            c.close();
        }

        localMelodyAdapter = new LocalMelodyAdapter(activity, localMelodies, new LocalMelodyAdapter.LocalMelodyListener() {
            @Override
            public void onPlayClicked(int position) {
                stopPlayback();
                localMelodyAdapter.setSelectedPosition(position);
                // Local melodies play straight from the DATA column path, with no download step.
                playMelody(localMelodies.get(position).path);
            }

            @Override
            public void onStopClicked() {
                stopPlayback();
            }

            @Override
            public void onUseClicked() {

                useSelectedMelody();

            }
        });

        rvMelody.setAdapter(localMelodyAdapter);

        // Decides the visible panel at creation time, which is why onCreate's own empty message
        // can be replaced here.
        if (localMelodies!=null && localMelodies.size()>0)
        {
            showOnly(rvMelody);
        }else {
            showEmptyMessage("");
        }


    }

    /**
     * Stops and resets the player, leaving it idle but not released so playMelody can reuse the
     * field. It also clears row highlights and hides the range. selectedPath is left intact.
     */
    final void stopPlayback() {
        if (mediaPlayer!=null && mediaPlayer.isPlaying())
        {
            mediaPlayer.stop();
        }

        if (mediaPlayer!=null)
            mediaPlayer.reset();

        clearSelections();
        resetTimeViews();

    }


    /**
     * A selected position of -1 removes the highlight in each adapter that has been created;
     * adapters not yet built are skipped.
     */
    private void clearSelections() {
        if (localMelodyAdapter!=null)
            localMelodyAdapter.setSelectedPosition(-1);
        if (onlineMelodyAdapter !=null)
            onlineMelodyAdapter.setSelectedPosition(-1);
        if (fileManagerAdapter !=null)
            fileManagerAdapter.setSelectedPosition(-1);
    }

    /**
     * Puts the range UI back to its idle state; playMelody is the only place that shows and
     * enables it again.
     */
    private void resetTimeViews() {
        tvStartTime.setText("00:00");
        tvEndTime.setText("00:00");
        llTime.setVisibility(View.INVISIBLE);
        sbMelodyRange.setEnabled(false);
    }


    /**
     * Builds the online list adapter over onlineMelodies. Play looks for the melody's file under
     * melodyPath: if it exists it plays, otherwise the premium dialog leads to a download.
     */
    private void showOnlineMelodies() {
        onlineMelodyAdapter = new MelodyAdapter(activity, this.onlineMelodies, new MelodyAdapter.MelodyListener() {
            @Override
            public void onPlayClicked(int position) {
                stopPlayback();
                File melody;
                try {
                    melody = resolveMelodyFile(onlineMelodies.get(position).name);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                String path = melody.getPath();
                // The downloaded copy on disk is what plays; the remote URL is only used by
                // DownloadTask.
                if (melody.exists()) {
                    onlineMelodyAdapter.setSelectedPosition(position);

                    playMelody(path);

                } else {
                    showPremiumMelodyDialog(position);
                }

            }

            @Override
            public void onStopClicked() {
                stopPlayback();
            }

            @Override
            public void onUseClicked() {

                useSelectedMelody();

            }
        });

        rvOnlineMelody.setAdapter(onlineMelodyAdapter);
    }

    /**
     * Builds the on-disk path for an online melody name and rejects any name whose canonical path
     * leaves melodyPath, such as one containing "../". The base itself is canonicalised so a
     * symlinked storage root still compares equal, and the trailing separator keeps a sibling
     * folder like "melody2" from passing as inside "melody".
     */
    private static File resolveMelodyFile(String name) throws IOException {
        File base = new File(CommonUtils.melodyPath).getCanonicalFile();
        File file = new File(CommonUtils.melodyPath + "/" + name + ".mp3");
        // For a name "a", the canonical path is base plus "/a.mp3", which starts with base plus
        // the separator and passes. A name "../a" resolves outside base and throws.
        if (!file.getCanonicalPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid melody name: " + name);
        }
        return file;
    }

    /**
     * Stops playback first, then trims the stored path from startPos for (endPos - startPos) into
     * outputDir/TrimAudio.mp3. On success that path goes back to the caller and the activity
     * finishes. Without a selected path it only shows an error dialog.
     */
    private void useSelectedMelody() {

        stopPlayback();

        if (selectedPath!=null && !selectedPath.equals("")){

            showProgressDialog(activity);

            // The output folder is created on demand so the fixed output file below can be
            // written.
            if (!new File(outputDir).exists()) {
                new File(outputDir).mkdirs();
            }

            // The same file name is reused for every trim, so each successful use replaces the
            // previous result.
            final File file = new File(outputDir+"/TrimAudio.mp3");
            try {
                if(!file.exists())
                    file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            TrimRequest request = new TrimRequest(selectedPath);
            request.trim = true;
            // Both positions are whole seconds times 1000, so the integer division is exact. For
            // example, startPos 5000 and endPos 30000 give start 5.0 and duration 25.0.
            request.startTime = (float) (startPos / 1000);
            request.duration = (float) ((endPos - startPos) / 1000);

            // Each callback posts its UI work with runOnUiThread, so it runs on the main thread
            // whichever thread the trimmer calls from.
            AudioTrimmer.trim(request,
                    new AudioTrimmer.Output(file.getAbsolutePath()),
                    new TrimListener() {

                        @Override
                        public void onSuccess() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                    // Clears the not-touchable window flag so the screen takes
                                    // touches again before the result is returned.
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    Intent intent = new Intent().putExtra("selMelody", file.getAbsolutePath());
                                    // The caller reads the trimmed file path from the "selMelody" extra.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onProgress(final float progress) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Progress is a fraction; for example, 0.5 shows 50. Values up
                                    // to 1.01 are still shown, and anything larger is ignored.
                                    if (progress * 100.0f <= 101.0f) {
                                        setProgressPercent((int) (progress * 100.0f));
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // On failure only the dialog and the touch flag are cleared;
                                    // the activity stays open and no message is shown.
                                    hideProgressDialog();
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                }
                            });
                        }
                    }

            );

        }else {
            // Reached when no melody was played since the last tab switch, because selectTab
            // empties selectedPath.
            CommonUtils.showErrorDialog(activity, getString(R.string.app_name), getString(R.string.null_melody_error));

        }

    }

    /**
     * Cleans up a failed download: deletes whatever file downloadPath names, cancels the current
     * task, then hides the dialog and shows a toast. Both UI steps go through runOnUiThread, so
     * this can be called from any thread.
     */
    private void onDownloadFailed() {
        if (downloadPath!=null && new File(downloadPath).exists()){
            new File(downloadPath).delete();
        }

        try {
            if (downloadTask!=null)
                downloadTask.cancel(true);
        }catch (Exception e){
            e.printStackTrace();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    hideProgressDialog();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Downloads onlineMelodies[position] into melodyPath while showing a percentage. Failure is
     * reported through the failed flag, since doInBackground always returns null.
     */
    public final class DownloadTask extends AsyncTask<String, String, String> {
        /**
         * Index into onlineMelodies of the item to download. The same index is used to select the
         * row once playback starts.
         */
        private int position = -1;
        /**
         * Running byte total used for the percentage below.
         */
        long downloadedBytes = 0;
        int chunkCount = 0;
        /**
         * Set by downloadMelody on any exception and read in onPostExecute to choose between
         * cleanup and playback.
         */
        boolean failed = false;

        public DownloadTask(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the progress dialog is up before
            // any bytes arrive.
            showProgressDialog(activity);
        }
        int readCount;

        /**
         * Streams the melody URL into the file that resolveMelodyFile gives for the melody's name,
         * publishing a percentage after each chunk. Only spaces in the URL are encoded, as %20.
         * getContentLength may return -1 when the length is unknown; the percent expression
         * handles that case.
         */
        private String downloadMelody() {
            int fileSize;
            byte[] buffer;
            // Reset first, so downloadPath names the current melody's file only after it has been
            // resolved.
            downloadPath = "";
            InputStream input = null;
            OutputStream output = null;
            try {
                String strMelody = onlineMelodies.get(position).url.replaceAll(" ", "%20");

                URL url = new URL(strMelody);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                fileSize = urlConnection.getContentLength();

                urlConnection.connect();
                input = new BufferedInputStream(urlConnection.getInputStream(), 8192);

                File directory = new File(CommonUtils.melodyPath);
                if (!directory.exists()) {
                    directory.mkdirs();
                }


                // The same resolver as playback is used, so the stored file is exactly where
                // onPlayClicked looks for it.
                File melodyFile = resolveMelodyFile(onlineMelodies.get(position).name);
                downloadPath = melodyFile.getPath();
                if(!melodyFile.exists())
                    melodyFile.createNewFile();

                // Opening the stream truncates any existing file of that name, so a retry starts
                // from zero bytes.
                output = new FileOutputStream(melodyFile);

                buffer = new byte[1024];

                while ((readCount = input.read(buffer)) != -1) {
                    downloadedBytes += readCount;
                    chunkCount += 1;
                    // The percentage is worked out in long so the multiplication by 100 cannot
                    // overflow int on large files. For example, 512000 of 1024000 bytes gives 50.
                    // Without a known length (-1 or 0) it shows 0.
                    publishProgress("" + (fileSize > 0 ? (int) ((downloadedBytes * 100) / ((long) fileSize)) : 0));
                    output.write(buffer, 0, readCount);
                }

                output.flush();
                output.close();
                input.close();

                failed = false;

            } catch (Exception e) {
                // Any failure, including a rejected name, only sets the flag. The partial file is
                // left for onDownloadFailed to delete on the main thread.
                e.printStackTrace();
                failed = true;
            } finally {
                IOUtils.closeQuietly(input);
                IOUtils.closeQuietly(output);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Receives the percentage string published in downloadMelody and passes it to the
            // dialog as an int.
            setProgressPercent(Integer.parseInt(progress[0]));
        }

        @Override
        protected String doInBackground(String... params) {
            return downloadMelody();
        }

        /**
         * Runs on the main thread. It always hides the dialog, then either cleans up after a
         * failure or plays the new file and highlights its row. A cancelled or missing task, or
         * any exception while playing, also ends in onDownloadFailed.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                hideProgressDialog();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            try {
                if (failed){
                    onDownloadFailed();
                    return;
                }
                if (downloadTask!=null && !downloadTask.isCancelled()) {
                    stopPlayback();
                    onlineMelodyAdapter.setSelectedPosition(position);
                    playMelody(downloadPath);
                } else {
                    onDownloadFailed();
                }
            } catch (Exception e) {
                e.printStackTrace();
                onDownloadFailed();
            }
        }
    }

    /**
     * Makes path the selected melody, replaces the player with one built by MediaPlayer.create and
     * starts it on a loop. The duration is read separately so the range can cover the whole track.
     * If create returns null, nothing plays but selectedPath and the range are still set.
     */
    private void playMelody(String path) {

        selectedPath = path;
        sbMelodyRange.setEnabled(true);

        if(mediaPlayer==null)
            mediaPlayer = new MediaPlayer();
        else
            mediaPlayer.release();

        // MediaPlayer.create returns a player that is already prepared, or null if the source
        // cannot be opened.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(path));
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }

        long duration = 0;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(path);
            String metaData = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mediaMetadataRetriever.release();

            if (metaData != null && !metaData.equals("")) {
                // The metadata duration is in milliseconds and is truncated to whole seconds. For
                // example, "185400" gives 185, shown as "03:05", with endPos 185000 and a bar
                // maximum of 185.
                duration = Long.parseLong(metaData) / 1000;

                tvStartTime.setText("00:00");
                tvEndTime.setText(formatTime((int) duration));
                startPos = 0;
                endPos = ((int) duration) * 1000;

                llTime.setVisibility(View.VISIBLE);
                sbMelodyRange.setMinRange(0);
                sbMelodyRange.setMax((int) duration);
                sbMelodyRange.setEnabled(true);
            }

        } catch (Exception e) {

        }


        if (mediaPlayer != null) {
            // Copied into a final local so the runnable can rebuild endPos when it is zero.
            final long finalDuration = duration;

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {

                    // The loop check is scheduled on this Handler one second after onPrepared and
                    // then reposts itself every second.
                    final android.os.Handler handler = new android.os.Handler();

                    // loops playback back to the range start once the range end is reached
                    handler.postDelayed(

                            progressRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {


                                        // Once per second, a position at or past endPos jumps back
                                        // to startPos. This keeps looped playback inside the
                                        // chosen range, to within about a second.
                                        if (endPos!=0) {

                                            if (mp.getCurrentPosition() >= endPos) {

                                                mp.seekTo(startPos);

                                            }

                                            handler.postDelayed(progressRunnable, 1000);

                                        }else {
                                            // When endPos is 0, the full track length is used. For
                                            // example, a finalDuration of 185 gives 185000.
                                            endPos = (int) (finalDuration * 1000);

                                            if (mp.getCurrentPosition() >= endPos) {

                                                mp.seekTo(startPos);

                                            }

                                            handler.postDelayed(progressRunnable, 1000);
                                        }

                                    } catch (Exception e2) {
                                    }
                                }
                            }, 1000
                    );
                }
            });

        }

    }

    /**
     * On confirm, a rewarded ad is shown. onResult starts a download of this position when the
     * reward succeeded, and onFinished starts one as well.
     */
    void showPremiumMelodyDialog(final int position) {
        showPremiumDialog(activity, getString(R.string.premium_melody),
                getString(R.string.premium_melody_msg),

                new ActionCallback() {
                    @Override
                    public void onConfirm() {

                        new RewardedAdManager().showRewardedAd(activity, new RewardedAdManager.RewardListener() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                if (isSuccess) {
                                    downloadTask = new DownloadTask(position);
                                    downloadTask.execute();
                                    return;
                                }
                            }

                            @Override
                            public void onFinished() {
                                downloadTask = new DownloadTask(position);
                                downloadTask.execute();
                            }
                        });

                    }
                }
        );
    }

    /**
     * The player is stopped and reset before release. After that, this activity makes no further
     * calls on it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer!=null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
        if (mediaPlayer!=null){
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    /**
     * Leaving the screen stops the audio and clears the row highlight and range, but keeps
     * selectedPath.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopPlayback();
    }

    /**
     * The three buttons repeat the tab listener's logic: show the panel or the empty message, then
     * selectTab. The file manager button only shows the panel it already has. llRoot stops
     * playback and reloads the storage root in the browser, which is the only way back up from a
     * subfolder.
     */
    @OnClick({R.id.ivTaskBack, R.id.btnOnlineMelody, R.id.btnMelody, R.id.btnFileManager, R.id.llRoot})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivTaskBack:

                onBackPressed();

                break;

            case R.id.btnMelody:

                if (localMelodies!=null && localMelodies.size()>0){
                    showOnly(rvMelody);
                }else {
                    showEmptyMessage("");
                }
                selectTab(view);

                break;



            case R.id.btnOnlineMelody:

                if (onlineMelodies!=null && onlineMelodies.size()>0){
                    showOnly(rvOnlineMelody);
                }else {
                    showEmptyMessage(NetworkChecker.isNetworkAvailable(activity)?"":getString(R.string.no_internet));
                }
                selectTab(view);

                break;

            case R.id.llRoot:
                stopPlayback();
                loadFileManager(true,Environment.getExternalStorageDirectory());
                break;

            case R.id.btnFileManager:
                showOnly(llFileManager);
                selectTab(view);
                break;

            default:
                return;
        }
    }
}
