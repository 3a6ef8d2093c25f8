/*
 * Flattens a shopping-cart response into one ordered list of typed rows for a list view. Each
 * ProductItem holds an itemType code and the payload field its constructor sets, so a consumer
 * switches on getItemType() to know which getter holds data; cart-activity rows also carry a
 * product through setProduct. parseShoppingCartArray builds a sectioned list with title rows,
 * while parseArray builds a flat list without title or need-condition rows. Products are always
 * added, but activities and need conditions become rows only when getIs_active() equals 1.
 */
package com.caltavio.app.model.view;

import com.caltavio.app.model.CartActivity;
import com.caltavio.app.model.CartActivityOnProduct;
import com.caltavio.app.model.NeedCondition;
import com.caltavio.app.model.Product;
import com.caltavio.app.model.UpdateShoppingCartList;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作购物车返回的数据解析。普通商品属于product，如果商品参加了促销活动
 * 就属于cartactivityonproduct,cartactivity就是购物车促销活动下的商品
 */
public class ProductItem {

	/**
	 * Row type codes returned by getItemType; each constructor fixes one of them, and setItemType
	 * can change it without touching the payload fields.
	 */
	public static final int ITEM_TYPE_PRODUCT = 1;
	public static final int ITEM_TYPE_ACTIVITY = 2;
	public static final int ITEM_TYPE_ACTIVITY_ON_PRODUCT = 3;
	/**
	 * 需要凑单的条目
	 */
	public static final int ITEM_TYPE_NEED_CONDITION = 4;
	public static final int ITEM_TYPE_TITLE = 5;
	/**
	 * Defaults to a product row, though every constructor overwrites it.
	 */
	private int itemType = ITEM_TYPE_PRODUCT;

	/**
	 * The constructors set only the payload field that matches itemType and leave the others null;
	 * activity rows built by the parsers also get a product.
	 */
	private Product product;

	private CartActivity cartActivity;

	private CartActivityOnProduct cartActivityOnProduct;

	private NeedCondition needCondition;
	
	private String title;
	

	/**
	 * Builds up to three sections in fixed order: bought products, need-condition entries, then
	 * cart activities, each headed by a title row. Each product row is followed by that product's
	 * active per-product activities, and shoppingCart must not be null. Example: P1 with
	 * activities [active, inactive], P2 with none, and no other lists gives [title, P1, P1's
	 * active activity, P2].
	 */
	public static ArrayList<ProductItem> parseShoppingCartArray(UpdateShoppingCartList shoppingCart) {
		ArrayList<ProductItem> productItems = new ArrayList<ProductItem>();
        List<Product> products = shoppingCart.getProduct_list();
        //已选商品
        if (products != null && products.size() > 0) {
        	productItems.add(new ProductItem("已购商品"));
            for (int i = 0; i < products.size(); i++) {
            	Product product = products.get(i);
            	productItems.add(new ProductItem(product));
                ArrayList<CartActivityOnProduct> productActivities = product.getActivities();
            	if (productActivities != null && productActivities.size() > 0) {
            		for (int j = 0; j < productActivities.size(); j++){
            			CartActivityOnProduct cap = productActivities.get(j);
            			if(cap.getIs_active() == 1){
            				productItems.add(new ProductItem(cap));
            			}
            		}
            		
            	}
            }
        }
        ArrayList<NeedCondition> needConditions = shoppingCart.getNeedCondition();
        // The title row depends only on the list being non-empty, so it appears even when none of
        // the entries below it are active.
        if(needConditions != null && needConditions.size() > 0){
        	productItems.add(new ProductItem("快去凑单啦~~!"));
        	for(int i = 0; i < needConditions.size(); i++){
        		NeedCondition nc = needConditions.get(i);
        		if(nc.getIs_active() == 1){
        			productItems.add(new ProductItem(nc));
        		}
        	}
        }
        ArrayList<CartActivity> cartActivities = shoppingCart.getCart_activities();
        if (cartActivities != null && cartActivities.size() > 0) {
        	productItems.add(new ProductItem("给您的优惠"));
            for(int i = 0; i < cartActivities.size(); i++){
            	CartActivity ca = cartActivities.get(i);
            	if(ca.getIs_active() == 1){
            		// Only the first product of an active cart activity is attached to its row; an
            		// activity with no products still gets a row whose product is null.
            		ArrayList<Product> activityProducts = cartActivities.get(i).getProduct();
            		ProductItem item = new ProductItem(ca);
            		if (activityProducts != null && activityProducts.size() > 0) {
            			item.setProduct(activityProducts.get(0));
            		}
            		productItems.add(item);
            	}
            }
        }
        return productItems;
	}
	
