/*
 * Shows the signed-in user's nickname, gender, birthday, avatar and bound mobile, lets the user
 * edit them, and submits the edits through UserLogic.modifyProfile. updateView fills every field
 * from User.getCurrentUser(), and the save action compares those fields against the same user to
 * detect edits. The gender toggle, date picker and image picker each change only local state
 * (sexInt, the birthday text, pickedFile) until the save action. The activity is registered on
 * EventBus for its whole lifetime, so a BindingMobileEvent re-reads the user, and picker results
 * reach ImagePicker through onActivityResult.
 */
package com.caltavio.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.util.Log;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.caltavio.app.R;
import com.caltavio.app.event.BindingMobileEvent;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.User;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.DateTimePicker;
import com.caltavio.app.util.DateUtils;
import com.caltavio.app.util.ImagePicker;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.TextUtils;
import com.caltavio.app.util.ViewUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Modify Profile Activity
 * <p>
 * Set gender:
 * 0 Male
 * 1 Female
 */
public class ModifyProfileActivity extends BaseActivity
        implements UserLogic.ModifyProfileCallback,
        DatePickerDialog.OnDateSetListener,
        ImagePicker.ImagePickerListener {
    /**
     * Log tag taken from the simple class name.
     */
    private static final String TAG = ModifyProfileActivity.class.getSimpleName();

    @ViewById(R.id.nickname)
    private EditText mNickName;

    @ViewById(R.id.sex)
    private ImageView mSex;

    @ViewById(R.id.birthday)
    private LinearLayout mBirthday;

    @ViewById(R.id.birthday_tv)
    private TextView mBirthdayTv;

    private DateTimePicker mDateTimePicker;

    @ViewById(R.id.avatar)
    private RoundedImageView mAvatar;

    @ViewById(R.id.binding_mobile)
    private TextView mBindingMobile;
    /**
     * Avatar file chosen on this screen; it stays null unless onPicked accepts a file, and it is
     * passed to modifyProfile as it stands.
     */
    private File pickedFile;
    private ImagePicker imagePicker;

    //0=male,1=female
    private int sexInt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_profile);

        // Registration here is paired with unregister in onDestroy, so onEvent only receives
        // events while the activity exists.
        EventBus.getDefault().register(this);
        // maxDate is the current moment and is the picker's upper bound; minDate keeps today's
        // time of day but has its year, month and day fields overwritten.
        Calendar maxDate = Calendar.getInstance();
        Calendar minDate = Calendar.getInstance();
        minDate.set(Calendar.YEAR, 1950);
        minDate.set(Calendar.MONTH, Calendar.JANUARY);
        minDate.set(Calendar.DAY_OF_MONTH, 1);
        // Flips sexInt between 1 and any other value, so a stored gender outside 0/1 becomes 1 on
        // the first tap; the icon always matches the new value.
        mSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sexInt == 1) {
                    //female
                    mSex.setImageResource(R.drawable.btn_sex_male);
                    sexInt = 0;
                    Log.e(TAG, ">>>" + sexInt);
                } else {
                    //male
                    mSex.setImageResource(R.drawable.btn_sex_female);
                    sexInt = 1;
                    Log.e(TAG, ">>>" + sexInt);
                }
            }
        });
        // The picker takes the upper bound first and then the lower bound, both in epoch
        // milliseconds.
        mDateTimePicker = new DateTimePicker(ModifyProfileActivity.this, maxDate.getTimeInMillis(), minDate.getTimeInMillis());
        mBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to 1985-01-01 when the birthday text is empty or holds the
                // placeholder "0000-00-00"; e.g. an unset birthday opens the picker on that date.
                String dateStr = "1985-01-01";
                if (!TextUtils.isEmpty(mBirthdayTv.getText().toString()) &&
                        !"0000-00-00".equals(mBirthdayTv.getText().toString())) dateStr = mBirthdayTv.getText().toString();
                Date date = DateUtils.parse("yyyy-MM-dd", dateStr);
                Calendar c = Calendar.getInstance();
                // If parsing fails, c keeps the current date, so the picker opens on today.
                if (date != null) c.setTimeInMillis(date.getTime());
                int year = c.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based and is passed unchanged; onDateSet feeds the same
                // value back into Calendar.set, so the month round-trips correctly.
                int monthOfYear = c.get(Calendar.MONTH);
                int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                mDateTimePicker.pickDate(getSupportFragmentManager(), ModifyProfileActivity.this, year, monthOfYear, dayOfMonth);
            }
        });
        // Also loads sexInt from the stored gender, so the no-change check in
        // onOptionsItemSelected compares against the same source.
        updateView();
        if (pickedFile != null) ViewUtils.setImageFile(pickedFile, mAvatar);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_modify_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_ok is handled here; every item, including action_ok, still falls through to
        // the superclass result.
        if (item.getItemId() == R.id.action_ok) {
            User currentUser = User.getCurrentUser();
            String nickName = mNickName.getText().toString();
            String birthday = mBirthdayTv.getText().toString();

            if (currentUser != null) {
                // The check compares the nickname, the birthday text and the gender with the stored
                // user, and shows an error instead of sending a request when all three match and no
                // new avatar was picked.
                if (nickName.equals(currentUser.getNickname())
                        && birthday.equals(currentUser.getBirthday())
                        && sexInt == currentUser.getGender() && pickedFile == null) {
                    SuperToastUtils.showError("你还没做任何修改哦！");
                    return true;
                }

                // Every one of the three ModifyProfileCallback methods dismisses this dialog.
                showProgressDialog("正在修改资料...");
                // Mobile and email are sent unchanged from the stored user; only the nickname,
                // avatar file, birthday and gender come from this screen.
                UserLogic.modifyProfile(
                        nickName,
                        currentUser.getMobile(),
                        null,
                        currentUser.getEmail(),
                        pickedFile,
                        birthday,
                        sexInt,
                        this
                );
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateView() {
        User currentUser = User.getCurrentUser();
        if (currentUser != null) {
            mNickName.setText(currentUser.getNickname());
            Log.e(TAG, currentUser.toJSONString());
            mBirthdayTv.setText(currentUser.getBirthday());
            if (!TextUtils.isEmpty(currentUser.getAvatar()))
                ViewUtils.setAvatarUrl(currentUser.getAvatar(), mAvatar);
            sexInt = currentUser.getGender();
            if (sexInt == 0) mSex.setImageResource(R.drawable.btn_sex_male);
            else if (sexInt == 1) mSex.setImageResource(R.drawable.btn_sex_female);
            // An empty stored mobile shows the "未绑定" label instead of a number.
            if (currentUser.getMobile().equals("")) mBindingMobile.setText("未绑定");
            else {
                mBindingMobile.setText(currentUser.getMobile());
            }
        }
    }

    /**
     * The picker is created once and kept in a field so that onActivityResult can hand results
     * back to the same instance.
     */
    public void onClickChangeAvatar(View view) {
        if (imagePicker == null) {
            imagePicker = new ImagePicker(this, this);
        }
        imagePicker.pick();
    }

    public void onClickBindingPhone(View view) {
        ActivityUtils.startActivity(this, BindingMobileActivity.class);
    }

    /**
     * Runs after a mobile binding and re-reads the user, which also resets the nickname, birthday
     * and gender fields to their stored values.
     */
    public void onEvent(BindingMobileEvent bindingMobileEvent) {
        updateView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onClickChangePassword(View view) {
        // The double-brace HashMap is an anonymous subclass that carries change_password_type = 1
        // to the next screen.
        ActivityUtils.startActivity(this, ChangePasswordActivity.class, new HashMap<String, Object>() {{
            put("change_password_type", 1);
        }});
    }


    public void onClickAddressManager(View view) {
        ActivityUtils.startActivity(this, AddressManagerActivity.class);
    }


    @Override
    public void onModifyProfileSuccess() {
        dismissProgressDialog();
        SuperToastUtils.showSuccess("修改资料成功");
        // On success the screen closes; on failure or error it stays open with the user's edits
        // kept.
        finish();
    }

    @Override
    public void onModifyProfileFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        SuperToastUtils.showFailure(errorMessage);
    }

    @Override
    public void onModifyProfileError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }

    @Override
    public void onPicked(File file) {
        Log.e(TAG, file.getAbsolutePath());

        // Only an existing file replaces pickedFile; otherwise the previous choice and avatar
        // image stay.
        if (file != null && file.exists()) {
            pickedFile = file;
            ViewUtils.setImageFile(pickedFile, mAvatar);
        }
    }

    @Override
    public void onPickCancel() {
        Log.e(TAG, ">>>onPickCancel");
    }

    @Override
    public void onPickError(Exception error) {
        Log.e(TAG, ">>>onPickError");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded once a picker exists, so a result is dropped if the picker was
        // never created.
        if (imagePicker != null) imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        Calendar today = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth);
        if (c.getTimeInMillis() > today.getTimeInMillis()) {
            SuperToastUtils.showShort("你当真这么小么？");
        } else {
            String newDay = DateUtils.format("yyyy-MM-dd", c.getTime());
            mBirthdayTv.setText(newDay);
        }
    }
}
