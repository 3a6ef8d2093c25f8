/*
 * A city picker screen. It loads level-2 regions in the background and shows them in a grid with
 * sticky headers: one location entry, a fixed list of hot cities, then all cities grouped by
 * pinyin initial. A location client fills in the location entry when a fix arrives. Typing in the
 * search box swaps in a second adapter that holds the matching cities, and clearing the box swaps
 * the first one back. mFilter is the shared mode flag, where empty means browse mode and anything
 * else means search mode; the activity and both adapters branch on it. Picking a city with a
 * positive region id stores it as the current city, posts a CityChangedEvent and closes the
 * screen.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.util.Log;
import cn.blankapp.widget.ListAdapter;

import com.activeandroid.query.Select;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.caltavio.app.R;
import com.caltavio.app.event.CityChangedEvent;
import com.caltavio.app.logic.RegionLogic;
import com.caltavio.app.model.City;
import com.caltavio.app.model.HgsRegion;
import com.caltavio.app.ui.base.LoaderActivity;
import com.caltavio.app.ui.vh.CityViewHolder;
import com.caltavio.app.ui.widget.OnClearTextListener;
import com.caltavio.app.ui.widget.SideBar;
import com.caltavio.app.util.CharacterParser;
import com.caltavio.app.util.PinyinComparator;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.TextUtils;
import com.caltavio.app.util.UnicodeGBK2Alpha;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The loader takes no input and yields the level-2 cities. The activity also serves as the
 * location listener, the grid click listener and the search box watcher.
 */
public class SelectCityActivity extends LoaderActivity<Void, ArrayList<City>> implements BDLocationListener, AdapterView.OnItemClickListener, TextWatcher {

    /**
     * Row view types. Only the row whose city is the same object as mLocationCity uses
     * VIEW_TYPE_CURRENT.
     */
    public static final int VIEW_TYPE_CURRENT = 0;
    public static final int VIEW_TYPE_NORMAL = 1;

    private static final String TAG = SelectCityActivity.class.getSimpleName();

    @ViewById(R.id.toolbar)
    private Toolbar mToolbar;

    @ViewById(R.id.list)
    private StickyGridHeadersGridView mListView;

    /**
     * Last fix received, or null before any; isNeedPositioning reads it.
     */
    private BDLocation mBdLocation;
    private LocationClient mLocationClient;
    /**
     * The single location entry, mutated in place by each fix so its row changes with a notify and
     * no reload. getItemViewType matches it by reference, so it must not be replaced with a new
     * object.
     */
    private City mLocationCity;
    /**
     * mCityAdapter backs browse mode and mSearchCityAdapter backs search mode; afterTextChanged
     * and filterData decide which one the grid shows.
     */
    private SelectCityAdapter mCityAdapter = new SelectCityAdapter();
    private SelectCityAdapter mSearchCityAdapter = new SelectCityAdapter();
    /**
     * Filled by loadInBackground; getCountForHeader also reads these sizes as the item counts of
     * the three browse headers.
     */
    private List<City> mCityCurrent = new ArrayList<>();
    private List<City> mCityHot = new ArrayList<>();
    private List<City> mCityAll = new ArrayList<>();
    /**
     * The sorted A–Z city groups. The sidebar lookup indexes into this list, not into the adapter
     * data, which also has the location and hot rows in front.
     */
    private List<CityGroup> cityGroups = new ArrayList<>();
    /**
     * Rebuilt from mCityAll on every search change.
     */
    private List<CityGroup> searchCityGroups = new ArrayList<>();
    @ViewById(R.id.dialog)
    private TextView mDialog;
    @ViewById(R.id.sidrbar)
    private SideBar mSideBar;
    private PinyinComparator pinyinComparator;
    /**
     * Empty means browse mode; otherwise it holds the current search text.
     */
    private String mFilter = "";
    private CharacterParser characterParser = CharacterParser.getInstance();
    @ViewById(R.id.search)
    private EditText mSearchEdit;

    private OnClearTextListener onClearTextListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        setSupportActionBar(mToolbar);