	/**
	 * Walks the same data as parseShoppingCartArray, but each active cart activity expands into
	 * one row per product. Example: an active activity with products X and Y yields two rows
	 * sharing that CartActivity, one holding X and one holding Y, while an active activity with no
	 * products yields no row.
	 */
	public static ArrayList<ProductItem> parseArray(UpdateShoppingCartList shoppingCart) {
		ArrayList<ProductItem> productItems = new ArrayList<ProductItem>();
        List<Product> products = shoppingCart.getProduct_list();
        if (products != null && products.size() > 0) {
            for (int i = 0; i < products.size(); i++) {
            	Product product = products.get(i);
				productItems.add(new ProductItem(product));
                ArrayList<CartActivityOnProduct> productActivities = product.getActivities();
            	if (productActivities != null && productActivities.size() > 0) {
            		for (int j = 0; j < productActivities.size(); j++){
            			CartActivityOnProduct cap = productActivities.get(j);
            			if(cap.getIs_active() == 1){
            				productItems.add(new ProductItem(cap));
            			}
            		}
            		
            	}
            }
        }
        
        ArrayList<CartActivity> cartActivities = shoppingCart.getCart_activities();
        if (cartActivities != null && cartActivities.size() > 0) {
            for(int i = 0; i < cartActivities.size(); i++){
            	CartActivity ca = cartActivities.get(i);
            	if(ca.getIs_active() == 1){
            		ArrayList<Product> activityProducts = cartActivities.get(i).getProduct();
            		if (activityProducts != null && activityProducts.size() > 0) {
            			for(int j = 0; j < activityProducts.size(); j++){
            				ProductItem item = new ProductItem(ca);
            				item.setProduct(activityProducts.get(j));
            				productItems.add(item);
            			}
            		}
            	}
            }
        }
        return productItems;
	}

	/**
	 * Title rows carry only the heading text shown above a section.
	 */
	public ProductItem(String title){
		this.itemType = ITEM_TYPE_TITLE;
		this.title = title;
	}
	
	public ProductItem(NeedCondition needCondition){
		this.itemType = ITEM_TYPE_NEED_CONDITION;
		this.needCondition = needCondition;
	}
	
	public ProductItem(Product product) {
		this.itemType = ITEM_TYPE_PRODUCT;
		this.product = product;
	}
	
	public ProductItem(CartActivity cartActivity) {
		this.itemType = ITEM_TYPE_ACTIVITY;
		this.cartActivity = cartActivity;
	}
	
	public ProductItem(CartActivityOnProduct cartActivityOnProduct){
		this.itemType = ITEM_TYPE_ACTIVITY_ON_PRODUCT;
		this.cartActivityOnProduct = cartActivityOnProduct;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public CartActivity getCartActivity() {
		return cartActivity;
	}

	public void setCartActivity(CartActivity cartActivity) {
		this.cartActivity = cartActivity;
	}

	public CartActivityOnProduct getCartActivityOnProduct() {
		return cartActivityOnProduct;
	}

	public void setCartActivityOnProduct(CartActivityOnProduct cartActivityOnProduct) {
		this.cartActivityOnProduct = cartActivityOnProduct;
	}

	public NeedCondition getNeedCondition() {
		return needCondition;
	}

	public void setNeedCondition(NeedCondition needCondition) {
		this.needCondition = needCondition;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
