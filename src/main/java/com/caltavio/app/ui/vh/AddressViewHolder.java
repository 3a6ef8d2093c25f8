/*
 * Fills an address row with the full address, consignee, mobile number and a default-address
 * marker. bind looks up the province, city and district records by the ids stored on the address
 * and joins their names with the street address. A null address leaves the row untouched.
 */
package com.caltavio.app.ui.vh;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.model.Address;
import com.caltavio.app.model.HgsRegion;
import com.caltavio.app.ui.base.ViewHolder;

public class AddressViewHolder extends ViewHolder {

    public static final String TAG = AddressViewHolder.class.getSimpleName();

    @ViewById(R.id.address)
    private TextView mAddress;

    @ViewById(R.id.consignee)
    private TextView mConsignee;

    @ViewById(R.id.default_address)
    private TextView mDefaultAddress;

    @ViewById(R.id.mobile)
    private TextView mMobile;

    public AddressViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Address address) {
        if (address != null) {
            Log.e(TAG, ">>>" + address.toJSONString());
            // Each lookup turns a stored region id into a region record. If any of the three is
            // not found, the address text is not set and keeps whatever it held before.
            HgsRegion province = HgsRegion.getRegionById(address.getProvince());
            HgsRegion city = HgsRegion.getRegionById(address.getCity());
            HgsRegion district = HgsRegion.getRegionById(address.getDistrict());
            if (province != null && city != null && district != null) {
                String provinceName = province.getRegion_name();
                String cityName = city.getRegion_name();
                String districtName = district.getRegion_name();
                // Example: province "A", city "B", district "C" and street "1 Road" give "A B C"
                // on the first line and "1 Road" on the second.
                mAddress.setText(provinceName + " " + cityName + " " + districtName + "\n" + address.getAddress());
            }
            mConsignee.setText(address.getConsignee());
            mMobile.setText(address.getMobile());
            // Only the value 1 shows the fixed default label; any other value hides it.
            if (address.getIsdefault() == 1) {
                mDefaultAddress.setVisibility(View.VISIBLE);
                mDefaultAddress.setText("默认地址");
            } else {
                mDefaultAddress.setVisibility(View.GONE);
            }
        }
    }
}
