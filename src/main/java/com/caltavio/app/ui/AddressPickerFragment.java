/*
 * Shows a dialog of three cascading spinners for province, city and district, filled from
 * HgsRegion rows of levels 1, 2 and 3, where each lower list holds the rows whose parent is the
 * region id chosen above. On creation it loads all lists, then moves each spinner to the ids of
 * the Address given through setAddress, which therefore must be called before the dialog is
 * created. Picking a province or city reloads every list below it and resets those lists to their
 * first entry. The confirm button hands the three current choices to the host activity.
 */
package com.caltavio.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import cn.blankapp.widget.ListAdapter;

import com.activeandroid.query.Select;
import com.caltavio.app.R;
import com.caltavio.app.model.Address;
import com.caltavio.app.model.HgsRegion;
import com.caltavio.app.ui.vh.AddressSelectViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 选择城市
 */
public class AddressPickerFragment extends DialogFragment {

    public final static String TAG = AddressPickerFragment.class.getSimpleName();

    private Spinner mProvince;
    private Spinner mCity;
    private Spinner mRegion;

    /**
     * Current choices, kept in step by the reset methods and the spinner listeners and read by the
     * confirm button; regionHgs is null when the chosen city has no districts.
     */
    private HgsRegion cityRegion;
    private HgsRegion provinceRegion;
    private HgsRegion regionHgs;

    /**
     * Each adapter lives as long as the fragment; the reset methods clear and refill its data list
     * in place rather than swapping adapters.
     */
    private SelectCityAdapter provinceAdapter = new SelectCityAdapter();
    private SelectCityAdapter cityAdapter = new SelectCityAdapter();
    private SelectCityAdapter regionAdapter = new SelectCityAdapter();
    private Address mAddress;

    public void setAddress(Address address) {
        this.mAddress = address;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_address_picker_dialog, null);
        mProvince = (Spinner) view.findViewById(R.id.province);
        mCity = (Spinner) view.findViewById(R.id.city);
        mRegion = (Spinner) view.findViewById(R.id.region);
        mProvince.setAdapter(provinceAdapter);
        mCity.setAdapter(cityAdapter);
        mRegion.setAdapter(regionAdapter);
        // Fills all three lists from the first province down, so setDefaultSelection below has
        // rows to search.
        resetProvince();

        // When the address is missing or no row has its id, setDefaultSelection falls back to the
        // first entry of that list.
        int defaultProvince = 0;
        int defaultCity = 0;
        int defaultRegion = 0;
        if(mAddress != null){
            defaultProvince = mAddress.getProvince();
            defaultCity = mAddress.getCity();
            defaultRegion = mAddress.getDistrict();
        }

        // Order matters: each level is chosen before the list below is reloaded for it, because
        // resetCityList and resetRegionList replace the lower lists and pick their first entries.
        provinceRegion = setDefaultSelection(mProvince,provinceAdapter, defaultProvince);
        resetCityList(provinceRegion.getRegion_id());

        cityRegion = setDefaultSelection(mCity, cityAdapter, defaultCity);
        resetRegionList(cityRegion.getRegion_id());

        regionHgs = setDefaultSelection(mRegion,regionAdapter, defaultRegion);


        mProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new province reloads the cities, which in turn reloads the districts, so the
                // three choices stay consistent with one another.
                AddressPickerFragment.this.provinceRegion = provinceAdapter.getItem(position);
                resetCityList(AddressPickerFragment.this.provinceRegion.getRegion_id());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AddressPickerFragment.this.cityRegion = cityAdapter.getItem(position);
                resetRegionList(AddressPickerFragment.this.cityRegion.getRegion_id());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Districts are the last level, so picking one reloads nothing.
                AddressPickerFragment.this.regionHgs = regionAdapter.getItem(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        builder.setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The host activity must implement addressSureClickListener, or this cast
                        // throws ClassCastException.
                        addressSureClickListener listener = (addressSureClickListener) getActivity();
                        // The district passed here may be null when the chosen city has no
                        // districts.
                        listener.OnAddressClick(AddressPickerFragment.this.provinceRegion, AddressPickerFragment.this.cityRegion, AddressPickerFragment.this.regionHgs);
                    }
                })
                .setNegativeButton("取消", null);
        return builder.create();
    }

    /**
     * Loads every level 1 row, chooses the first and cascades into cities and districts; an empty
     * province table makes get(0) throw.
     */
    public void resetProvince() {
        List<HgsRegion> provinceHgsRegionList = new Select().from(HgsRegion.class).and("level = 1").execute();

        provinceAdapter.getData().clear();
        provinceAdapter.getData().addAll(provinceHgsRegionList);
        provinceAdapter.notifyDataSetChanged();

        provinceRegion = provinceHgsRegionList.get(0);

        resetCityList(provinceRegion.getRegion_id());
    }

    /**
     * Fills cities under the given province id and selects the first one, in the spinner too, as
     * equal row ids keep its old index; an empty result throws, unlike the district list.
     */
    public void resetCityList(int parent) {
        List<HgsRegion> cityHgsRegionList = new Select().from(HgsRegion.class).and("level = 2").and("parent = ?", parent).execute();

        cityAdapter.getData().clear();
        cityAdapter.getData().addAll(cityHgsRegionList);
        cityAdapter.notifyDataSetChanged();
        mCity.setSelection(0);
        cityRegion = cityHgsRegionList.get(0);
        resetRegionList(cityRegion.getRegion_id());
    }

    /**
     * Loads the level 3 rows under the given city id and chooses the first one, both in the field
     * and in the spinner.
     */
    public void resetRegionList(int parent){
        List<HgsRegion> regionHgsRegionList = new Select().from(HgsRegion.class).and("level = 3").and("parent = ?", parent).execute();

        regionAdapter.getData().clear();
        regionAdapter.getData().addAll(regionHgsRegionList);
        regionAdapter.notifyDataSetChanged();

        // An empty district list is reported to analytics instead of crashing, and no district is
        // chosen.
        try {
            regionHgs = regionHgsRegionList.get(0);
            mRegion.setSelection(0);
        } catch (Exception e) {
            regionHgs = null;
            MobclickAgent.reportError(getActivity(), e);
        }
    }

    /**
     * 设置默认选择值，并且返回被选择的值
     * (null for an empty list, such as the districts of a city without any)
     */
    private HgsRegion setDefaultSelection(Spinner spinner, SelectCityAdapter adapter,int region_id){
        HgsRegion hgsRegion = adapter.isEmpty() ? null : adapter.getItem(0);
        int selection = 0;
        // Linear search by region id; for example, rows with ids 11, 12 and 13 and region_id 12
        // give selection 1 and the second row.
        for (int i = 0; i < adapter.getData().size(); i++) {
            HgsRegion hr = adapter.getItem(i);
            if(hr != null && hr.getRegion_id() == region_id){
                selection = i;
                hgsRegion = hr;
                break;
            }
        }
        // Applied even when nothing matched, which moves the spinner back to index 0.
        spinner.setSelection(selection);
        return  hgsRegion;
    }

    /**
     * 选择城市列表的适配器
     */
    private class SelectCityAdapter extends ListAdapter<AddressSelectViewHolder, HgsRegion> {

        /**
         * Every row reports the same id 0, so the listeners rely on the position argument and
         * never on the id.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public AddressSelectViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_select_region_list_item, viewGroup, false);
            return new AddressSelectViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(AddressSelectViewHolder addressSelectViewHolder, int i) {
            // Binds the region at this position from the data list that the reset methods refill.
            HgsRegion data = getData().get(i);
            addressSelectViewHolder.bind(data);
        }
    }

    /**
     * Callback the host activity implements to receive the confirmed province, city and district;
     * the district may be null.
     */
    public interface addressSureClickListener{
        public void OnAddressClick(HgsRegion provinceHgsRegion, HgsRegion cityHgsRegion, HgsRegion regionHgsRegion);
    }



}
