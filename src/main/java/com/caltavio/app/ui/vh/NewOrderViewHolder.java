/*
 * Binds one row of an order list, where rows come in three item view types: a header, a product
 * and a footer. The header shows a status label for the order type. Product rows show a good's
 * image, name, spec, price and quantity. The footer shows the goods count and final amount, and
 * only those action buttons that fit the order type. Taps on those buttons pass the whole order to
 * the OnClickListener.
 */
package com.caltavio.app.ui.vh;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.model.Good;
import com.caltavio.app.model.NewOrderItem;
import com.caltavio.app.model.Order;
import com.caltavio.app.ui.MyOrdersFragment;
import com.caltavio.app.ui.base.ViewHolder;
import com.caltavio.app.util.ViewUtils;

public class NewOrderViewHolder extends ViewHolder {
	@ViewById(R.id.o_status)
	private TextView o_status;
	@ViewById(R.id.pname)
	private TextView pname;
	@ViewById(R.id.market_price)
	private TextView market_price;
	@ViewById(R.id.final_amount)
	private TextView final_amount;
	@ViewById(R.id.specname)
	private TextView specname;
	@ViewById(R.id.thumb)
	private ImageView thumb;
	@ViewById(R.id.pnumber)
	private TextView pnumber;
	@ViewById(R.id.goods_number)
	private TextView goods_number;
	@ViewById(R.id.pay_now)
	private Button pay_now;
	@ViewById(R.id.cancel_order)
	private Button cancel_order;
	@ViewById(R.id.evaluate_now)
	private Button evaluate_now;
	@ViewById(R.id.see_logistics)
	private Button see_logistics;
	@ViewById(R.id.cancelled)
	private TextView cancelled;
	@ViewById(R.id.share_now)
	private Button share_now;
	
	/**
	 * Actions a footer row can offer; each callback receives the order of that footer.
	 */
	public interface OnClickListener {
		void onClickCancelOrder(Order order);
		void onClickPayNow(Order order);
		void onClickEvaluateNow(Order order);
		void onClickSeeLogistics(Order order);
		void onClickShareNow(Order order);
	}
	
	public NewOrderViewHolder(View itemView) {
		super(itemView);
	}
	
	/**
	 * The view type decides which of item's fields are read: the header and footer use the order
	 * type and order, and product rows use only the good.
	 */
	public void bind(NewOrderItem item ,OnClickListener listener) {
		switch (getItemViewType()) {
		case MyOrdersFragment.VIEW_TYPE_HEADER:
			bindHeader(item.getOrderType(),item.getOrder());
			break;
		case MyOrdersFragment.VIEW_TYPE_PRODUCT:
			bindProduct(item.getGood());
			break;
		case MyOrdersFragment.VIEW_TYPE_FOOTER:
			bindFooter(item.getOrderType(),item.getOrder(),listener);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 根据订单类型加载头部信息
	 * @param orderType
	 * @param data
	 */
	private void bindHeader(int orderType,Order data) {
		// An order type with no case here leaves o_status showing the text from the row this
		// holder last bound.
		switch (orderType) {
		case MyOrdersFragment.ORDERS_TYPE_TO_PAY:			
			o_status.setText("待付款");
			break;
		case MyOrdersFragment.ORDERS_TYPE_TO_RECEIVE:
			o_status.setText("待收货");
			break;
		case MyOrdersFragment.ORDERS_TYPE_CANCELLED:
			o_status.setText("已取消");
			break;
		case MyOrdersFragment.ORDERS_TYPE_DONE:
			o_status.setText("已完成");
			break;
		case MyOrdersFragment.ORDERS_TYPE_WAIT_EVALUATE:
			o_status.setText("待评价");
			break;

		default:
			break;
		}
	}
	
	/**
	 * 加载商品信息
	 * @param data
	 */
	private void bindProduct(Good data) {
		ViewUtils.setImageUrl("",thumb);
		ViewUtils.setImageUrl(data.getThumburl(), thumb);
		pname.setText(data.getPname());
		specname.setText(data.getSpecname());
		// The price is shown in its String.valueOf form followed by 元, and the quantity gets an X
		// prefix, so 3 shows as X3.
		market_price.setText(String.valueOf(data.getPrice())+"元");
		pnumber.setText("X"+String.valueOf(data.getPnumber()));
	}
	
	/**
	 * 根据订单状态加载底部信息
	 * @param orderType
	 * @param data
	 * @param listener
	 */
	private void bindFooter(int orderType,final Order data,final OnClickListener listener) {
		int goodsNumber = 0;
		// A null goods list counts as zero goods.
		if(data.getGoodslist() != null ){
			goodsNumber = data.getGoodslist().size();
		}
		
		goods_number.setText("共"+goodsNumber+"件");
		final_amount.setText(String.valueOf(data.getFinal_amount())+"元");
		
		// All six action views are hidden first because the holder may have shown another order
		// type before. The switch then shows only the views for this type by passing false, and an
		// unknown type leaves them all hidden.
		ViewUtils.setGone(cancel_order, true);
		ViewUtils.setGone(pay_now, true);
		ViewUtils.setGone(evaluate_now, true);
		ViewUtils.setGone(see_logistics, true);
		ViewUtils.setGone(cancelled, true);
		ViewUtils.setGone(share_now, true);
		
		switch (orderType) {
		case MyOrdersFragment.ORDERS_TYPE_TO_PAY:	
			//待付款显示 去付款 取消订单
			ViewUtils.setGone(cancel_order, false);
			ViewUtils.setGone(pay_now, false);
			break;
		case MyOrdersFragment.ORDERS_TYPE_TO_RECEIVE:
			//待收货显示 查看物流 马上分享
			ViewUtils.setGone(see_logistics, false);
			ViewUtils.setGone(share_now, false);
			break;
		case MyOrdersFragment.ORDERS_TYPE_CANCELLED:
			//已取消 显示已取消
			ViewUtils.setGone(cancelled, false);
			break;
		case MyOrdersFragment.ORDERS_TYPE_DONE:
			//已完成 显示马上分享
			ViewUtils.setGone(share_now, false);
			break;
		case MyOrdersFragment.ORDERS_TYPE_WAIT_EVALUATE:
			//待评价 显示立即评价
			ViewUtils.setGone(evaluate_now, false);
			break;

		default:
			break;
		}
		// Handlers are set on all five buttons whatever their visibility. With a null listener,
		// the buttons keep the handlers from the last bind that had one.
		if(listener != null){
			cancel_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClickCancelOrder(data);
				}
			});
			pay_now.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClickPayNow(data);
					
				}
			});
			evaluate_now.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClickEvaluateNow(data);
					
				}
			});
			see_logistics.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClickSeeLogistics(data);
				}
			});
			share_now.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClickShareNow(data);
				}
			});
		}
		
	}
}
