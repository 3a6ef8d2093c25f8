/*
 * Shows the user's personal hub: a profile header, a credit score, four count badges and entry
 * rows that each open a screen. Login state comes from User.getCurrentUser and
 * UserLogic.checkIsLogged. EventBus events for login, logout, profile change and explicit refresh
 * re-run updateProfileView and updateMeView. A click made while logged out starts a login request
 * and stores the view id in pendingClickId, and onActivityResult replays that click after a
 * successful login. Badge counts are fetched through an Rx chain on the io scheduler and applied
 * on the main thread.
 */
package com.caltavio.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.caltavio.app.R;
import com.caltavio.app.event.UpdateMeViewEvent;
import com.caltavio.app.event.UserLoginEvent;
import com.caltavio.app.event.UserLogoutEvent;
import com.caltavio.app.event.UserProfileChangedEvent;
import com.caltavio.app.logic.CreditLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.CenterStates;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.User;
import com.caltavio.app.ui.base.BaseFragment;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.Constants;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.TextUtils;
import com.caltavio.app.util.ViewUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the single click listener for every entry row, the credits text and the avatar, and
 * onClick dispatches on the view id.
 */
public class _MeFragment extends BaseFragment implements View.OnClickListener {

    @ViewById(R.id.avatar)
    private RoundedImageView mAvatar;

    @ViewById(R.id.nickname)
    private TextView mNickname;

    @ViewById(R.id.sex)
    private ImageView mSex;

    @ViewById(R.id.profile_bg)
    private FrameLayout mProfileBg;

    @ViewById(R.id.my_credits)
    private TextView mMyCredits;

    @ViewById(R.id.my_orders)
    private LinearLayout mMyOrders;

    @ViewById(R.id.my_coupons)
    private LinearLayout mMyCoupons;

    @ViewById(R.id.wait_evaluate)
    private LinearLayout mWaitEvaluate;

    @ViewById(R.id.my_gift_cards)
    private LinearLayout mMyGiftCards;

    @ViewById(R.id.my_campaign)
    private LinearLayout mMyCampaign;

    @ViewById(R.id.my_following)
    private LinearLayout mMyFollowing;

    @ViewById(R.id.order_message)
    private TextView orderMessage;

    @ViewById(R.id.coupon_message)
    private TextView couponMessage;

    @ViewById(R.id.evaluate_message)
    private TextView evaluateMessage;

    @ViewById(R.id.campaign_message)
    private TextView campaignMessage;

    /**
     * Latest counts from onNext, written only there; zero keeps the matching badge hidden.
     */
    private int ordersNumber = 0;
    private int couponsNumber = 0;
    private int evaluatesNumber = 0;
    private int campaignNumber = 0;

    /**
     * Id of the view clicked while logged out, or 0 when no click is waiting for login.
     */
    private int pendingClickId = 0;

