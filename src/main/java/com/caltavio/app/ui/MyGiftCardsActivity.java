/*
 * Lists the gift cards returned by GiftCardLogic.getMyGiftCardList in a pull-to-refresh list, with
 * a menu action that opens AddGiftCardActivity. When the activity is started with the int extra
 * pick_giftcard set to 1, tapping a card posts a SelectGiftCardEvent carrying it on the default
 * EventBus and closes the screen. Without that value, taps do nothing. An AddGiftCardEvent
 * received while the activity is registered puts the list back into its refreshing state, and each
 * completed load rewires the buy_now button to a search.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.caltavio.app.R;
import com.caltavio.app.event.AddGiftCardEvent;
import com.caltavio.app.event.SelectGiftCardEvent;
import com.caltavio.app.logic.GiftCardLogic;
import com.caltavio.app.model.GiftCard;
import com.caltavio.app.ui.base.ListActivity;
import com.caltavio.app.ui.base.PullToRefreshMode;
import com.caltavio.app.ui.vh.GiftCardViewHolder;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.SuperToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class MyGiftCardsActivity extends ListActivity<GiftCardViewHolder, GiftCard, Void, com.caltavio.app.model.Result<ArrayList<GiftCard>>> {

    /**
     * Read once in onCreate; only the value 1 turns on pick mode, and any other value, including
     * the default 0, leaves taps inert.
     */
    private int isPickGiftCard = 0; //是否是选择礼品卡

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays registered until onDestroy, so AddGiftCardEvent posts reach onEvent for the whole
        // life of the screen.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_my_gift_cards);

        isPickGiftCard = getIntent().getIntExtra("pick_giftcard",0);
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
        getMenuInflater().inflate(R.menu.menu_my_gift_cards, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        if (item.getItemId() == R.id.action_add) {
            ActivityUtils.startActivity(this, AddGiftCardActivity.class);
            consumed = true;
        }

        // Menu items other than the add action fall through to the base class.
        return consumed || super.onOptionsItemSelected(item);
    }

    @Override
    public GiftCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_gift_cards_list_item, parent, false);
        return new GiftCardViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(GiftCardViewHolder holder, int position) {
        GiftCard giftCard = getItem(position);
        holder.bind(this, giftCard);
    }

    @Override
    public com.caltavio.app.model.Result<ArrayList<GiftCard>> loadInBackground() throws Exception {
        return GiftCardLogic.getMyGiftCardList();
    }

    @Override
    public void onLoadComplete(com.caltavio.app.model.Result<ArrayList<GiftCard>> data) {
        // On success a refresh replaces the list and a load-more appends to it; on failure the
        // result's message is shown as a toast and the current list is kept.
        if (data.isSuccess()) {
            if (!isLoadMore()) {
                getData().clear();
            }

            getData().addAll(data.getBody());
        } else {
            SuperToastUtils.showShort(data.getMsg());
        }

        // Called on both paths, so the overridden onRefreshComplete below runs after every load.
        onRefreshComplete();
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();

        // The button is looked up after each completed load and given a new listener each time;
        // when the current layout has no such view, nothing is attached.
        Button buyNow = (Button) findViewById(R.id.buy_now);

        if (buyNow != null) {
            buyNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens SearchActivity with a fixed keyword extra.
                    ActivityUtils.startActivity(MyGiftCardsActivity.this, SearchActivity.class, new HashMap<String, Object>() {{
                        put("keyword", "礼品卡");
                    }});
                }
            });
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        GiftCard giftCard=getData().get(position);

        // Outside pick mode a tap has no effect.
        if(isPickGiftCard==1){
            EventBus.getDefault().post(new SelectGiftCardEvent(giftCard));
            finish();
        }

    }

    public void onEvent(AddGiftCardEvent event) {
        // The Handler is created on the thread that delivers the event and runs
        // setRefreshing(true) 300 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        }, 300);
    }
}
