/*
 * Lazily builds one Retrofit-backed ApiService for the whole process and hands out that same
 * instance on every later call. The first call reads the base URL from resources, and asynchronous
 * callbacks run on the main looper.
 */
package com.bramerel.animation.video.editor.effects.api;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import com.bramerel.animation.video.editor.effects.R;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;

/**
 * Builds the Retrofit service once, on the base URL of the string resource api_base_url.
 * Callbacks are delivered on the main thread.
 */
public final class ApiClient {
    private static ApiService service;

    private ApiClient() {
    }

    /**
     * Synchronized, so two threads that make the first call at once still build only one service.
     */
    public static synchronized ApiService getService() {
        if (service == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder()
                    .baseUrl(ActivityThread.currentApplication().getString(R.string.api_base_url))
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }
}
