/*
 * Binds one saved address into a pickable list row: consignee, mobile, region names with the
 * street address, a default label and a radio button. Each row's checked state is kept in a map
 * held by this holder, from position string to Boolean. bind reads that map to set the radio, and
 * a row tap rewrites it so only the tapped position is true before the listener is told the
 * position.
 */
package com.caltavio.app.ui.vh;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.model.Address;
import com.caltavio.app.model.HgsRegion;
import com.caltavio.app.ui.base.ViewHolder;

import java.util.HashMap;

public class PickAddressViewHolder extends ViewHolder {
    public static final String TAG = PickAddressViewHolder.class.getSimpleName();
    @ViewById(R.id.consignee)
    private TextView mConsignee;

    @ViewById(R.id.mobile)
    private TextView mMobile;

    @ViewById(R.id.address)
    private TextView mAddress;

    @ViewById(R.id.default_address)
    private TextView mDefaultAddress;

    @ViewById(R.id.pick_address)
    private RadioButton mRadioButton;

    @ViewById(R.id.pick_address_item)
    private LinearLayout mPickAddressLayout;

    /**
     * Keys are positions as strings, e.g. "2"; a missing key means unchecked.
     */
    private HashMap<String, Boolean> states = new HashMap<>();

    public PickAddressViewHolder(View itemView) {
        super(itemView);
    }

    public interface onRadionClickListener{
        void onRadioClick(int position);
    }

    public void bind(final Address address, final onRadionClickListener listener) {

            mConsignee.setText(address.getConsignee());
            mMobile.setText(address.getMobile());

            HgsRegion province = HgsRegion.getRegionById(address.getProvince());
            HgsRegion city = HgsRegion.getRegionById(address.getCity());
            HgsRegion region = HgsRegion.getRegionById(address.getDistrict());
            // If any of the three region ids has no HgsRegion, the address text is not set at all
            // on this bind.
            if (province != null && city != null && region != null) {
                String province_name = province.getRegion_name();
                String city_name = city.getRegion_name();
                String region_name = region.getRegion_name();

                mAddress.setText(province_name + " " + city_name + " " + region_name + "\n" + address.getAddress());
            }

            final boolean checked;
            // A missing or false entry yields unchecked and stores false, so the position becomes
            // a key that a later tap can clear.
            if (states.get(String.valueOf(getPosition())) == null || !states.get(String.valueOf(getPosition())))  {
                checked = false;
                states.put(String.valueOf(getPosition()),false);
            } else {
                checked = true;
            }

            mRadioButton.setChecked(checked);

            mPickAddressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e(TAG,">>>mPickAddressLayout");
                    mRadioButton.setChecked(true);
                    // Clears every stored position before marking the tapped one, so at most one
                    // entry is true; mRadioButton was just checked, so the value stored is true.
                    for (String state: states.keySet()) {
                        states.put(state,false);
                    }
                    states.put(String.valueOf(getPosition()),mRadioButton.isChecked());

                    if (listener != null) {
                        listener.onRadioClick(getPosition());
                    }
                }
            });

            //默认地址
            if (address.getIsdefault() == 1) {
                mDefaultAddress.setVisibility(View.VISIBLE);
                mDefaultAddress.setText("默认地址");
            } else {
                mDefaultAddress.setVisibility(View.GONE);
            }


    }
}