        mSearchEdit.addTextChangedListener(this);
        onClearTextListener = new OnClearTextListener(mSearchEdit);
        mSearchEdit.setOnTouchListener(onClearTextListener);

        mLocationCity = new City();
        mLocationCity.setName(getString(R.string.positioning));

        mListView.setOnItemClickListener(this);

        // Gives the sidebar the overlay TextView from the layout.
        mSideBar.setTextView(mDialog);

        //设置右侧触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String letter) {
                //该字母首次出现的位置
                int position = mCityAdapter.getPositionForSection(letter.charAt(0));
                // With -1, meaning no city under that letter, the grid does not move.
                if (position != -1) {
                    // Adds the 12 rows in front of the A–Z groups (1 location row plus 11 hot
                    // rows) to turn a cityGroups index into a grid position. For example, the
                    // first B city at index 3 scrolls to position 15.
                    mListView.setSelection(position + 12);
                }

            }
        });

        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(this);
        // Battery-saving mode without GPS, gcj02 coordinates, and address details requested so
        // that getCity can supply a name in onReceiveLocation.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式
        option.setOpenGps(false);//是否打开GPS
        option.setCoorType("gcj02");//设置坐标类型为gcj02
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        mLocationClient.setLocOption(option);
        // Starts the background load. Its result reads mLocationCity, which already holds the
        // "positioning" label.
        restartLoader();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLocationClient != null) {
            // Location requests run only while the screen is in the foreground and stop on pause.
            mLocationClient.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(this);
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation != null) {
            double latitude = bdLocation.getLatitude();
            double longitude = bdLocation.getLongitude();
            mBdLocation = bdLocation;
            // A coordinate equal to Double.MIN_VALUE counts as a failed fix. Region id -1 then
            // makes OnCitySelect refuse the entry.
            if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE) {
                mLocationCity.setRegion_id(-1);
                mLocationCity.setLatitude(latitude);
                mLocationCity.setLongitude(longitude);
                mLocationCity.setName(getString(R.string.positioning_failure));
            } else {
                String cityName = bdLocation.getCity();
                // An empty city name leaves the entry as it was, still showing the positioning
                // label.
                if (!TextUtils.isEmpty(cityName)) {
                    // Maps the reported city name to a stored region. With no match the entry
                    // shows failure, gets region id -1 and gets wid 0.
                    HgsRegion hgsRegion = RegionLogic.findRegionByName(cityName);
                    if (hgsRegion != null) {
                        mLocationCity.setRegion_id(hgsRegion.getRegion_id());
                        mLocationCity.setName(hgsRegion.getRegion_name());
                        mLocationCity.setWid(hgsRegion.getWid());
                    } else {
                        mLocationCity.setRegion_id(-1);
                        mLocationCity.setName(getString(R.string.positioning_failure));
                        mLocationCity.setWid(0);
                    }
                }

            }
            // Stops after the first fix; OnRestartLocation starts the client again.
            mLocationClient.stop();
            mCityAdapter.notifyDataSetChanged();
            // The refresh is also posted to the UI thread, so the grid updates there as well.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCityAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public ArrayList<City> loadInBackground() throws Exception {
        // The location entry is added by reference, so later fixes change this same list item.
        mCityCurrent.clear();
        mCityCurrent.add(mLocationCity);

        mCityHot.clear();
        // Fixed region ids, 11 in all; their count is what the +12 sidebar offset assumes.
        mCityHot.add(new City(HgsRegion.getRegionById(4035)));
        mCityHot.add(new City(HgsRegion.getRegionById(6633)));
        mCityHot.add(new City(HgsRegion.getRegionById(4377)));
        mCityHot.add(new City(HgsRegion.getRegionById(4378)));
        mCityHot.add(new City(HgsRegion.getRegionById(6864)));
        mCityHot.add(new City(HgsRegion.getRegionById(5333)));
        mCityHot.add(new City(HgsRegion.getRegionById(6516)));
        mCityHot.add(new City(HgsRegion.getRegionById(7328)));
        mCityHot.add(new City(HgsRegion.getRegionById(5663)));
        mCityHot.add(new City(HgsRegion.getRegionById(7221)));
        mCityHot.add(new City(HgsRegion.getRegionById(6653)));


        ArrayList<City> cities = new ArrayList<>();
        // Only regions with level 2 become selectable cities.
        List<HgsRegion> hgsRegionList = new Select().from(HgsRegion.class).and("level = ?", Integer.valueOf(2)).execute();

        for (HgsRegion hgsRegion : hgsRegionList) {
            cities.add(new City(hgsRegion));
        }
        mCityAll.clear();
        mCityAll.addAll(cities);
        // onLoadComplete reads mCityAll rather than this return value.
        return cities;
    }

    @Override
    public void onLoadComplete(ArrayList<City> data) {
        // Rebuilds the browse data in the fixed order location, hot, all. The header counts and
        // the sidebar offset both depend on this order.
        mCityAdapter.getData().clear();

        if (mCityCurrent.size() > 0) {
            for (int i = 0; i < mCityCurrent.size(); i++) {
                mCityAdapter.getData().add(new CityGroup(mCityCurrent.get(i), "Current"));
            }
        }
        if (mCityHot.size() > 0) {
            for (int i = 0; i < mCityHot.size(); i++) {
                mCityAdapter.getData().add(new CityGroup(mCityHot.get(i), "Hot"));
            }
        }
        if (mCityAll.size() > 0) {
            characterParser = CharacterParser.getInstance();
            for (int i = 0; i < mCityAll.size(); i++) {
                String pinyin;
                // The parser's pinyin is used for each name, except that five names get a fixed
                // spelling.
                pinyin = characterParser.getSelling(mCityAll.get(i).getName());
                if (mCityAll.get(i).getName().equals("重庆")) {
                    pinyin = "chongqing";
                } else if (mCityAll.get(i).getName().equals("衢州")) {
                    pinyin = "quzhou";
                } else if (mCityAll.get(i).getName().equals("儋州")) {
                    pinyin = "danzhou";
                } else if (mCityAll.get(i).getName().equals("漯河")) {
                    pinyin = "luohe";
                } else if (mCityAll.get(i).getName().equals("濮阳")) {
                    pinyin = "puyang";
                }
                // The uppercase first letter of the pinyin becomes the group key; anything outside
                // A–Z goes under "#".
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    cityGroups.add(new CityGroup(mCityAll.get(i), sortString.toUpperCase()));
                } else {
                    cityGroups.add(new CityGroup(mCityAll.get(i), "#"));
                }
            }
            pinyinComparator = new PinyinComparator();
            // Sorts by group letter with PinyinComparator before the groups are appended after the
            // hot rows.
            Collections.sort(cityGroups, pinyinComparator);
            mCityAdapter.getData().addAll(cityGroups);
        }
        mListView.setAdapter(mCityAdapter);
    }

    /**
     * Read from whichever adapter the current mode shows; onItemClick depends on this to resolve a
     * position.
     */
    public int getItemCount() {
        return mFilter.equals("") ? mCityAdapter.getItemCount() : mSearchCityAdapter.getItemCount();
    }

    public CityGroup getItem(int position) {
        return mFilter.equals("") ? mCityAdapter.getItem(position) : mSearchCityAdapter.getItem(position);
    }

    /**
     * Always checks the browse adapter, even in search mode.
     */
    public boolean isEmpty() {
        return mCityAdapter.isEmpty();
    }

    /**
     * True until a fix with valid coordinates has been received.
     */
    public boolean isNeedPositioning() {
        return mBdLocation == null || mBdLocation.getLatitude() == Double.MIN_VALUE || mBdLocation.getLongitude() == Double.MIN_VALUE;
    }

    private class SelectCityAdapter extends ListAdapter<CityViewHolder, CityGroup> implements StickyGridHeadersBaseAdapter, CityViewHolder.OnCitySelectListener {

        @Override
        public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_select_city_list_item, parent, false);

            return new CityViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(CityViewHolder holder, int position) {
            // In browse mode, row 0 uses bindFirst and every other row also gets the row before
            // it. In search mode the row is passed as its own predecessor.
            if (this.getItemCount() > 0) {
                CityGroup data = this.getItem(position);
                if (mFilter.equals("")) {
                    if (position == 0) {
                        holder.bindFirst(data, this);
                    } else {
                        holder.bind(data, this.getItem(position - 1), this);
                    }
                } else {
                    holder.bind(data, this.getItem(position), this);
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public int getCountForHeader(int header) {
            // In browse mode, header 0 counts the location list (1), header 1 the hot list (11),
            // and header 2 or beyond all cities. Search mode has one header sized to the results.
            return mFilter.equals("") ? header == 0 ? mCityCurrent.size() : header == 1 ? mCityHot.size() : header == 2 ? mCityAll.size() : mCityAll.size() : mSearchCityAdapter.getData().size();
        }

        @Override
        public int getNumHeaders() {
            // Three headers when browsing, one when searching.
            return mFilter.equals("") ? 3 : 1;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent; the header views are reused through convertView.
                convertView = LayoutInflater.from(SelectCityActivity.this).inflate(R.layout.activity_select_city_list_item_group, null);
            }

            if (convertView != null) {
                TextView groupName = (TextView) convertView.findViewById(R.id.group_name);
                if (groupName != null) {
                    if (mFilter.equals("")) {
                        switch (position) {
                            case 0:
                                groupName.setText(R.string.city_group_current);
                                break;
                            case 1:
                                groupName.setText(R.string.city_group_hot);
                                break;
                            case 2:
                                groupName.setText(R.string.city_group_all);
                                break;
                        }
                    } else {
                        groupName.setText(R.string.city_group_all);
                    }
                }
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // VIEW_TYPE_CURRENT only in browse mode with data present, and only for the
            // mLocationCity object itself.
            return mFilter.equals("") ? this.getData().size() > 0 && this.getItem(position).getCity() == mLocationCity  ? VIEW_TYPE_CURRENT : VIEW_TYPE_NORMAL : VIEW_TYPE_NORMAL;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Compares the uppercased first character of each A–Z group's letter with the section
         * character. Returns the index within cityGroups, or -1.
         */
        public int getPositionForSection(int section) {
            int i;
            for (i = 0; i < cityGroups.size(); i++) {

                String sortStr = cityGroups.get(i).getFirstLetter();

                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Returns the char code of the first letter of the row's group, taken from the full
         * adapter data. The location and hot rows therefore give 'C' and 'H'.
         */
        public int getSectionForPosition(int position) {

            return this.getData().get(position).getFirstLetter().charAt(0);
        }

        private String getAlpha(String str) {
            // Uppercases the first character after trimming, and falls back to "#" outside A–Z.
            String sortStr = str.trim().substring(0, 1).toUpperCase();

            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            } else {
                return "#";
            }
        }

        @Override
        public void OnCitySelect(CityGroup cityGroup) {
            // Only cities with a positive region id are accepted, so a location entry marked -1
            // after a failure is refused with a toast.
            if (cityGroup != null && cityGroup.getCity() != null && cityGroup.getCity().getRegion_id() > 0) {
                // Stores the choice, posts the change so subscribers can react, then closes the
                // screen.
                City.setCurrentCity(cityGroup.getCity());
                Log.e(TAG, cityGroup.getCity().toJSONString());
                EventBus.getDefault().post(new CityChangedEvent(cityGroup.getCity()));
                finish();
            } else {
                SuperToastUtils.showFailure("不能选择该城市！");
            }
        }

        @Override
        public void OnRestartLocation() {
            // Restores the "positioning" label, redraws the grid and asks the client for a new
            // fix.
            mLocationCity.setName(getString(R.string.positioning));
            mCityAdapter.notifyDataSetChanged();
            mLocationClient.start();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Resolves the position through the activity's getItem, so it uses the search results
        // while a filter is active.
        SuperToastUtils.showShort(getItem(position).getCity().getName());
    }

    /**
     * Pairs a city with its group key. In browse mode the key is "Current", "Hot", a letter A–Z or
     * "#"; search results always use "#".
     */
    public class CityGroup {
        public CityGroup(City city, String firstLetter) {
            this.city = city;
            this.firstLetter = firstLetter;
        }

        public City getCity() {
            return city;
        }

        public void setCity(City city) {
            this.city = city;
        }

        private City city;
        private String firstLetter;

        public String getFirstLetter() {
            return firstLetter;
        }

        public void setFirstLetter(String firstLetter) {
            this.firstLetter = firstLetter;
        }
    }

    /**
     * This rebuilds the search results from the full list on each text change; before a load has
     * filled the full list it finds nothing.
     */
    private void filterData(String filterStr) {
        mSearchCityAdapter.getData().clear();

        searchCityGroups.clear();
        for (int i = 0; i < mCityAll.size(); i++) {
            String pinyin;
            pinyin = characterParser.getSelling(mCityAll.get(i).getName());
            if (mCityAll.get(i).getName().equals("重庆")) {
                pinyin = "chongqing";
            } else if (mCityAll.get(i).getName().equals("衢州")) {
                pinyin = "quzhou";
            } else if (mCityAll.get(i).getName().equals("儋州")) {
                pinyin = "danzhou";
            } else if (mCityAll.get(i).getName().equals("漯河")) {
                pinyin = "luohe";
            } else if (mCityAll.get(i).getName().equals("濮阳")) {
                pinyin = "puyang";
            }

            String shortname;
            // Name initials come from UnicodeGBK2Alpha, except that eight names have fixed
            // initials.
            shortname = UnicodeGBK2Alpha.getSimpleCharsOfString(mCityAll.get(i).getName());
            if (mCityAll.get(i).getName().equals("厦门")) {
                shortname = "xm";
            } else if (mCityAll.get(i).getName().equals("重庆")) {
                shortname = "cq";
            } else if (mCityAll.get(i).getName().equals("佛山")) {
                shortname = "fs";
            } else if (mCityAll.get(i).getName().equals("长沙")) {
                shortname = "cs";
            } else if (mCityAll.get(i).getName().equals("长春")) {
                shortname = "cc";
            } else if (mCityAll.get(i).getName().equals("长治")) {
                shortname = "cz";
            } else if (mCityAll.get(i).getName().equals("宿迁")) {
                shortname = "sq";
            } else if (mCityAll.get(i).getName().equals("宿州")) {
                shortname = "sz";
            }
            // A city matches if its pinyin starts with the lowercased filter, its name contains
            // it, or its initials contain it. For example, "Chong" matches 重庆 through "chongqing",
            // and "cs" matches 长沙 through its fixed initials.
            if (pinyin.startsWith(filterStr.toLowerCase()) || mCityAll.get(i).getName().indexOf(filterStr.toLowerCase()) != -1 || shortname.contains(filterStr.toLowerCase())) {
                searchCityGroups.add(new CityGroup(mCityAll.get(i), "#"));
            }
        }

        mSearchCityAdapter.getData().addAll(searchCityGroups);
        // Attaches the search adapter on every change, so the grid always shows the latest result
        // list.
        mListView.setAdapter(mSearchCityAdapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Passes each change on to the clear-text helper that is also attached as the box's touch
        // listener.
        onClearTextListener.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text returns to browse mode and shows the sidebar again; any other text hides it,
        // since the sidebar offsets only fit the browse layout.
        if (s.toString().equals("")) {
            //没有输入字符
            mListView.setAdapter(mCityAdapter);
            mFilter = "";
            if (mSideBar.getVisibility() == View.GONE) {
                mSideBar.setVisibility(View.VISIBLE);
            }
        } else {
            // mFilter is set before filterData runs so the adapter callbacks already see search
            // mode when the new adapter is attached.
            mFilter = s.toString();
            filterData(s.toString());
            if (mSideBar.getVisibility() == View.VISIBLE) {
                mSideBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        // The toolbar's home button behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