    public static _MeFragment newInstance() {
        return new _MeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the onEvent methods receive events for
        // the whole fragment lifetime, not only while the view exists.
        EventBus.getDefault().register(this);
        // Without this the fragment's onCreateOptionsMenu is not called and the settings action
        // never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Badges are refreshed on every resume when a user is stored; otherwise all four are
        // hidden so counts from an earlier session do not linger.
        if (User.getCurrentUser() != null) {
            updateUserCenterState();
        } else {
            ViewUtils.setInvisible(orderMessage, true);
            ViewUtils.setInvisible(couponMessage, true);
            ViewUtils.setInvisible(evaluateMessage, true);
            ViewUtils.setInvisible(campaignMessage, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home_me, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The annotated view fields are dereferenced below, so they must already be bound when
        // this call returns.
        super.onViewCreated(view, savedInstanceState);

        mMyOrders.setOnClickListener(this);
        mMyCredits.setOnClickListener(this);
        mMyCoupons.setOnClickListener(this);
        mWaitEvaluate.setOnClickListener(this);
        mMyGiftCards.setOnClickListener(this);
        mMyCampaign.setOnClickListener(this);
        mMyFollowing.setOnClickListener(this);

        mAvatar.setOnClickListener(this);
        // The header is filled once here; later changes arrive through UserProfileChangedEvent,
        // UserLoginEvent and UserLogoutEvent.
        updateProfileView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home_me, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            ActivityUtils.startActivity(getActivity(), SettingsActivity.class);
        }
        // The superclass result is returned even when the settings item was handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception while handling the result is reported to analytics instead of propagating.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == Constants.REQUEST_CODE_LOGIN_FROM_ME) {
                if (resultCode == Activity.RESULT_OK) {
                    if (getView() != null && pendingClickId > 0) {
                        // A pending avatar click is dropped rather than replayed, so login does
                        // not lead straight into the profile editor.
                        if (pendingClickId != R.id.avatar) {
                            // The id is looked up in the current view hierarchy; if nothing
                            // matches, v is null and no click is replayed.
                            View v = getView().findViewById(pendingClickId);
                            if (v != null) onClick(v);
                        }
                    }
                }
                // Cleared on every result for this code, including cancel, so a later unrelated
                // login does not replay an old click.
                pendingClickId = 0;
            }
        } catch (Exception ex) {
            MobclickAgent.reportError(getActivity(), ex);
        }

    }

    @Override
    public void onClick(View v) {

        // When login is required, the clicked view id is kept so that onActivityResult can replay
        // this click once login returns with its request code.
        if (!UserLogic.checkIsLogged(getActivity(), true, Constants.REQUEST_CODE_LOGIN_FROM_ME)) {
            // Only the id is kept, not the view, and the switch below is skipped until login
            // succeeds.
            pendingClickId = v.getId();
            return;
        }
        // Reset once a click goes through, so a stored id is never replayed after the user is
        // already logged in.
        pendingClickId = 0;
        switch (v.getId()) {
            case R.id.avatar:
                ActivityUtils.startActivity(getActivity(), ModifyProfileActivity.class);
                break;
            case R.id.my_credits:
                ActivityUtils.startActivity(getActivity(), MyCreditsActivity.class);
                break;
            case R.id.my_orders:
                ActivityUtils.startActivity(getActivity(), MyOrdersActivity.class);
                break;
            case R.id.my_coupons:
                ActivityUtils.startActivity(getActivity(), MyCouponsActivity.class);
                break;
            case R.id.wait_evaluate:
                ActivityUtils.startActivity(getActivity(), WaitEvaluate2Activity.class);
                break;
            case R.id.my_gift_cards:
                ActivityUtils.startActivity(getActivity(), MyGiftCardsActivity.class);
                break;
            case R.id.my_campaign:
                ActivityUtils.startActivity(getActivity(), MyCampaignActivity.class);
                break;
            case R.id.my_following:
                ActivityUtils.startActivity(getActivity(), MyFollowingActivity.class);
                break;
        }
    }

    public void onEvent(UserProfileChangedEvent event) {
        // Only the header depends on profile data, so credits and badges are left alone.
        updateProfileView();
    }

    public void onEvent(UserLoginEvent event) {
        updateProfileView();
        // After login the header, credit and badge counts are all refreshed for the new user.
        updateMeView();
    }

    public void onEvent(UserLogoutEvent event) {
        updateProfileView();
        updateMeView();
        // Badges are hidden here directly rather than left to the outcome of the counts request
        // that updateMeView starts.
        ViewUtils.setInvisible(orderMessage, true);
        ViewUtils.setInvisible(couponMessage, true);
        ViewUtils.setInvisible(evaluateMessage, true);
        ViewUtils.setInvisible(campaignMessage, true);
    }

    public void onEvent(UpdateMeViewEvent event) {
        // Lets other screens trigger a refresh of credit, badges and animation without a login
        // change.
        updateMeView();
    }

    /**
     * Fills the header from the current user, choosing the nickname, then the username, then the
     * mobile number. For example, an empty nickname and username "amy" show "amy". When
     * checkIsLogged reports a login but getCurrentUser is null, the header is left unchanged.
     */
    public void updateProfileView() {
        final User user = User.getCurrentUser();
        if (UserLogic.checkIsLogged(getActivity(), false)) {
            if (null != user) {
                String name = user.getNickname();
                int sex = user.getGender();
                if (TextUtils.isEmpty(name)) name = user.getUsername();
                if (TextUtils.isEmpty(name)) name = user.getMobile();
                // The uploaded avatar is shown when there is one, else the gender default.
                ViewUtils.setAvatarUrl(user.getAvatar(), mAvatar);
                // Gender 0 is male, as the profile screen and the social sign-in store it, and selects
                // the male avatar and icon; every other value selects the female ones.
                if (TextUtils.isEmpty(user.getAvatar()))
                    mAvatar.setImageResource(sex == 0 ? R.drawable.default_avatar_1 : R.drawable.default_avatar_3);
                // If all three names are empty, the empty value is still shown.
                mNickname.setText(name);
                mSex.setImageResource(sex == 0 ? R.drawable.icn_gender_male : R.drawable.icn_gender_female);
                ViewUtils.setInvisible(mNickname, false);
                ViewUtils.setInvisible(mSex, false);
                mProfileBg.setBackgroundResource(R.drawable.profile_bg);
            }
        } else {
            // Logged out, the avatar becomes a login button image and the name and gender icon are
            // hidden.
            mAvatar.setImageResource(R.drawable.btn_profile_login);
            ViewUtils.setInvisible(mNickname, true);
            ViewUtils.setInvisible(mSex, true);
            mProfileBg.setBackgroundResource(R.drawable.profile_no_login_bg);
        }
    }

    /**
     * Order of calls: the credit and counts requests are started first, then the animation plays
     * at once without waiting for either result.
     */
    public void updateMeView() {
        updateCredit();
        updateUserCenterState();
        playAnimations();
    }

    /**
     * Requests the credit score only when logged in; a logged-out user gets the credits text
     * hidden instead.
     */
    private void updateCredit() {
        if (UserLogic.checkIsLogged(getActivity(), false)) {
            CreditLogic.getMyCreditScore(new CreditLogic.MyCreditScoreCallback() {
                @Override
                public void onGetMyCreditScoreSuccess(Result<Integer> integerResult) {
                    ViewUtils.setInvisible(mMyCredits, false);
                    // The body is appended to a fixed label, so a body of 120 is shown as the
                    // label followed by 120.
                    mMyCredits.setText("积分" + String.valueOf(integerResult.getBody()));
                }

                @Override
                public void onGetMyCreditScoreFailure(int errorCode, String errorMessage) {
                    // The failure and error paths still make the credits text visible, keeping
                    // whatever it showed before, and toast the message.
                    ViewUtils.setInvisible(mMyCredits, false);
                    SuperToastUtils.showError(errorMessage);
                }

                @Override
                public void onGetMyCreditScoreError(Exception e) {
                    ViewUtils.setInvisible(mMyCredits, false);
                    SuperToastUtils.showError(e.getMessage());
                }
            });
        } else {
            ViewUtils.setInvisible(mMyCredits, true);
        }
    }

    private void updateUserCenterState() {
        // The filter passes only successful results, so an unsuccessful one reaches neither onNext
        // nor onError and leaves the badges as they were. A thrown error hides all four badges
        // instead.
        UserLogic.updateUserCenterStates()
                .filter(new Func1<Result<CenterStates>, Boolean>() {
                    @Override
                    public Boolean call(Result<CenterStates> centerStatesResult) {
                        return centerStatesResult.isSuccess();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<CenterStates>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ViewUtils.setInvisible(orderMessage, true);
                        ViewUtils.setInvisible(couponMessage, true);
                        ViewUtils.setInvisible(evaluateMessage, true);
                        ViewUtils.setInvisible(campaignMessage, true);

                    }

                    @Override
                    public void onNext(Result<CenterStates> centerStatesResult) {
                        CenterStates states = centerStatesResult.getBody();
                        // Each badge shows its count as text but stays visible only above zero;
                        // for example, 3 shows "3", while 0 is written as "0" and then hidden.
                        ordersNumber = states.getOrder_to_pay();
                        orderMessage.setText(String.valueOf(ordersNumber));
                        // The same text-then-visibility pattern repeats below for coupons,
                        // evaluations and campaigns.
                        ViewUtils.setInvisible(orderMessage, !(ordersNumber > 0));

                        couponsNumber = states.getBonus_to_use();
                        couponMessage.setText(String.valueOf(couponsNumber));
                        ViewUtils.setInvisible(couponMessage, !(couponsNumber > 0));

                        evaluatesNumber = states.getOrder_to_comment();
                        evaluateMessage.setText(String.valueOf(evaluatesNumber));
                        ViewUtils.setInvisible(evaluateMessage, !(evaluatesNumber > 0));

                        campaignNumber = states.getMy_events();
                        campaignMessage.setText(String.valueOf(campaignNumber));
                        ViewUtils.setInvisible(campaignMessage, !(campaignNumber > 0));
                    }
                });
    }

    /**
     * Plays a separate Wave animation on each of the six entry rows and on the avatar; the credits
     * text is not animated.
     */
    public void playAnimations() {
        YoYo.with(Techniques.Wave).playOn(mMyOrders);
        YoYo.with(Techniques.Wave).playOn(mMyCoupons);
        YoYo.with(Techniques.Wave).playOn(mWaitEvaluate);
        YoYo.with(Techniques.Wave).playOn(mMyFollowing);
        YoYo.with(Techniques.Wave).playOn(mMyCampaign);
        YoYo.with(Techniques.Wave).playOn(mMyGiftCards);
        YoYo.with(Techniques.Wave).playOn(mAvatar);
    }
}
