/*
 * Runs a three-page guide in a ViewPager, where each page is a fragment showing a full image and
 * an image button. A page's button drawable id is sent back to the activity through
 * OnClickListener2, and the activity uses that id to decide where to go. Page one's button moves
 * to the second page, page two's moves to the third, and page three's opens HomeActivity and
 * closes the guide. On each resume the activity adds system UI flags that hide the navigation bar.
 */
package com.caltavio.app.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.ui.base.BaseFragment;
import com.caltavio.app.util.ActivityUtils;

/**
 * The button drawable ids double as page identifiers, so onClickButton needs no separate page
 * index.
 */
public class GuidePageActivity extends BaseActivity implements OnClickListener2 {

    @ViewById(R.id.pager)
    private ViewPager mPager;

    private PagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);

        // FragmentStatePagerAdapter can destroy page fragments and have them rebuilt, which is why
        // GuideFragment keeps its resource ids in its arguments.
        mAdapter = new GuideAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Any exception from the window or decor view is swallowed, leaving the system bars as
        // they were.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                //获取当前窗口最上层View的systemUiVisibility
                int visibility = getWindow().getDecorView().getSystemUiVisibility();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                    //或运算：置上导航栏隐藏标志所在的位
                    visibility = visibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                    // OR sets the bit, so a second resume keeps the window immersive.
                    visibility = visibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                // The new flags were OR-ed onto the current value, so flags already set on the
                // decor view are kept.
                getWindow().getDecorView().setSystemUiVisibility(visibility);
            }
        }catch (Exception e){}
    }

    @Override
    public void onClickButton(int buttonResId) {
        // Example: pressing the button on the first page sends guide_page_1_button, so the pager
        // moves to index 1; an unknown id does nothing.
        switch (buttonResId) {
            case R.drawable.guide_page_1_button:
                mPager.setCurrentItem(1);
                break;
            case R.drawable.guide_page_2_button:
                mPager.setCurrentItem(2);
                break;
            case R.drawable.guide_page_3_button:
                ActivityUtils.goHome(this, HomeActivity.class);
                // Finishing after starting home keeps the guide off the back stack, so Back from
                // home does not show it again.
                finish();
                break;
            default:
                break;
        }
    }

    public class GuideAdapter extends FragmentStatePagerAdapter {

        public GuideAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 1 and 2 are tested; position 0, and any other value, gives the first
            // page.
            Fragment fragment = null;
            if (position == 1) {
                fragment = GuideFragment.newInstance(R.drawable.guide_page_2, R.drawable.guide_page_2_button,
                        GuidePageActivity.this);

            } else if (position == 2) {
                fragment = GuideFragment.newInstance(R.drawable.guide_page_3, R.drawable.guide_page_3_button,
                        GuidePageActivity.this);
            } else {
                fragment = GuideFragment.newInstance(R.drawable.guide_page_1, R.drawable.guide_page_1_button,
                        GuidePageActivity.this);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The count of three must match the three branches in getItem and the three cases in
            // onClickButton.
            return 3;
        }
    }

    /**
     * Static, so the system can re-create it through the no-argument constructor when the pager
     * restores its state.
     */
    public static class GuideFragment extends BaseFragment {

        @ViewById(R.id.image)
        private ImageView mImage;

        @ViewById(R.id.button)
        private ImageButton mButton;

        /**
         * Set only by newInstance and not kept in the arguments, so a re-created fragment starts
         * with null here.
         */
        private OnClickListener2 listener;
        private int imageResId;
        private int buttonResId;

        /**
         * The ids are kept in the arguments, so a fragment re-created by the system keeps them; its
         * listener is then its activity.
         */
        public static GuideFragment newInstance(int imageResId, int buttonResId, OnClickListener2 listener) {
            GuideFragment fragment = new GuideFragment();
            fragment.listener = listener;
            Bundle args = new Bundle();
            args.putInt("image_res_id", imageResId);
            args.putInt("button_res_id", buttonResId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with no parent, so layout_ attributes on the item's root are not applied.
            return LayoutInflater.from(getActivity()).inflate(R.layout.activity_guide_page_item, null);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Read from the arguments on every view creation; a missing key reads as 0.
            imageResId = getArguments().getInt("image_res_id");
            buttonResId = getArguments().getInt("button_res_id");
            // A re-created fragment falls back to its host activity, which must implement
            // OnClickListener2 or this cast throws.
            if (listener == null) listener = (OnClickListener2) getActivity();

            mImage.setImageResource(imageResId);
            mButton.setImageResource(buttonResId);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is the activity passed in when the adapter built this page, or
                    // the activity that holds a re-created page.
                    listener.onClickButton(buttonResId);
                }
            });
        }
    }
}
