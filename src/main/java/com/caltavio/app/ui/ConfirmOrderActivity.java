/*
 * Runs the order confirmation screen: it shows the products passed in as JSON, the delivery
 * address, coupons, gift cards and credit points, and submits the order. Each change to a
 * selection goes through updateOrder, which restarts the base list's loader. That calls
 * loadInBackground, which asks OrderLogic to recalculate the price, and then onLoadComplete, which
 * refreshes the totals and checks that the address can be served and the stock is enough. The
 * selection state lives in mBonus, giftCardParams, redeemed and address. resetPostData copies it
 * into the shared mOrderDetail before both a recalculation and a submit. Coupon, gift card, credit
 * and stock lookups run in AsyncTasks or callbacks that feed back into updateOrder. EventBus
 * registration in onCreate is undone in onDestroy.
 */
package com.caltavio.app.ui;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.util.Keyboard;
import cn.blankapp.util.Log;

import com.alibaba.fastjson.JSON;
import com.caltavio.app.R;
import com.caltavio.app.event.AddressChangeEvent;
import com.caltavio.app.event.PickAddressEvent;
import com.caltavio.app.event.UpdateShoppingCartEvent;
import com.caltavio.app.logic.AddressLogic;
import com.caltavio.app.logic.BonusLogic;
import com.caltavio.app.logic.CreditLogic;
import com.caltavio.app.logic.GiftCardLogic;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.logic.OrderLogic;
import com.caltavio.app.model.Address;
import com.caltavio.app.model.ApiError;
import com.caltavio.app.model.Bonus;
import com.caltavio.app.model.GiftCard;
import com.caltavio.app.model.GiftCardParam;
import com.caltavio.app.model.Good;
import com.caltavio.app.model.HgsRegion;
import com.caltavio.app.model.Order;
import com.caltavio.app.model.OrderDetail;
import com.caltavio.app.model.Product;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.Stock;
import com.caltavio.app.model.UpdateOrder;
import com.caltavio.app.model.UpdateOrderOutput;
import com.caltavio.app.model.UpdateShoppingCartList;
import com.caltavio.app.model.User;
import com.caltavio.app.model.view.ProductItem;
import com.caltavio.app.ui.base.ListActivity;
import com.caltavio.app.ui.base.PullToRefreshMode;
import com.caltavio.app.ui.vh.CouponInformationViewHolder;
import com.caltavio.app.ui.vh.GiftCardInformationViewHolder;
import com.caltavio.app.ui.vh.ShoppingCartViewHolder;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.DialogUtils;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.TextUtils;
import com.caltavio.app.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * The activity is its own listener for clicks, the credit checkbox, coupon and gift card picks,
 * and the bonus, gift card, address and order-submit callbacks. The last generic argument is the
 * type that loadInBackground returns and onLoadComplete receives.
 */
