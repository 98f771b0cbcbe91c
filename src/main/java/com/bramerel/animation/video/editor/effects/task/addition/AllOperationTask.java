/*
 * Lists downloadable operations from the server in a two-column grid and lets the user download
 * one after a premium prompt and a rewarded ad. onCreate requests the list, decrypts the body with
 * Decode, and parses it with Gson. It then drops entries already present under
 * CommonUtils.operationPath and inserts a native ad slot after every four entries before handing
 * operationList to StoreAdapter. A tap leads to askPremiumDownload, which starts a DownloadTask
 * that writes the zip to CommonUtils.operationZipPath. On success, an ExtractTask unpacks the zip
 * into operationPath and finishes the activity with the operation's name. operationList is shared
 * by the adapter, the ad callbacks and both tasks, which all address items by position.
 */
package com.bramerel.animation.video.editor.effects.task.addition;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.common.util.IOUtils;
import com.google.gson.Gson;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.adapters.store.StoreAdapter;
import com.bramerel.animation.video.editor.effects.api.ApiClient;
import com.bramerel.animation.video.editor.effects.model.store.OperationListResponse;
import com.bramerel.animation.video.editor.effects.model.store.StoreItem;
import com.bramerel.animation.video.editor.effects.crypto.Decode;
import com.bramerel.animation.video.editor.effects.crypto.Encode;
import com.bramerel.animation.video.editor.effects.crypto.StringCipher;
import com.bramerel.animation.video.editor.effects.task.BaseTaskActivity;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;
import com.bramerel.animation.video.editor.effects.util.PrefManager;
import com.bramerel.animation.video.editor.effects.util.ads.RewardedAdManager;
import com.bramerel.animation.video.editor.effects.util.network.NetworkChecker;
import com.spacing.decoration.GridSpacingItemDecoration;

