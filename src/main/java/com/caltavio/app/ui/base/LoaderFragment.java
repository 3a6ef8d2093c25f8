package com.caltavio.app.ui.base;

import com.caltavio.app.logic.HandleErrorsLogic;

/**
 * A fragment with one background load, run as in LoaderActivity. Results that arrive after the
 * fragment has left its activity are dropped.
 */
public abstract class LoaderFragment<Progress, Result> extends BaseFragment {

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
                if (isAdded()) onLoadComplete(result);
            }

            @Override
            public void fail(Exception e) {
                if (isAdded()) onLoadFailure(e);
            }
        });
    }

    public void onLoadStart() {
    }

    public abstract Result loadInBackground() throws Exception;

    public abstract void onLoadComplete(Result result);

    public void onLoadFailure(Exception e) {
        HandleErrorsLogic.def(getActivity(), e);
    }
}
