/*
 * One screen both creates a new shipping address and edits an existing one; edit mode is chosen
 * when the launching intent carries an "address_detail" string, which is parsed into mAddress and
 * used to prefill the form. The chosen area is kept as three numeric ids that the region picker
 * fills in and that submission requires. Tapping the confirm button validates the fields and then
 * calls AddressLogic to add or modify, with this activity as the callback. The delete menu item
 * sends a delete request after a confirmation dialog. On any success an AddressChangeEvent is
 * posted on the default EventBus and the screen closes.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.util.Log;

import com.caltavio.app.R;
import com.caltavio.app.event.AddressChangeEvent;
import com.caltavio.app.logic.AddressLogic;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.model.Address;
import com.caltavio.app.model.HgsRegion;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.util.DialogUtils;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.TextUtils;
import com.caltavio.app.util.ViewUtils;

import de.greenrobot.event.EventBus;

/**
 * 编辑地址
 * 一个新建地址的页面,编辑地址也用的此页面
 */
public class EditAddressActivity extends BaseActivity implements View.OnClickListener, AddressLogic.AddAddressbackCallback, AddressLogic.DeleteAddressCallback, AddressPickerFragment.addressSureClickListener, AddressLogic.ModifyAddressCallback {

    /**
     * Used as the log tag when the region row is tapped.
     */
    public static final String TAG = EditAddressActivity.class.getSimpleName();

    @ViewById(R.id.sure)
    private Button mSure;
    @ViewById(R.id.consignee)
    private TextView mConsignee;
    @ViewById(R.id.address)
    private TextView mAddressText;
    @ViewById(R.id.mobile)
    private TextView mMobile;
    @ViewById(R.id.region)
    private LinearLayout mRegion;
    @ViewById(R.id.isdefault)
    private CheckBox mSetDefault;
    @ViewById(R.id.region_detail)
    private TextView mRegionDetail;


    /**
     * Non-null means edit mode; it is set only in onCreate, and its adr_id is what modify and
     * delete send.
     */
    private Address mAddress;
    /**
     * Null until onCreateOptionsMenu runs, so code that uses it must check for null.
     */
    private MenuItem mDeleteMenu;