import net.lingala.zip4j.core.ZipFile;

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

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllOperationTask extends BaseTaskActivity {
    @BindView(R.id.rvAllOperationList)
    RecyclerView rvAllOperationList;
    @BindView(R.id.tvNoData)
    TextView tvNoData;

    /**
     * Holds this activity itself and serves as the Context for dialogs, ads, preferences and
     * network checks, including inside inner callbacks.
     */
    Activity activity;
    StoreAdapter adapter;
    /**
     * The most recently started download. DownloadTask.onPostExecute consults and cancels this
     * field, which is not necessarily the task running that callback.
     */
    DownloadTask downloadTask = null;
    /**
     * Holds operations and ad slots in display order. It is replaced by the server's item list
     * once that arrives, then changed in place by ad insertion, ad loading and ExtractTask.
     */
    List<StoreItem> operationList = new ArrayList<>();
    /**
     * Number of operations between consecutive ad slots.
     */
    private final int batchSize = 4;
    /**
     * Operation count after already-present entries are removed and before any ad slots are added.
     */
    int totalCount = 0;

    static {
        // Runs when the class is initialized and must complete before getStoreKey, the native
        // method below, can be called.
        System.loadLibrary("native-lib");
    }

    /**
     * Its result is passed through StringCipher.transform to give the zip password used in
     * ExtractTask.
     */
    public static native String getStoreKey();

    /**
     * Shows the operation list, or the no-data text with the given message.
     *
     * @param hasData   {@code true} to show the list, otherwise {@code false}.
     * @param noDataMsg Message to display when no operations are available; the no-internet text is used if empty.
     */
    public final void showListState(boolean hasData, String noDataMsg) {
        if (hasData) {
            rvAllOperationList.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
        } else {
            rvAllOperationList.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
            // A null message is treated the same as an empty one.
            if (noDataMsg != null && !noDataMsg.equals("")) {
                tvNoData.setText(noDataMsg);
            } else {
                tvNoData.setText(getString(R.string.no_internet));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_all_operations);
        ButterKnife.bind(this);

        activity = this;
        // The staggered layout and the spacing decoration both use two columns.
        rvAllOperationList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rvAllOperationList.addItemDecoration(new GridSpacingItemDecoration(2, (int) getResources().getDimension(R.dimen._5sdp)));
        loadAdBanner(activity);
        // Starts in the empty state, showing the no-internet text while the request below is in
        // flight; with no network, the same state is applied again at the end.
        showListState(false, "");

        // mkdir creates only the last directory level, so the parent of operationPath must already
        // exist for this to succeed.
        File operationDir = new File(CommonUtils.operationPath);
        if (!operationDir.exists()) {
            operationDir.mkdir();
        }

        if (NetworkChecker.isNetworkAvailable(activity)) {
            showWaitDialog(activity);
            // The stored token is sent with the request, and the response body is read as a string
            // and passed to Decode.decrypt before parsing.
            ApiClient.getService().getOperations(PrefManager.getPref(activity, PrefManager.TOKEN_KEY)).enqueue(new Callback<ResponseBody>() {
                @Override
                public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    hideWaitDialog();
                    // An unsuccessful status, empty body, empty decrypted text, false success
                    // flag, empty item list or thrown exception each falls through to the
                    // no-operation message below; only a populated list reaches the early return.
                    if (response.isSuccessful()) {
                        try {
                            String jsonString = response.body().string();
                            if (jsonString != null && !jsonString.equals("")) {
                                String decodedJson = new String(new Decode().decrypt(jsonString));
                                if (!decodedJson.equals("")) {
                                    OperationListResponse operationListResponse = new Gson().fromJson(decodedJson, OperationListResponse.class);
                                    if (operationListResponse.success) {
                                        operationList = operationListResponse.items;
                                        if (operationList != null && operationList.size() > 0) {
                                            // Walks backwards so that removing index i does not
                                            // shift the entries still to be checked.
                                            for (int i = operationList.size() - 1; i >= 0; i--) {
                                                final String operationName = operationList.get(i).name;
                                                // An entry counts as installed when a file or folder
                                                // with its name exists in operationPath, and such
                                                // entries are not offered again.
                                                File operationFile = new File(CommonUtils.operationPath + File.separator + operationName);
                                                if (operationFile.exists()) {
                                                    operationList.remove(i);
                                                }
                                            }

                                            totalCount = operationList.size();
                                            // The final length once ads are added is one slot per
                                            // full group of four: 8 operations give 8 + 8/4 = 10,
                                            // while 3 give 3 + 0 = 3, so no ad is added.
                                            int totalItemCount = totalCount + totalCount / batchSize;
                                            // Inserts a native ad slot after every four operations.
                                            int adPosition = batchSize;
                                            // adPosition advances by five each pass (four
                                            // operations plus the inserted slot), and j jumps to
                                            // it. For 8 operations, a slot is inserted at 4 and
                                            // adPosition becomes 9; a slot is inserted at 9 and
                                            // adPosition becomes 14, which ends the loop. This
                                            // leaves operations at 0–3, an ad at 4, operations at
                                            // 5–8 and an ad at 9.
                                            for (int j = 0; j < totalItemCount; j = adPosition) {
                                                // With exactly 4 operations the total is 5, so a
                                                // slot lands at index 4, the end of the list.
                                                if (adPosition < totalItemCount) {
                                                    // Copied into a final local so that the load
                                                    // callback below writes back to this slot's index.
                                                    final int position = adPosition;
                                                    StoreItem storeItem = new StoreItem();
                                                    // An ad object whose getters all return null fills
                                                    // the slot until a real ad loads. If loading fails,
                                                    // StoreAdapter keeps receiving this object for the
                                                    // slot.
                                                    storeItem.nativeAd = new UnifiedNativeAd() {
                                                        @Override
                                                        public final NativeAd.Image getIcon() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public final List<NativeAd.Image> getImages() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public final String getHeadline() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public final String getCallToAction() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public final Double getStarRating() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public final String getAdvertiser() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public final String getBody() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public final String getStore() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public final MediaContent getMediaContent() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public final VideoController getVideoController() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public final String getPrice() {
                                                            return null;
                                                        }
                                                    };
                                                    // Inserting shifts later operations right by one,
                                                    // which is why the next slot index is adPosition + 5
                                                    // rather than + 4.
                                                    operationList.add(position, storeItem);

                                                    // Each slot starts its own AdLoader request, so a
                                                    // list with two slots issues two requests.
                                                    AdLoader.Builder builder = new AdLoader.Builder(activity, getString(R.string.native_ad_id));
                                                    builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                                        @Override
                                                        public final void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                                                            StoreItem storeItem = new StoreItem();
                                                            storeItem.nativeAd = nativeAd;
                                                            // Replaces the item at the reserved index with the
                                                            // loaded ad and asks the adapter to redraw from that
                                                            // index onward.
                                                            operationList.set(position, storeItem);
                                                            adapter.notifyItemRangeChanged(position, operationList.size());
                                                        }
                                                    });
                                                    VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
                                                    // Video ads start with sound on.
                                                    videoOptionsBuilder.setStartMuted(false);
                                                    VideoOptions videoOptions = videoOptionsBuilder.build();
                                                    NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
                                                    adOptionsBuilder.setVideoOptions(videoOptions);
                                                    builder.withNativeAdOptions(adOptionsBuilder.build());
                                                    // Load failures are ignored, which leaves the empty
                                                    // ad object in its slot.
                                                    AdLoader adLoader = builder.withAdListener(new AdListener() {
                                                        @Override
                                                        public final void onAdFailedToLoad(int errorCode) {
                                                        }
                                                    }).build();
                                                    adLoader.loadAd(new AdRequest.Builder().build());
                                                }
                                                adPosition += batchSize;
                                                adPosition++;
                                            }

                                            // The adapter is created only after every ad load has
                                            // been requested, and it receives the same list
                                            // object, so later set calls on operationList show
                                            // through it.
                                            setupStoreAdapter();
                                            showListState(true, "");
                                            return;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached by every path above that did not return.
                    showListState(false, getString(R.string.no_operation_avail));
                }

                @Override
                public final void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideWaitDialog();
                    t.printStackTrace();
                    // A transport failure shows the generic error text rather than the
                    // no-operation text.
                    showListState(false, getString(R.string.went_wrong));
                }
            });
            // Skips the no-network branch below; the list state is set later by the callback.
            return;
        }
        showListState(false, "");
    }

    /**
     * Back button: reports cancellation to the caller and closes without a download.
     */
    @OnClick(R.id.ivTaskBack)
    public void onViewClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void setupStoreAdapter() {
        // Click positions come from the adapter and are later used to index operationList
        // directly, so they count ad slots as well as operations.
        adapter = new StoreAdapter(activity, operationList, new StoreAdapter.OnOperationClickListener() {
            @Override
            public final void onOperationClick(int position) {
                askPremiumDownload(position);
            }
        });
        rvAllOperationList.setAdapter(adapter);
    }

    /**
     * Asks to confirm the premium operation, then starts its download once the reward flow allows it.
     */
    private void askPremiumDownload(final int position) {
        // Both onFinished and a rewarded onResult start a new DownloadTask for the same position
        // and store it in downloadTask, while a non-rewarded result starts nothing.
        showPremiumDialog(activity, getString(R.string.premium_operation), getString(R.string.premium_msg),
                new BaseTaskActivity.ActionCallback() {
                    @Override
                    public final void onConfirm() {
                        new RewardedAdManager().showRewardedAd(activity, new RewardedAdManager.RewardListener() {
                            @Override
                            public final void onFinished() {
                                downloadTask = new DownloadTask(position);
                                downloadTask.execute(new String[0]);
                            }

                            @Override
                            public final void onResult(boolean rewarded) {
                                if (rewarded) {
                                    downloadTask = new DownloadTask(position);
                                    downloadTask.execute(new String[0]);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Used to extract operation from downloaded .zip file.
     */
    final class ExtractTask extends AsyncTask<Void, Void, Void> {
        /**
         * Index in operationList of the operation whose archive is being extracted.
         */
        private int position;
        /**
         * Starts as true, so extraction counts as failed unless extractAll completes.
         */
        private boolean failed = true;

        /**
         * Runs off the main thread, and the wait dialog shown in onPreExecute stays up until
         * onPostExecute.
         */
        @Override
        protected final Void doInBackground(Void... args) {
            return extractZip();
        }

        private Void extractZip() {
            final String zipFilePath = CommonUtils.operationZipPath;
            final String outputDirPath = CommonUtils.operationPath;
            // The password comes from the native key and is applied only when the archive reports
            // that it is encrypted.
            String password = StringCipher.transform(getStoreKey());
            try {
                ZipFile zipFile = new ZipFile(zipFilePath);
                if (zipFile.isEncrypted()) {
                    zipFile.setPassword(password.toCharArray());
                }
                // Unpacks into operationPath, where the operation's name then exists and makes
                // onCreate skip it on later visits.
                zipFile.extractAll(outputDirPath);
                failed = false;
            } catch (Exception exception) {
                exception.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideWaitDialog();

            // The downloaded archive is deleted on both success and failure.
            if (new File(CommonUtils.operationZipPath).exists()) {
                new File(CommonUtils.operationZipPath).delete();
            }
            if (failed) {
                Toast.makeText(getApplicationContext(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                return;
            }

            // Update UI and cleanup
            Intent intent = new Intent().putExtra("OperationName", operationList.get(position).name);
            // The item is removed only after its name was copied into the intent above, since
            // remove shifts later items down.
            operationList.remove(position);
            adapter.notifyItemRemoved(position);
            setResult(Activity.RESULT_OK, intent);
            // Finishing with RESULT_OK hands the intent carrying the operation name back to the
            // caller.
            finish();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            showWaitDialog(activity);
        }

        public ExtractTask(int position) {
            this.position = position;
        }
    }

    /**
     * Used to download an operation file from the server.
     */
    public final class DownloadTask extends AsyncTask<String, String, String> {
        /**
         * Index into operationList of the operation to fetch, read on the background thread as
         * well as in onPostExecute.
         */
        private int position;
        /**
         * A long, so downloadedBytes * 100 does not overflow int for archives above about 21 MB.
         */
        private long downloadedBytes = 0;
        /**
         * Written on the background thread and read in onPostExecute.
         */
        private boolean failed = false;
        File outputFile;
        private int bytesRead;

        @Override
        protected final String doInBackground(String... args) {
            return download();
        }

        private String download() {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // Only spaces are escaped; the rest of the URL is used as given.
                String encodedUrl = operationList.get(position).url.replaceAll(" ", "%20");
                URL url = new URL(encodedUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                // getContentLength already opens the connection, so the connect call that follows
                // has no further effect. It returns -1 when the server sends no length.
                int contentLength = urlConnection.getContentLength();
                urlConnection.connect();

                inputStream = new BufferedInputStream(urlConnection.getInputStream(), 8192);
                outputStream = new FileOutputStream(outputFile);
                byte[] buffer = new byte[1024];
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    this.downloadedBytes += bytesRead;
                    // Progress is a cumulative percent: 500 of 2000 bytes gives 500 * 100 / 2000 =
                    // 25. An unknown length of -1, or a length of 0, reports 0 throughout.
                    String progress = String.valueOf(contentLength > 0 ? (int) ((this.downloadedBytes * 100) / contentLength) : 0);
                    publishProgress(progress);
                    outputStream.write(buffer, 0, bytesRead);
                }

                // Streams are closed here on success, and closeQuietly in the finally block covers
                // the exception path while swallowing errors from a repeated close.
                inputStream.close();
                outputStream.flush();
                outputStream.close();
                failed = false;
            } catch (Exception exception) {
                exception.printStackTrace();
                failed = true;
            } finally {
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(outputStream);
            }
            return null;
        }

        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);

            hideProgressDialog();
            // All three outcomes below end the same way: the zip is deleted, downloadTask is
            // cancelled, the progress dialog is hidden and a failure toast is shown. They are a
            // download failure, a missing or cancelled task, and an exception while handling
            // success.
            try {
                if (failed) {
                    if (CommonUtils.operationZipPath != null && new File(CommonUtils.operationZipPath).exists()) {
                        new File(CommonUtils.operationZipPath).delete();
                    }
                    try {
                        if (downloadTask != null) {
                            downloadTask.cancel(true);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    hideProgressDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            Toast.makeText(getApplicationContext(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Checks the activity's downloadTask field rather than this instance, so
                    // success is handled only while that field holds a task that has not been
                    // cancelled.
                    if (downloadTask != null && !downloadTask.isCancelled()) {
                        // The item's type value, not its list index, is encrypted and sent to
                        // record the download.
                        int operationId = operationList.get(position).type;
                        Encode encode = new Encode();
                        try {
                            // The response to this record call is ignored and a failure is only
                            // logged, so extraction proceeds either way.
                            ApiClient.getService().recordDownload(PrefManager.getPref(activity, PrefManager.TOKEN_KEY),
                                    Encode.encodeToString(encode.encrypt(String.valueOf(operationId))))
                                    .enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        }

                                        @Override
                                        public final void onFailure(Call<ResponseBody> call, Throwable t) {
                                            t.printStackTrace();
                                        }
                                    });
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        // Extraction starts at once, without waiting for the record call to
                        // complete.
                        new ExtractTask(position).execute(new Void[0]);
                    } else {
                        if (CommonUtils.operationZipPath != null && new File(CommonUtils.operationZipPath).exists()) {
                            new File(CommonUtils.operationZipPath).delete();
                        }

                        try {
                            if (downloadTask != null) {
                                downloadTask.cancel(true);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        hideProgressDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                if (CommonUtils.operationZipPath != null && new File(CommonUtils.operationZipPath).exists()) {
                    new File(CommonUtils.operationZipPath).delete();
                }

                try {
                    if (downloadTask != null) {
                        downloadTask.cancel(true);
                    }
                } catch (Exception exception2) {
                    exception2.printStackTrace();
                }

                hideProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            showProgressDialog(activity);
            // The file is created before the background download begins, and FileOutputStream then
            // writes it from the start.
            outputFile = new File(CommonUtils.operationZipPath);
            try {
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected final void onProgressUpdate(String[] values) {
            // Progress arrives from publishProgress as a percent string and is parsed back to an
            // int for the dialog.
            setProgressPercent(Integer.parseInt(values[0]));
        }

        public DownloadTask(int position) {
            this.position = position;
        }
    }
}
