/*
 * Shows the user's saved addresses in a pull-to-refresh list, loaded in the background by
 * AddressLogic.getAddressList, with the default address moved to the top. Tapping a row opens
 * EditAddressActivity with that address as JSON, and the menu item or add button opens it empty. A
 * long press asks for confirmation before deleting through AddressLogic.deleteAddress. Every
 * AddressChangeEvent, including the one this screen posts after a delete, triggers a delayed
 * refresh, so the activity registers on the EventBus in onCreate and unregisters in onDestroy.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.caltavio.app.R;
import com.caltavio.app.event.AddressChangeEvent;
import com.caltavio.app.logic.AddressLogic;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.model.Address;
import com.caltavio.app.model.Result;
import com.caltavio.app.ui.base.ListActivity;
import com.caltavio.app.ui.base.PullToRefreshMode;
import com.caltavio.app.ui.vh.AddressViewHolder;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.DialogUtils;
import com.caltavio.app.util.SuperToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressManagerActivity extends ListActivity<AddressViewHolder, Address, Void, Result<ArrayList<Address>>> implements AdapterView.OnItemLongClickListener, AddressLogic.DeleteAddressCallback{

	public static final String TAG = AddressManagerActivity.class.getSimpleName();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manager);
        // Registration has to happen before any delete so that onEvent receives the
        // AddressChangeEvent posted by onDeleteAddressSuccess.
        EventBus.getDefault().register(this);
        setMode(PullToRefreshMode.PULL_FROM_START);
        getListView().setOnItemLongClickListener(this);
        // Starts the first load immediately instead of waiting for a pull gesture.
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_address_manager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        if (id == R.id.action_add) {
            ActivityUtils.startActivity(this, EditAddressActivity.class);
            result = true;
        }else{
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

	@Override
	public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_address_manager_list_item, parent, false);
		return new AddressViewHolder(view);
	}

	@Override
	public void onBindViewHolder(AddressViewHolder holder, int position) {
		holder.bind(getData().get(position));
	}

	@Override
	public Result<ArrayList<Address>> loadInBackground() throws Exception {
		return AddressLogic.getAddressList();
	}

	/**
	 * Receives the background result. A null result leaves the list as it is, while an
	 * unsuccessful one clears the list and shows the server message.
	 */
	@Override
	public void onLoadComplete(Result<ArrayList<Address>> data) {
		if (data != null){
            if(data.isSuccess()){
                // A refresh drops the old rows first; a load-more appends to them.
                if (!isLoadMore())
                    getData().clear();
                if(data.getBody() != null){
                	
                	//把默认地址放到第一个
                	ArrayList<Address> arrayList = new ArrayList<Address>();
                	
                	// The first pass copies only the first address whose isdefault is 1, and the
                	// second appends every non-default one in server order. Example: [A,
                	// B(default), C] becomes [B, A, C].
                	int i;
                	for(i = 0; i < data.getBody().size(); i++){
                		Log.e(TAG, data.getBody().get(i).toJSONString());
                		if(data.getData().get(i).getIsdefault() == 1){
                			arrayList.add(data.getBody().get(i));
                			break;
                		}
                	}

                	for(i = 0; i < data.getBody().size(); i++){
                		if(data.getData().get(i).getIsdefault() != 1){
                			arrayList.add(data.getBody().get(i));
                		}
                	} 
                	getData().addAll(arrayList);
                	Log.e(TAG, ">>>>" + getData().size());
                }
            }else{
                getData().clear();
                SuperToastUtils.showShort(data.getMsg());
            }
        }
        onRefreshComplete();
	}
	
	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();
		// The add button is looked up after each refresh and is wired only if the current layout
		// contains it.
		Button addAddress = (Button)findViewById(R.id.add_address);
		if(addAddress != null)
			addAddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUtils.startActivity(AddressManagerActivity.this, EditAddressActivity.class);
			}
		});
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		final Address address = this.getData().get(position);
		// The address is passed as a JSON string under the address_detail key for the edit screen.
		ActivityUtils.startActivity(AddressManagerActivity.this, EditAddressActivity.class, new HashMap<String, Object>(){
			{
				put("address_detail", address.toJSONString());
			}
		});
	}
	
	public void onEvent(AddressChangeEvent addressChangeEvent){
		Log.e(TAG, ">>>AddressChangeEvent");
		// The refresh is requested 300 ms later through a Handler bound to the current thread's
		// looper.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				AddressManagerActivity.this.setRefreshing(true);
			}
		}, 300);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem can return null for a position with no address; the long press is then not
		// consumed.
		final Address address = getItem(position);
		if(address == null)
			return false;
		DialogUtils.showdialog(this, DialogUtils.CUSTOM_IMAGE_TYPE, "删除地址", "你确定要删除这个地址吗？", "确定", "取消", true, R.drawable.icn_infor_address_delete, new DialogUtils.dialogCallBack() {
			
			@Override
			public Void ConfirmClick() {
				// The progress dialog stays up until one of the three delete callbacks dismisses
				// it.
				AddressManagerActivity.this.showProgressDialog("正在删除地址...");
				AddressLogic.deleteAddress(String.valueOf(address.getAdr_id()), AddressManagerActivity.this);
				return null;
			}
			
			@Override
			public Void CancelClick() {
				return null;
			}
		});
		return true;
	}

	@Override
	public void onDeleteAddressSuccess() {
		AddressManagerActivity.this.dismissProgressDialog();
		SuperToastUtils.showSuccess("删除成功");
		// This event also reaches this activity's own onEvent, which reloads the list.
		EventBus.getDefault().post(new AddressChangeEvent());
	}

	@Override
	public void onDeleteAddressFailure(int errorCode, String errorMessage) {
		AddressManagerActivity.this.dismissProgressDialog();
		SuperToastUtils.showFailure(errorMessage);
	}

	@Override
	public void onDeleteAddressError(Exception error) {
		AddressManagerActivity.this.dismissProgressDialog();
		HandleErrorsLogic.def(AddressManagerActivity.this, error);
	}
}
