package com.caltavio.app.ui.base;

import com.caltavio.app.logic.HandleErrorsLogic;

/**
 * A fragment with one background load, run as in LoaderActivity. Results that arrive after the
 * fragment has left its activity are dropped.
 */
public abstract class LoaderFragment<Progress, Result> extends BaseFragment
        implements BackgroundLoader.Target<Result> {

    private final BackgroundLoader<Result> mLoader = new BackgroundLoader<>();

    public void restartLoader() {
        onLoadStart();
        mLoader.start(this);
    }

    @Override
    public boolean wantsLoadResult() {
        return isAdded();
    }

    public void onLoadStart() {
    }

    @Override
    public abstract Result loadInBackground() throws Exception;

    @Override
    public abstract void onLoadComplete(Result result);

    @Override
    public void onLoadFailure(Exception e) {
        HandleErrorsLogic.def(getActivity(), e);
    }
}
