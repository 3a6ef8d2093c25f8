package com.caltavio.app.ui.base;

import com.caltavio.app.logic.HandleErrorsLogic;

/**
 * A plain screen with one background load: restartLoader() calls onLoadStart() on the main
 * thread, loadInBackground() on a worker thread, then onLoadComplete() or onLoadFailure() back on
 * the main thread.
 */
public abstract class LoaderActivity<Progress, Result> extends BaseActivity
        implements BackgroundLoader.Target<Result> {

    private final BackgroundLoader<Result> mLoader = new BackgroundLoader<>();

    public void restartLoader() {
        onLoadStart();
        mLoader.start(this);
    }

    @Override
    public boolean wantsLoadResult() {
        return !isFinishing();
    }

    public void onLoadStart() {
    }

    @Override
    public abstract Result loadInBackground() throws Exception;

    @Override
    public abstract void onLoadComplete(Result result);

    @Override
    public void onLoadFailure(Exception e) {
        HandleErrorsLogic.def(this, e);
    }

    public void onLoadProgressUpdate(Progress... values) {
    }
}