    /**
     * 1 when the default checkbox is ticked at submit time, else 0; it is recomputed on each
     * submit.
     */
    private int isDefault = 0;
    /**
     * Area ids use 0 as "not chosen". Submission is refused while any of the three is 0. They are
     * seeded from mAddress and replaced by OnAddressClick.
     */
    private int province_id = 0;
    private int city_id = 0;
    private int region_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);

        if (getIntent().hasExtra("address_detail")) {
            mAddress = Address.parseObject(getIntent().getStringExtra("address_detail"));
        }


        // The ids are copied even when the name lookups below fail, so an edit can be saved
        // unchanged without reopening the picker.
        if (mAddress != null) {
            province_id = mAddress.getProvince();
            city_id = mAddress.getCity();
            region_id = mAddress.getDistrict();

            HgsRegion province = HgsRegion.getRegionById(mAddress.getProvince());
            HgsRegion city = HgsRegion.getRegionById(mAddress.getCity());
            HgsRegion region = HgsRegion.getRegionById(mAddress.getDistrict());
            // If any id has no matching HgsRegion, the area text stays empty while the ids still
            // hold their values.
            if (province != null && city != null && region != null) {
                String provinceName = province.getRegion_name();
                String cityName = city.getRegion_name();
                String regionName = region.getRegion_name();
                mRegionDetail.setText(provinceName + " " + cityName + " " + regionName);
            }
            mConsignee.setText(mAddress.getConsignee());
            mMobile.setText(mAddress.getMobile());
            mAddressText.setText(mAddress.getAddress());
            // An isdefault value other than 0 or 1 leaves the checkbox as the layout defines it.
            if (mAddress.getIsdefault() == 0) {
                mSetDefault.setChecked(false);
            } else if (mAddress.getIsdefault() == 1) {
                mSetDefault.setChecked(true);
            }
            mSure.setText(R.string.save_address);
            setTitle(R.string.title_activity_edit_address);
        } else {
            mSure.setText(R.string.add_address);
            setTitle(R.string.title_activity_add_address);
        }

        mSure.setOnClickListener(this);
        mRegion.setOnClickListener(this);
        mSetDefault.setOnClickListener(this);

        // Sets visibility only if the menu already exists; onCreateOptionsMenu applies the same
        // rule when it runs later.
        if (mDeleteMenu != null) {
            mDeleteMenu.setVisible(mAddress != null);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_address, menu);
        mDeleteMenu = menu.findItem(R.id.action_delete);
        // Delete is offered only in edit mode, since a new address has no server id yet.
        mDeleteMenu.setVisible(mAddress != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.action_delete) {
            deleteAddress();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    // 删除地址
    public void deleteAddress() {
        // Does nothing in add mode. The request goes out only from the dialog's confirm button.
        if (mAddress != null) {
            DialogUtils.showdialog(EditAddressActivity.this, DialogUtils.CUSTOM_IMAGE_TYPE, "删除地址", "你确定要删除这个地址吗？", "确定", "取消", true, R.drawable.icn_infor_address_delete, new DialogUtils.dialogCallBack() {
                @Override
                public Void ConfirmClick() {
                    // The id is sent as a string, and the outcome arrives through the
                    // onDeleteAddress callbacks below.
                    AddressLogic.deleteAddress(String.valueOf(mAddress.getAdr_id()), EditAddressActivity.this);
                    return null;
                }

                @Override
                public Void CancelClick() {
                    return null;
                }
            });
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sure) {
            // 保存
            String consignee = mConsignee.getText().toString();
            String mobile = mMobile.getText().toString();
            String address = mAddressText.getText().toString();


            // Only the first failing check gets an error, in this order: name, mobile, area,
            // detail, then mobile format. For example, a malformed number with an empty detail
            // address shows the detail error first.
            if (TextUtils.isEmpty(consignee)) {
                ViewUtils.setError(mConsignee, "请输入收件人姓名");
            } else if (TextUtils.isEmpty(mobile)) {
                ViewUtils.setError(mMobile, "请输入手机号");
            } else if ((province_id == 0 || city_id == 0 || region_id == 0)) {
                ViewUtils.setError(mRegionDetail, "请选择区域");
            } else if (TextUtils.isEmpty(address)) {
                ViewUtils.setError(mAddressText, "请输入详细地址");
            } else if (!TextUtils.isMobile(mobile)) {
                ViewUtils.setError(mMobile, "请输入正确的手机号");
            } else {
                if (mSetDefault.isChecked()) {
                    isDefault = 1;
                } else {
                    isDefault = 0;
                }

                // Both paths show the same progress dialog, which the matching success, failure or
                // error callback dismisses.
                if (mAddress == null) { //添加新地址
                    showProgressDialog("正在保存地址...");
                    AddressLogic.addAddress(province_id, city_id, region_id, address, consignee, mobile, isDefault, this);
                } else { //编辑
                    showProgressDialog("正在保存地址...");
                    AddressLogic.modifyAddress (mAddress.getAdr_id(), province_id, city_id, region_id, address, consignee, mobile, isDefault, this);
                }
            }
        } else if (view.getId() == R.id.region) {
            Log.e(TAG, ">>>>region");
            showAddressPickerDialog();
        }
    }

    // 地区选择对话框
    private void showAddressPickerDialog() {
        AddressPickerFragment addressPickerFragment = new AddressPickerFragment();
        // Passes only the ids already chosen, leaving zero ids unset, so the picker can start from
        // the current selection.
        Address address = new Address();
        if (city_id != 0) {
            address.setCity(city_id);
        }
        if (province_id != 0) {
            address.setProvince(province_id);
        }
        if (region_id != 0) {
            address.setDistrict(region_id);
        }
        addressPickerFragment.setAddress(address);
        addressPickerFragment.show(getSupportFragmentManager(), "address_picker");
    }


    /**
     * Receives the picker's choice. A missing district stores region_id 0, which the area check in
     * onClick then rejects.
     */
    @Override
    public void OnAddressClick(HgsRegion province, HgsRegion city, HgsRegion region) {
        // A city without districts gives no district, which the form then asks for.
        mRegionDetail.setText(province.getRegion_name() + " " + city.getRegion_name() + (region != null ? " " + region.getRegion_name() : ""));
        province_id = province.getRegion_id();
        city_id = city.getRegion_id();
        region_id = region != null ? region.getRegion_id() : 0;
        // Removes any "choose an area" error left by an earlier failed submit.
        mRegionDetail.setError(null);
    }


    @Override
    public void onAddAddressSuccess(int addr_id) {
        dismissProgressDialog();
        SuperToastUtils.showSuccess("添加成功");
        // An add success carries the new address id in the event; the delete and modify successes
        // post the event without an id.
        EventBus.getDefault().post(new AddressChangeEvent(addr_id));
        finish();
    }

    @Override
    public void onAddAddressFailure(int errorCode, String errorMessage) {
        // The screen stays open with the entered data, so the user can correct it and submit
        // again.
        dismissProgressDialog();
        SuperToastUtils.showFailure(errorMessage);
    }

    @Override
    public void onAddAddressError(Exception error) {
        dismissProgressDialog();
        // Exceptions from all three requests go to HandleErrorsLogic.def, and the screen is not
        // closed.
        HandleErrorsLogic.def(this, error);
    }

    @Override
    public void onDeleteAddressSuccess() {
        dismissProgressDialog();
        SuperToastUtils.showSuccess("删除成功");
        EventBus.getDefault().post(new AddressChangeEvent());
        finish();
    }

    @Override
    public void onDeleteAddressFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        SuperToastUtils.showFailure(errorMessage);
    }

    @Override
    public void onDeleteAddressError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }

    @Override
    public void onModifyAddressSuccess() {
        dismissProgressDialog();
        SuperToastUtils.showSuccess("修改成功");
        EventBus.getDefault().post(new AddressChangeEvent());
        finish();
    }

    @Override
    public void onModifyAddressFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        SuperToastUtils.showFailure(errorMessage);
    }

    @Override
    public void onModifyAddressError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }
}
