package com.caltavio.app.ui.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a screen's load off the main thread and hands its result back on the main thread. A newer
 * start supersedes an older one, whose result is then dropped.
 */
class BackgroundLoader<Result> {

    interface Target<Result> {
        Result loadInBackground() throws Exception;

        void onLoadComplete(Result result);

        void onLoadFailure(Exception e);

        /** False once the screen is gone, so its result is dropped. */
        boolean wantsLoadResult();
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mGeneration;

    void start(final Target<Result> target) {
        final int generation = ++mGeneration;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                Exception error = null;
                try {
                    result = target.loadInBackground();
                } catch (Exception e) {
                    error = e;
                }
                final Result loaded = result;
                final Exception failed = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration || !target.wantsLoadResult()) return;
                        if (failed != null) target.onLoadFailure(failed);
                        else target.onLoadComplete(loaded);
                    }
                });
            }
        });
    }
}
