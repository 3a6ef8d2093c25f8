package com.caltavio.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.caltavio.app.R;
import com.caltavio.app.event.AddressChangeEvent;
import com.caltavio.app.event.PickAddressEvent;
import com.caltavio.app.logic.AddressLogic;
import com.caltavio.app.model.Address;
import com.caltavio.app.model.Result;
import com.caltavio.app.ui.base.ListActivity;
import com.caltavio.app.ui.base.PullToRefreshMode;
import com.caltavio.app.ui.vh.PickAddressViewHolder;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.SuperToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择收货地址
 * Lists the user's addresses with the one passed in "pick_address" checked. Tapping a row posts
 * PickAddressEvent with that address and closes the screen. "Add" opens EditAddressActivity; the
 * AddressChangeEvent it posts reloads the list.
 */
@SuppressWarnings("serial")
public class PickAddressActivity extends ListActivity<PickAddressViewHolder, Address, Void, Result<ArrayList<Address>>>
        implements PickAddressViewHolder.onRadionClickListener {

    public static final String TAG = PickAddressActivity.class.getSimpleName();

    private Address mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_address);
        EventBus.getDefault().register(this);

        mAddress = Address.parseObject(getIntent().getStringExtra("pick_address"));
        setMode(PullToRefreshMode.PULL_FROM_START);
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pick_address, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            addAddress();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addAddress() {
        // EditAddressActivity reads its extras, so the new-address case is sent with one too.
        ActivityUtils.startActivity(this, EditAddressActivity.class, new HashMap<String, Object>() {{
            put("add_address", true);
        }});
    }

    @Override
    public PickAddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_pick_address_list_item, parent, false);
        return new PickAddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PickAddressViewHolder holder, int position) {
        Address address = getItem(position);
        holder.bind(address, this);
        // The address the order has now is shown checked.
        RadioButton radio = (RadioButton) holder.itemView.findViewById(R.id.pick_address);
        radio.setChecked(mAddress != null && mAddress.getAdr_id() == address.getAdr_id());
    }

    @Override
    public Result<ArrayList<Address>> loadInBackground() throws Exception {
        return AddressLogic.getAddressList();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Address>> data) {
        if (data != null) {
            if (data.isSuccess()) {
                getData().clear();
                getData().addAll(data.getBody());
                // Told before onRefreshComplete, which may make the list lay itself out.
                notifyDataSetChanged();
            } else {
                SuperToastUtils.showShort(data.getMsg());
            }
        }
        onRefreshComplete();
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        // The empty view's button adds the first address.
        Button addAddress = (Button) findViewById(R.id.add_address);
        if (addAddress != null) {
            addAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addAddress();
                }
            });
        }
    }

    @Override
    public void onRadioClick(int position) {
        mAddress = getItem(position);
        EventBus.getDefault().post(new PickAddressEvent(mAddress));
        finish();
    }

    public void onEvent(AddressChangeEvent event) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        }, 300);
    }
}