public class ConfirmOrderActivity extends ListActivity<ShoppingCartViewHolder, ProductItem, Integer, Result<UpdateOrder>>
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        OrderLogic.SubmitOrderCallback,
        CompoundButton.OnCheckedChangeListener,
        CouponInformationViewHolder.OnCouponInformationListener,
        GiftCardInformationViewHolder.GiftCardPickListener,
        BonusLogic.ActivateBonusCallback,
        GiftCardLogic.ActivateGiftCardCallback,
        AddressLogic.GetAddressCallback {

    public static final String TAG = ConfirmOrderActivity.class.getSimpleName();
    /**
     * Passed as a string to ConfirmOrderCouponTask, which parses it back to an int as the first
     * argument of BonusLogic.getBonusList.
     */
    public static final int REQ_TYPE = 3;
    public static final int RESULT_CODE = 1;
    /**
     * The three row view types must stay within 0..2, because getViewTypeCount reports 3 and
     * getItemViewType returns only these values.
     */
    public static final int VIEW_TYPE_PRODUCT = 0;
    public static final int VIEW_TYPE_ACTIVITY = 1;//全场赠送、满额立减的赠品
    public static final int VIEW_TYPE_ACTIVITY_ON_PRODUCT = 2;//单品优惠券的单品赠送

    @ViewById(R.id.confirm_order_layout)
    private LinearLayout confirm_order_layout;
    @ViewById(R.id.scrollview)
    private ScrollView mScrollView;

    /**
     * When checked, this shows the point-exchange panel. onLoadComplete unchecks and disables it
     * while a coupon with a non-zero pid is selected.
     */
    @ViewById(R.id.use_credit)
    private CheckBox mUseCredit;
    @ViewById(R.id.mobile)
    private TextView mMobile;
    @ViewById(R.id.address)
    private TextView mAddress;
    @ViewById(R.id.blank_order)
    private LinearLayout mBlankOrder;
    @ViewById(R.id.invoice)
    private EditText mInvoice;
    @ViewById(R.id.remark)
    private EditText mRemark;
    /**
     * Shows the final amount, while mSumCash shows the order amount. Both are first filled from
     * the intent data and then replaced by each server calculation.
     */
    @ViewById(R.id.sum)
    private TextView mSum;
    @ViewById(R.id.money)
    private TextView mSumCash;
    @ViewById(R.id.submit)
    private Button mSubmit;
    @ViewById(R.id.show_address)
    private LinearLayout mShowAddress;
    @ViewById(R.id.show_order_blank)
    private LinearLayout mShowOrderBlank;
    /**
     * These three fields show, in order, the coupon discount, the gift card amount and the credit
     * amount from the last UpdateOrderOutput.
     */
    @ViewById(R.id.favorable_coupon)
    private TextView mFavorableCoupon;
    @ViewById(R.id.favorable_cart)
    private TextView mFavorableCart;
    @ViewById(R.id.favorable_credit)
    private TextView mFavorableCredit;
    //优惠券部分
    @ViewById(R.id.coupon_message)
    private TextView mCouponMessage;
    @ViewById(R.id.coupon_clause_button)
    private ImageView mCouponButton;
    @ViewById(R.id.coupon_clause)
    private LinearLayout mCouponClause;
    @ViewById(R.id.exchange_coupon_content)
    private EditText mExchangeCouponContent;
    @ViewById(R.id.exchange_coupon)
    private Button mExchangeCoupon;
    @ViewById(R.id.coupon_list)
    private ListView mCouponList;
    @ViewById(R.id.shipping_fee)
    private TextView mShippingFee;
    //礼品卡部分
    @ViewById(R.id.show_exchange_credit)
    private LinearLayout mShowExchangeCredit;//显示积分兑换
    @ViewById(R.id.exchange_giftcard_content)
    private EditText mExchangeCardContent;
    @ViewById(R.id.exchange_giftcard)
    private Button mExchangeGiftcard;//兑换礼品卡
    @ViewById(R.id.giftcard_clause_button)
    private ImageView mGiftButton;
    @ViewById(R.id.giftcard_clause)
    private LinearLayout mGiftCardClause;
    @ViewById(R.id.use_giftcard)
    private LinearLayout mUseGiftCard;//选择礼品卡
    @ViewById(R.id.unuse_card)
    private LinearLayout mUnuseCard;//不使用礼品卡
    @ViewById(R.id.giftcard_list)
    private ListView mGiftCardList;
    //积分展示
    @ViewById(R.id.my_credit)
    private TextView mCredit;
    @ViewById(R.id.max_point)
    private TextView mMaxPoint;
    @ViewById(R.id.credit_content)
    private EditText mCreditContent;
    @ViewById(R.id.exchange_credit)
    private Button mExchangeCredit;//积分兑换
    @ViewById(R.id.unuse_coupon)
    private LinearLayout mUnuseCoupon;
    @ViewById(R.id.use_coupon)
    private LinearLayout mUseCoupon;
    @ViewById(R.id.address_information)
    private LinearLayout mAddressInformation;
    @ViewById(R.id.address_null)//显示无地址时的布局
    private LinearLayout mAddressNull;
    @ViewById(R.id.consignee)
    private TextView mConsignee;
    @ViewById(R.id.receiver_name)
    private LinearLayout mReceiverName;
    @ViewById(R.id.giftcard_message)
    private TextView giftcard_message;

    private CouponAdapter couponAdapter;
    private GiftCardAdapter giftCardAdapter;
    /**
     * The selected coupon, or null for none. resetPostData sends its ubid, or 0 when it is null. A
     * non-zero pid on it blocks the use of credit points.
     */
    private Bonus mBonus;
    private GiftCard mGiftCard;
    /**
     * Set only by updateAddress when province, city and district all resolve to regions. While it
     * is null, submitting is refused and onLoadComplete skips the stock check.
     */
    private Address address;
    /**
     * Rebuilt on each stock check as a comma-separated list of display names whose stock is below
     * the requested quantity.
     */
    private StringBuilder shortStockNames;
    private String detail;
    private OrderDetail submitParam;
    /**
     * Parsed from the "confirm_order" extra. It supplies the product list, the amounts used for
     * coupon and credit limits, and the cart's chosen activities.
     */
    private UpdateShoppingCartList mOrderMessage;
    /**
     * The user's point balance, filled in by the GetCreditTask callback. It stays 0 if that call
     * fails or has not finished yet, so any exchange above 0 is rejected until then.
     */
    private int creditPoint = 0;
    /**
     * The points applied to this order. The exchange button and the checkbox set it, and each
     * server result overwrites it with the points the server accepted.
     */
    private int redeemed = 0;
    /**
     * A single request object reused for every recalculation and for the submit. resetPostData
     * overwrites its fields from the current selections each time.
     */
    private OrderDetail mOrderDetail = new OrderDetail();
    /**
     * The last price calculation from the server. GiftCardAdapter reads it to decide which cards
     * show as checked.
     */
    private UpdateOrderOutput updateOrderOutput;//购物车计算的结果
    /**
     * The gift cards the user picked, with their balances, kept at most once per gcid by
     * GiftCardPick. GiftCardAdapter also removes cards the server applied 0 to.
     */
    private ArrayList<GiftCardParam> giftCardParams = new ArrayList<>();//所有选中的礼品卡
    /**
     * Stays null when User.getCurrentUser gives none. In that case no uid or default address is
     * set, and the first calculation runs at once.
     */
    private User currentUser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_order);

        // Pull-to-refresh is off because the rows come only from the intent data, not from a
        // reload.
        setMode(PullToRefreshMode.DISABLED);

        currentUser = User.getCurrentUser();

        couponAdapter = new CouponAdapter();
        giftCardAdapter = new GiftCardAdapter();

        mUseCoupon.setOnClickListener(this);
        mShowOrderBlank.setOnClickListener(this);
        mShowAddress.setOnClickListener(this);
        mUnuseCoupon.setOnClickListener(this);
        getListView().setOnItemClickListener(this);
        mExchangeCredit.setOnClickListener(this);
        mUseCredit.setOnCheckedChangeListener(this);
        mUseGiftCard.setOnClickListener(this);
        mUnuseCard.setOnClickListener(this);
        mExchangeCoupon.setOnClickListener(this);
        mExchangeGiftcard.setOnClickListener(this);

        // The rest of onCreate dereferences mOrderMessage and its order info without null checks,
        // so the extra must be present and parse into a full object.
        mOrderMessage = UpdateShoppingCartList.parseObject(this.getIntent().getStringExtra("confirm_order"));

        if (mOrderMessage.getProduct_list().size() != 0) {
            // The base list's data is cleared before it is filled, so the rows are not doubled if
            // this runs on existing data.
            this.getData().clear();
            this.getData().addAll(ProductItem.parseArray(mOrderMessage));

            // The product list sits inside a scroll view, so its height is fixed to fit all rows,
            // once the list has been told of them. This is done only when there are products.
            notifyDataSetChanged();
            setListViewHeightBasedOnChildren(this.getListView());
        }

        // These initial totals come straight from the intent data, without the unit suffix that
        // onLoadComplete appends after the first server calculation.
        mSumCash.setText("" + mOrderMessage.getOrder_info().getOrder_amount());
        mSum.setText("" + mOrderMessage.getOrder_info().getFinal_amount());

        // Registering makes the two onEvent methods receive address pick and address change
        // events. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);

        // The first price calculation starts once the default address is in (onGetAddressSuccess),
        // right away for no user. Coupon and credit data load separately and trigger their own updates.
        new GetCreditTask().execute();

        //添加用户地址信息
        if (currentUser != null) {
            mOrderDetail.setUid(currentUser.getUid());

            mOrderDetail.setAddress_id(currentUser.getDefault_addr());

            int addr_id = currentUser.getDefault_addr();

            // The locally cached default address is shown at once. The server fetch on the next
            // line then replaces it through onGetAddressSuccess, which also starts the first
            // recalculation.
            updateAddress(Address.getAddressByAdrId(addr_id));

            AddressLogic.getAddress(addr_id, this);
        } else {
            updateOrder();
        }

        // Each of the three watchers enables its exchange button only while its field holds at
        // least one character, so an empty field cannot be submitted by the button.
        mCreditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mExchangeCredit.setEnabled(mCreditContent.getText().toString().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mExchangeCardContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mExchangeGiftcard.setEnabled(mExchangeCardContent.getText().toString().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mExchangeCouponContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mExchangeCoupon.setEnabled(mExchangeCouponContent.getText().toString().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                mScrollView.getWindowVisibleDisplayFrame(r);

            }
        });

        //增加检测优惠券状态的任务
        new ConfirmOrderCouponTask().execute(String.valueOf(REQ_TYPE), String.valueOf(mOrderMessage.getOrder_info().getFinal_amount()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from holding this finished activity and from delivering
        // address events to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Refuses to submit without a valid address. Otherwise it refreshes mOrderDetail from the
     * screen and sends the product list and detail to OrderLogic. The button stays disabled until
     * one of the three submit callbacks re-enables it, which blocks double submits.
     */
    public void onClickSubmitOrder(View view) {
        if (address == null) {
            SuperToastUtils.showShort("请选择收货地址！");
        } else {
            resetPostData();

            String product_list = exchangeToJSON(mOrderMessage.getProduct_list());

            showProgressDialog("正在提交订单");

            mSubmit.setEnabled(false);

            // Unlike the recalculation in loadInBackground, the submit sends only the pid/quantity
            // list and the order detail, without the cart's chosen activities.
            OrderLogic.submitOrderNoActivity(product_list, mOrderDetail.toJSONString(), this);//submit order
        }
    }

    @Override
    public void onLoadStart() {
        mSubmit.setText("加载中...");
        mSubmit.setEnabled(false);
    }

    @Override
    public Result<UpdateOrder> loadInBackground() throws Exception {
        resetPostData();

        String product_list = exchangeToJSON(mOrderMessage.getProduct_list());
        String cart_chosen_activity = JSON.toJSONString(mOrderMessage.getCart_chosen_activity());

        String order_detail = mOrderDetail.toJSONString();
        return OrderLogic.updateOrderDetail(product_list, cart_chosen_activity, 15, order_detail);//update order

    }

    /**
     * order detail post data
     */
    private void resetPostData() {
        if (currentUser != null) {
            mOrderDetail.setUid(currentUser.getUid());
        }
        if (address != null) {
            Log.json(address);
            mOrderDetail.setAddress_id(address.getAdr_id());
        }
        mOrderDetail.setPoints(redeemed);
        if (mBonus != null) {
            mOrderDetail.setBonus(mBonus.getUbid());
        } else {
            mOrderDetail.setBonus(0);
        }
        if (giftCardParams != null) {
            mOrderDetail.setGift_card(giftCardParams);
        }
        String invoice_title = mInvoice.getText().toString();
        mOrderDetail.setInvoice_title(invoice_title);
        mOrderDetail.setNeed_invoice(TextUtils.isEmpty(invoice_title) ? 0 : 1);
        mOrderDetail.setNeed_seperate_invoice(0);
        String postscript = mRemark.getText().toString();
        mOrderDetail.setPostscript(postscript);
    }

    @Override
    public void onLoadComplete(Result<UpdateOrder> result) {
        Log.d("UpdateOrder", JSON.toJSONString(result));
        if (result != null) {
            if (!result.isSuccess()) {
                SuperToastUtils.showFailure(result.getMsg());
                mSubmit.setText("提交订单");//恢复提交订单按钮
                return;
            } else if (result.getBody() != null) {
                Log.json(result.getBody().getOrder_detail());
                updateOrderOutput = result.getBody().getOrder_detail();
                Log.e(TAG, updateOrderOutput.toJSONString());

                //update view
                mSumCash.setText(updateOrderOutput.getOrder_amount() + "元");
                mSum.setText(updateOrderOutput.getFinal_amount() + "元");
                mFavorableCoupon.setText(updateOrderOutput.getBonus_disc() + "元");
                mShippingFee.setText(updateOrderOutput.getShipping_fee() + "元");
                mFavorableCart.setText(updateOrderOutput.getGiftcard_amount() + "元");
                mFavorableCredit.setText(updateOrderOutput.getCredit_amount() + "元");
                //更新当前已选积分抵现的积分
                redeemed = updateOrderOutput.getPoints();
                updateRedeemText();
                // Rebinding the gift card rows makes GiftCardAdapter compare them with this new
                // updateOrderOutput. That also drops cards the server applied 0 to from
                // giftCardParams.
                giftCardAdapter.notifyDataSetChanged();
                if (address == null) {
                    mSubmit.setText("提交订单");
                    SuperToastUtils.showError("没有收货地址!");
                    return;
                } else if (HgsRegion.getRegionById(address.getCity()).getWid() == 0) {//未覆盖城市
                    mSubmit.setText("提交订单");
                    // The confirm choice opens PickAddressActivity with the current address as
                    // JSON. Cancel only closes the dialog, and submit stays disabled from
                    // onLoadStart.
                    DialogUtils.showdialog(ConfirmOrderActivity.this, DialogUtils.ERROR_TYPE, "无法发货", "抱歉!您当前收货地址暂时无法发货.", "换地址", "知道了", true, new DialogUtils.dialogCallBack() {
                        @Override
                        public Void ConfirmClick() {
                            ActivityUtils.startActivity(ConfirmOrderActivity.this, PickAddressActivity.class, new HashMap<String, Object>() {
                                {
                                    put("pick_address", address.toJSONString());
                                }
                            });
                            return null;
                        }

                        @Override
                        public Void CancelClick() {
                            return null;
                        }
                    });
                    return;
                }
                //检查库存
                new AsyncTask<Void, Void, Result<ArrayList<Stock>>>() {

                    @Override
                    protected Result<ArrayList<Stock>> doInBackground(Void... params) {
                        StringBuilder pids = new StringBuilder();
                        for (int i = 0; i < mOrderMessage.getProduct_list().size(); i++) {
                            if (i > 0) {
                                pids.append(",");
                            }
                            pids.append(mOrderMessage.getProduct_list().get(i).getPid());
                        }
                        int wid = HgsRegion.getRegionById(address.getCity()).getWid();
                        String fields = "pid,display_name,keep_number";
                        return OrderLogic.productStockList(pids.toString(), wid, fields);
                    }

                    @Override
                    protected void onPostExecute(Result<ArrayList<Stock>> result) {
                        if (result != null) {
                            shortStockNames = new StringBuilder();
                            // Stock entries are matched to products by index, so this relies on
                            // the server returning them in the same order as the product list and
                            // on getCount() not exceeding it.
                            for (int i = 0; i < result.getCount(); i++) {
                                if (result.getBody().get(i).getKeep_number() < mOrderMessage.getProduct_list().get(i).getGoods_number()) {
                                    // A separator is added only once a name is already in the
                                    // builder. Shortages at rows 0 and 2, named A and C, give
                                    // "A,C".
                                    if (!shortStockNames.toString().equals("") && i > 0) {
                                        shortStockNames.append(",");
                                    }
                                    shortStockNames.append(result.getBody().get(i).getDisplay_name());
                                }
                            }
                            if (!shortStockNames.toString().equals("")) {
                                // Submit is disabled again here, after the re-enable below has
                                // already run. The dialog then offers a new address, or finishing
                                // this screen so the user can change the products.
                                mSubmit.setEnabled(false);
                                DialogUtils.showdialog(ConfirmOrderActivity.this, DialogUtils.CUSTOM_IMAGE_TYPE, "库存不足", "您购买的 " + shortStockNames.toString() + " 在当前的收货地址中库存不足!", "换地址", "换商品", true, R.drawable.icn_lack_stock, new DialogUtils.dialogCallBack() {
                                    @Override
                                    public Void ConfirmClick() {
                                        ActivityUtils.startActivity(ConfirmOrderActivity.this, PickAddressActivity.class, new HashMap<String, Object>() {
                                            {
                                                put("pick_address", address.toJSONString());
                                            }
                                        });
                                        return null;
                                    }

                                    @Override
                                    public Void CancelClick() {
                                        ConfirmOrderActivity.this.finish();
                                        return null;
                                    }
                                });
                            }
                        } else {
                            SuperToastUtils.showError("获取商品库存发生错误");
                            mSubmit.setText("提交订单");
                        }
                    }
                }.execute();
            }
        }

        // These lines run before the stock task finishes. So submit is enabled first and disabled
        // again later if a shortage is found. They also run when the result is null.
        mSubmit.setText("提交订单");
        mSubmit.setEnabled(true);
        // A coupon with a non-zero pid excludes credit: points are zeroed and the box is
        // unchecked. If the box was checked, that fires onCheckedChanged, which sets redeemed to 0
        // and recalculates once more. In that second pass the box is already unchecked, so it does
        // not repeat.
        if (mBonus != null && mBonus.getPid() != 0) {
            mOrderDetail.setPoints(0);
            mUseCredit.setChecked(false);
            mUseCredit.setEnabled(false);
            updateRedeemText();
        } else {
            mUseCredit.setEnabled(true);
        }
    }

    @Override
    public ShoppingCartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = null;
        Log.e("viewType", viewType + "");
        switch (viewType) {
            case VIEW_TYPE_PRODUCT:
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.activity_confirm_order_list_item, parent, false);
                break;
            case VIEW_TYPE_ACTIVITY:
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_home_shopping_cart_activity_item, parent, false);
                break;
            case VIEW_TYPE_ACTIVITY_ON_PRODUCT:
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.activity_confirm_order_list_item_giveaways, parent, false);
                break;
        }
        return new ShoppingCartViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ShoppingCartViewHolder holder, int position) {
        holder.bind(getData().get(position), null);
    }

    @Override
    public int getItemViewType(int position) {
        ProductItem pi = getItem(position);

        // 0 is VIEW_TYPE_PRODUCT, the fallback for every item type not matched below.
        int viewType = 0;

        // Activity items map to activity giveaways and activity-on-product items to giveaways on a
        // product. Every other type is shown as a plain product.
        switch (pi.getItemType()) {
            case ProductItem.ITEM_TYPE_ACTIVITY:
                viewType = VIEW_TYPE_ACTIVITY;
                break;
            case ProductItem.ITEM_TYPE_ACTIVITY_ON_PRODUCT:
                viewType = VIEW_TYPE_ACTIVITY_ON_PRODUCT;
                break;
        }

        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * according to child to set listview height
     *
     * @param listView listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // A ListView inside a ScrollView does not size itself to its rows, so each row is built
        // and measured with an unspecified spec and the heights are summed.
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, 3 rows of 80px with a 2px
        // divider give 240 + 2 × 2 = 244px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    public void onClick(View view) {
        // Toggles the coupon panel and its arrow, and clears any error left on the coupon code
        // field.
        if (view.getId() == R.id.use_coupon) {
            if (mCouponClause.getVisibility() == View.GONE) {
                mCouponClause.setVisibility(View.VISIBLE);
                mCouponButton.setBackgroundResource(R.drawable.icn_arrow_up);
            } else if (mCouponClause.getVisibility() == View.VISIBLE) {
                mCouponClause.setVisibility(View.GONE);
                mCouponButton.setBackgroundResource(R.drawable.icn_arrow_down);
            }

            mExchangeCouponContent.setError(null);
        } else if (view.getId() == R.id.use_giftcard) {
            if (mGiftCardClause.getVisibility() == View.GONE) {
                mGiftCardClause.setVisibility(View.VISIBLE);
                mGiftButton.setBackgroundResource(R.drawable.icn_arrow_up);
                new ConfirmOrderGiftCardTask().execute();
            } else if (mGiftCardClause.getVisibility() == View.VISIBLE) {
                mGiftCardClause.setVisibility(View.GONE);
                mGiftButton.setBackgroundResource(R.drawable.icn_arrow_down);
            }

            mExchangeCardContent.setError(null);

            updateOrder();

        } else if (view.getId() == R.id.show_order_blank) {
            if (mBlankOrder.getVisibility() == View.GONE) {
                mBlankOrder.setVisibility(View.VISIBLE);
            } else {
                mBlankOrder.setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.show_address) {
            // updateAddress makes this section visible only on the branch that also stores a
            // non-null address. So here the current address can be passed to the picker, and with
            // no address the user goes to create one.
            if (mAddressInformation.getVisibility() != View.GONE) {
                ActivityUtils.startActivity(this, PickAddressActivity.class, new HashMap<String, Object>() {
                    {
                        put("pick_address", address.toJSONString());
                    }
                });
            } else {
                ActivityUtils.startActivity(this, EditAddressActivity.class);
            }
        } else if (view.getId() == R.id.unuse_coupon) {
            // Clearing mBonus makes resetPostData send bonus 0 on the recalculation that follows.
            mCouponClause.setVisibility(View.GONE);
            mCouponMessage.setText(R.string.no_use_coupon);
            mCouponButton.setBackgroundResource(R.drawable.icn_arrow_down);

            mBonus = null;
            updateOrder();
        } else if (view.getId() == R.id.exchange_credit) {
            // Validates a point exchange: the input must be non-empty, fit in an int, be a
            // multiple of 100 and not exceed the loaded balance.
            if (TextUtils.isEmpty(mCreditContent.getText().toString())) {
                ViewUtils.setError(mCreditContent, "请输入兑换的积分数");
            } else {
                // The input is parsed as an int; a number too long for one is more than any balance.
                int inCreditPoint;
                try {
                    inCreditPoint = Integer.valueOf(mCreditContent.getText().toString());
                } catch (NumberFormatException e) {
                    ViewUtils.setError(mCreditContent, "超出积分限制");
                    return;
                }
                if (inCreditPoint % 100 != 0) {
                    ViewUtils.setError(mCreditContent, "积分必须为100的倍数");
                } else if (inCreditPoint > creditPoint) {
                    ViewUtils.setError(mCreditContent, "超出积分限制");
                } else {
                    // Caps points at half the final amount, with 100 points worth 1 unit. The
                    // amount is truncated before halving: a final amount of 35.6 gives 35 / 2 =
                    // 17, so an input of 2000 (20 > 17) becomes 1700.
                    if ((inCreditPoint / 100) > ((int) mOrderMessage.getOrder_info().getFinal_amount() / 2)) {
                        SuperToastUtils.showShort("已自动帮您兑换总订单金额50%的积分,剩余积分已返还");
                        inCreditPoint = (int) mOrderMessage.getOrder_info().getFinal_amount() / 2 * 100;//最多兑换50%
                    }
                    // redeemed is the value resetPostData sends. The setPoints call also updates
                    // the detail right away, and the field is cleared for the next entry.
                    redeemed = inCreditPoint;
                    updateRedeemText();
                    mCreditContent.setText("");
                    mOrderDetail.setPoints(inCreditPoint);
                    updateOrder();
                    Keyboard.hideSoftInput(this);
                }
            }
        } else if (view.getId() == R.id.unuse_card) {
            // Dropping all gift cards hides the panel, clears both the detail's list and
            // giftCardParams, and recalculates.
            ViewUtils.setGone(giftcard_message, false);
            mGiftCardClause.setVisibility(View.GONE);
            mGiftButton.setBackgroundResource(R.drawable.icn_arrow_down);

            mOrderDetail.setGift_card(null);
            giftCardParams.clear();
            updateOrder();
        } else if (view.getId() == R.id.exchange_coupon) {
            if (TextUtils.isEmpty(mExchangeCouponContent.getText().toString())) {
                ViewUtils.setError(mExchangeCouponContent, "请输入优惠券");
            } else {
                // On success, onActivateBonusSuccess reloads the coupon list, and that task
                // reselects the default coupon.
                BonusLogic.activateBonus(mExchangeCouponContent.getText().toString(), this);
            }
        } else if (view.getId() == R.id.exchange_giftcard) {
            if (TextUtils.isEmpty(mExchangeCardContent.getText().toString())) {
                ViewUtils.setError(mExchangeCardContent, "请输入礼品卡背后的激活码");
            } else {
                // On success, onActivateGiftCardSuccess reloads the card list so the new card
                // appears.
                GiftCardLogic.activateGiftCard(mExchangeCardContent.getText().toString(), this);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onSubmitOrderSuccess(Order order) {
        dismissProgressDialog();

        EventBus.getDefault().post(new UpdateShoppingCartEvent());

        mSubmit.setEnabled(true);

        Log.json(order);

        Calendar c = Calendar.getInstance();
        // Milliseconds are divided by 1000 to get epoch seconds, which fit an int.
        int time = (int) (c.getTimeInMillis() / 1000);
        order.setAdd_time(time);
        if (mOrderMessage != null && mOrderMessage.getProduct_list() != null) {
            if (mOrderMessage.getProduct_list().size() > 0) {
                Product product = mOrderMessage.getProduct_list().get(0);
                ArrayList<Good> goods = new ArrayList<>();
                Good good = new Good();
                good.setThumburl(product.getThumburl());
                goods.add(good);
                order.setGoodslist(goods);
            }
        }

        // An exact zero final amount, for example when coupons, gift cards and credit cover
        // everything, skips payment.
        if (order.getFinal_amount() == 0.00f) {
            ActivityUtils.startActivity(this, SuccessfulPaymentActivity.class, new HashMap<String, Object>() {
                {
                    put("order_success", order.toJSONString());
                }
            });
        } else {
            ActivityUtils.startActivity(this, OrderToPayActivity.class, new HashMap<String, Object>() {
                {
                    put("order_detail", order.toJSONString());
                    put("extra_from", "from_confirm_order");
                }
            });
        }

        finish();
    }

    @Override
    public void onSubmitOrderFailture(int errorCode, String errorMessage) {
        dismissProgressDialog();

        mSubmit.setEnabled(true);

        SuperToastUtils.showFailure(errorMessage);
    }

    @Override
    public void onSubmitOrderError(Exception error) {
        dismissProgressDialog();

        mSubmit.setEnabled(true);

        HandleErrorsLogic.def(this, error);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            mShowExchangeCredit.setVisibility(View.VISIBLE);
            mCreditContent.setFocusable(true);
            mMaxPoint.setText("此订单最多可兑换" + String.valueOf(mOrderMessage.getOrder_info().getMax_points()) + "积分");
        } else {
            mShowExchangeCredit.setVisibility(View.GONE);
            redeemed = 0;
        }
        updateRedeemText();
        updateOrder();
    }

    public void onEvent(PickAddressEvent event) {
        // Calls restartLoader directly rather than updateOrder, so the gift card hint is not
        // refreshed on this path.
        updateAddress(event.getAddress());
        restartLoader();
    }

    public void onEvent(AddressChangeEvent event) {

        // The changed address is fetched again, and its callback refreshes the display and
        // recalculates the order.
        AddressLogic.getAddress(event.getAddr_id(), this);
    }

    private void updateAddress(Address address) {
        // A null argument only switches the views to placeholders, and the stored address keeps
        // its previous value. A non-null address whose province, city or district does not resolve
        // is shown as no address, and the stored address becomes null.
        if (address == null) {
            mAddressInformation.setVisibility(View.GONE);
            mAddressNull.setVisibility(View.VISIBLE);

            mConsignee.setText(R.string.n_a);
            mMobile.setText(R.string.n_a);
            mAddress.setText(R.string.n_a);

        } else {
            mAddressInformation.setVisibility(View.VISIBLE);
            mAddressNull.setVisibility(View.GONE);

            mConsignee.setText(address.getConsignee());
            mMobile.setText(address.getMobile());

            HgsRegion province = HgsRegion.getRegionById(address.getProvince());
            HgsRegion city = HgsRegion.getRegionById(address.getCity());
            HgsRegion region = HgsRegion.getRegionById(address.getDistrict());
            if (province != null && city != null && region != null) {

                String provinceName = province.getRegion_name();
                String cityName = city.getRegion_name();
                String regionName = region.getRegion_name();
                detail = address.getAddress();

                // Gives, for example, "Province City District" on the first line and the street
                // detail on the second.
                mAddress.setText(provinceName + " " + cityName + " " + regionName + "\n" + detail);

                this.address = address;
            } else {//address信息可能有误
                this.address = null;
                mConsignee.setText(R.string.n_a);
                mMobile.setText(R.string.n_a);
                mAddress.setText(R.string.n_a);
                mAddressInformation.setVisibility(View.GONE);
                mAddressNull.setVisibility(View.VISIBLE);

                mConsignee.setText(R.string.n_a);
                mMobile.setText(R.string.n_a);
                mAddress.setText(R.string.n_a);
            }
        }
    }

    /**
     * Sends only pid and quantity per product, for example [{"pid":11,"goods_number":2}]. A
     * product whose put throws is logged and left out of the array.
     */
    public String exchangeToJSON(ArrayList<Product> products) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < products.size(); i++) {
            JSONObject item = new JSONObject();
            try {
                item.put("pid", products.get(i).getPid());
                item.put("goods_number", products.get(i).getGoods_number());
                jsonArray.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();//[{"goods_number":1,"pid":(pid)}]
    }

    @Override
    public void onCouponItemClick(Bonus bonus) {
        mCouponClause.setVisibility(View.GONE);
        mCouponButton.setBackgroundResource(R.drawable.icn_arrow_down);

        mCouponMessage.setText(bonus.getType_name());
        mBonus = bonus;
        mOrderDetail.setBonus(bonus.getUbid());
        Log.e(TAG, mOrderDetail.toJSONString());
        updateOrder();
    }

    @Override
    public void GiftCardPick(GiftCard giftCard, boolean isCheck) {
        // Walks backwards so removals do not shift unvisited indices. Removing any earlier entry
        // for this gcid keeps at most one per card, so picking card 7 twice leaves one entry.
        for (int i = giftCardParams.size() - 1; i >= 0; i--) {//移除之前的项,以免加的不是被选礼品卡
            if (giftCard.getGcid() == giftCardParams.get(i).getGcid()) {
                giftCardParams.remove(i);
            }
        }
        if (isCheck) {
            // The card's full balance is sent. The amount actually applied comes back in
            // updateOrderOutput, and GiftCardAdapter unchecks cards that got 0.
            giftCardParams.add(new GiftCardParam(giftCard.getGcid(), giftCard.getBalance()));
        }

        updateOrder();
    }

    @Override
    public void onActivateBonusSuccess() {
        mExchangeCouponContent.setText("");//清空兑换文本框
        // Reloads the coupons so the newly activated one is listed. That task also reselects the
        // highest qualifying coupon and recalculates.
        new ConfirmOrderCouponTask().execute(String.valueOf(REQ_TYPE), String.valueOf(mOrderMessage.getOrder_info().getOrder_amount()));
    }

    @Override
    public void onActivateBonusFailure(int errorCode, String errorMessage) {
        // The not-existing coupon code gets a friendlier fixed message. Any other failure shows
        // the server's message.
        if (errorCode == ApiError.BONUS_ID_NOT_EXIST.getCode()) {
            SuperToastUtils.showFailure("优惠券不存在哦，再仔细瞧瞧～！");
        } else {
            SuperToastUtils.showFailure(errorMessage);
        }
    }

    @Override
    public void onActivateBonusError(Exception error) {
        HandleErrorsLogic.def(this, error);
    }

    @Override
    public void onActivateGiftCardSuccess() {
        new ConfirmOrderGiftCardTask().execute();
    }

    @Override
    public void onActivateGiftCardFailure(int errorCode, String errorMessage) {
        if (errorCode == ApiError.GIFTCARD_ID_NOT_EXIST.getCode()) {
            SuperToastUtils.showFailure("礼品卡激活码不存在，注意拼写哦～！");
        } else {
            SuperToastUtils.showFailure(errorMessage);
        }
    }

    @Override
    public void onActivateGiftCardError(Exception error) {
        HandleErrorsLogic.def(this, error);
    }

    @Override
    public void onGetAddressSuccess(Address address) {
        updateAddress(address);
        updateOrder();
    }

    @Override
    public void onGetAddressFailure(int errorCode, String errorMessage) {
        SuperToastUtils.showFailure(errorMessage);
    }

    @Override
    public void onGetAddressError(Exception error) {
        HandleErrorsLogic.def(this, error);
    }

    /**
     * get credit point
     */
    private class GetCreditTask extends AsyncTask<Void, Void, Result<Integer>> {
        @Override
        protected Result<Integer> doInBackground(Void... voids) {
            CreditLogic.getMyCreditScore(new CreditLogic.MyCreditScoreCallback() {
                @Override
                public void onGetMyCreditScoreSuccess(Result<Integer> userResult) {
                    if (userResult != null && userResult.isSuccess()) {
                        try {
                            creditPoint = userResult.getBody().intValue();
                        } catch (ClassCastException e) {
                            creditPoint = 0;
                        }
                        updateRedeemText();
                    }
                }

                @Override
                public void onGetMyCreditScoreFailure(int errorCode, String errorMessage) {

                }

                @Override
                public void onGetMyCreditScoreError(Exception error) {

                }
            });
            return null;
        }
    }

    /**
     * Binds each Bonus row with the activity as listener, so a tap reaches onCouponItemClick.
     */
    private class CouponAdapter extends cn.blankapp.widget.ListAdapter<CouponInformationViewHolder, Bonus> {
        @Override
        public CouponInformationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            final View currentView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.activity_confirm_pick_coupon_list_item, viewGroup, false);
            return new CouponInformationViewHolder(currentView);
        }

        @Override
        public void onBindViewHolder(CouponInformationViewHolder couponInformationViewHolder, int i) {
            couponInformationViewHolder.bind(getData().get(i), ConfirmOrderActivity.this);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * confirm order get coupon list task
     */
    private class ConfirmOrderCouponTask extends AsyncTask<String, Void, Result<ArrayList<Bonus>>> {
        private RetrofitError error;

        @Override
        protected void onPreExecute() {
            error = null;
            mSubmit.setEnabled(false);
        }

        @Override
        protected Result<ArrayList<Bonus>> doInBackground(String... strings) {
            Result<ArrayList<Bonus>> bonusList = null;

            try {
                bonusList = BonusLogic.getBonusList(Integer.valueOf(strings[0]), strings[1]);            //bonusList includes bonus list
            } catch (RetrofitError error) {
                this.error = error;
            }

            return bonusList;
        }

        @Override
        protected void onPostExecute(Result<ArrayList<Bonus>> result) {
            if (result != null) {
                if (result.isSuccess()) {
                    ArrayList<Bonus> bonusList = result.getBody();
                    // An empty or missing list leaves the current mBonus and the coupon text as
                    // they are.
                    if (bonusList != null && bonusList.size() != 0) {

                        couponAdapter.getData().clear();
                        couponAdapter.getData().addAll(bonusList);
                        mCouponList.setAdapter(couponAdapter);
                        //按子项重设listview的高度
                        setListViewHeightBasedOnChildren(mCouponList);
                        //默认选中面额最大且满足最低金额的优惠券
                        mBonus = bonusList.get(0);
                        for (int i = 1; i < bonusList.size(); i++) {
                            if (bonusList.get(i).getType_money() > mBonus.getType_money()
                                    && mOrderMessage.getOrder_info().getFinal_amount() >= bonusList.get(i).getMin_goods_amount()) {
                                mBonus = bonusList.get(i);
                            }
                        }

                        mOrderDetail.setBonus(mBonus.getUbid());
                        mCouponMessage.setText(mBonus.getType_name());
                        updateOrder();
                    }
                } else {
                    SuperToastUtils.showFailure(result.getMsg());
                }
            } else if (error != null) {
                HandleErrorsLogic.def(ConfirmOrderActivity.this, error);
            }
            mSubmit.setEnabled(true);
        }
    }

    /**
     * Unchecked, it shows either the single-product coupon notice or the balance with its value.
     * 1250 points show as 12 units, because integer division truncates. Checked, it shows the
     * balance and redeemed / 100, for example 1700 as 17.
     */
    private void updateRedeemText() {
        if (!mUseCredit.isChecked()) {//未选择使用积分
            if (mBonus != null && (mBonus.getPid() != 0)) {
                mCredit.setText("抱歉!由于您使用了单品优惠券所以无法继续使用积分.");
            } else {
                mCredit.setText("可用积分" + creditPoint + ",可抵" + (creditPoint / 100) + "元");
            }
            mCredit.setTextColor(getResources().getColor(R.color.primaryGray));
        } else {
            mCredit.setText("可用积分" + creditPoint + ",已兑换" + redeemed / 100 + "元");
            mCredit.setTextColor(getResources().getColor(R.color.primaryGreen));
        }
    }

    private class GiftCardAdapter extends cn.blankapp.widget.ListAdapter<GiftCardInformationViewHolder, GiftCard> {

        @Override
        public GiftCardInformationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            final View currentView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.activity_confirm_pick_giftcard_list_item, viewGroup, false);
            return new GiftCardInformationViewHolder(currentView);
        }

        @Override
        public void onBindViewHolder(GiftCardInformationViewHolder holder, int i) {
            GiftCard giftCard = getData().get(i);

            boolean isChecked = false;
            if (updateOrderOutput != null) {
                // This local list, from the server result, shadows the activity's field. The
                // selection list is reached through ConfirmOrderActivity.this.
                ArrayList<GiftCardParam> giftCardParams = updateOrderOutput.getGift_card();
                for (int j = 0; j < giftCardParams.size(); j++) {
                    if (giftCardParams.get(j).getGcid() == giftCard.getGcid()) {
                        if (giftCardParams.get(j).getAmount() > 0) {
                            isChecked = true;
                        } else {//自动取消0元块
                            for (int k = ConfirmOrderActivity.this.giftCardParams.size() - 1; k >= 0; k--) {
                                GiftCardParam gcp = ConfirmOrderActivity.this.giftCardParams.get(k);
                                if (gcp.getGcid() == giftCardParams.get(j).getGcid()) {
                                    ConfirmOrderActivity.this.giftCardParams.remove(k);
                                }
                            }
                        }
                    }
                }
            }
            Log.json(giftCard);

            Log.e("选中" + isChecked);
            holder.bind(giftCard, isChecked, ConfirmOrderActivity.this);


        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    /**
     * Loads the user's gift cards into the panel, disabling submit until it finishes. Its string
     * parameters are not read.
     */
    private class ConfirmOrderGiftCardTask extends AsyncTask<String, Void, Result<ArrayList<GiftCard>>> {
        private RetrofitError error;

        @Override
        protected void onPreExecute() {
            mSubmit.setEnabled(false);
        }

        @Override
        protected Result<ArrayList<GiftCard>> doInBackground(String... strings) {
            Result<ArrayList<GiftCard>> myGiftCardList = null;

            try {
                myGiftCardList = GiftCardLogic.getMyGiftCardList();
            } catch (RetrofitError error) {
                this.error = error;
            }

            return myGiftCardList;
        }

        @Override
        protected void onPostExecute(Result<ArrayList<GiftCard>> result) {
            if (result != null) {
                if (result.isSuccess()) {
                    if (result.getBody() != null) {
                        giftCardAdapter.getData().clear();
                        giftCardAdapter.getData().addAll(result.getBody());
                        mGiftCardList.setAdapter(giftCardAdapter);
                        setListViewHeightBasedOnChildren(mGiftCardList);

                    }
                } else {
                    SuperToastUtils.showFailure(result.getMsg());
                }
            } else if (error != null) {
                HandleErrorsLogic.def(ConfirmOrderActivity.this, error);
            }

            mSubmit.setEnabled(true);
        }
    }

    /**
     * The single entry point for recalculation. It toggles the gift card hint by whether any card
     * is selected, then restarts the loader, which runs onLoadStart, loadInBackground and
     * onLoadComplete in turn.
     */
    private void updateOrder() {
        //礼品卡选中提示文案
        ViewUtils.setGone(giftcard_message, giftCardParams.size() > 0);
        restartLoader();
    }
}
