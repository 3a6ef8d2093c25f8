/*
 * Gives each fragment injected view fields and page and push reporting that pairs resume with
 * pause under its runtime class name. Unlike BaseActivity, it makes no session calls.
 */
package com.caltavio.app.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.blankapp.annotation.ViewInjector;
import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the plain fragments: @ViewById fields filled in onViewCreated, and the page and push
 * statistics of ListFragment.
 */
public class BaseFragment extends Fragment {

    private final String TAG = getClass().getSimpleName();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fields are filled only from here on, so subclasses that override this must call super
        // first.
        ViewInjector.inject(this, view);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // onResume only runs while the fragment is attached, so getActivity() is the host here.
        JPushInterface.onFragmentResume(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        JPushInterface.onFragmentPause(getActivity(), TAG);
    }
}
