package com.caltavio.app.ui.base;

import com.caltavio.app.logic.HandleErrorsLogic;

/**
 * A plain screen with one background load: restartLoader() calls onLoadStart() on the main
 * thread, loadInBackground() on a worker thread, then onLoadComplete() or onLoadFailure() back on
 * the main thread.
 */
public abstract class LoaderActivity<Progress, Result> extends BaseActivity {

    private final BackgroundLoader<Result> mLoader = new BackgroundLoader<>();

    public void restartLoader() {
        onLoadStart();
        mLoader.start(new BackgroundLoader.Target<Result>() {
            @Override
            public Result load() throws Exception {
                return loadInBackground();
            }

            @Override
            public void complete(Result result) {
                if (!isFinishing()) onLoadComplete(result);
            }

            @Override
            public void fail(Exception e) {
                if (!isFinishing()) onLoadFailure(e);
            }
        });
    }

    public void onLoadStart() {
    }

    public abstract Result loadInBackground() throws Exception;

    public abstract void onLoadComplete(Result result);

    public void onLoadFailure(Exception e) {
        HandleErrorsLogic.def(this, e);
    }

    public void onLoadProgressUpdate(Progress... values) {
    }
}
