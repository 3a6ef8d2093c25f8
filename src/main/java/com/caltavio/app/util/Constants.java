/*
 * Holds app-wide constants: list and config sizes, sign-in and share credentials, activity request
 * codes, and the string keys and values used to pass extras between screens. All are static final
 * primitives or strings, so the compiler inlines them into the code that uses them, and changing
 * one needs that code rebuilt too.
 */
package com.caltavio.app.util;

public class Constants {
  public static final int CONFIG_LIMIT = 30;
	public static final int LIST_COUNT = 20;
	
	/**
	 * These identifiers are read as plain strings by the code that sets up sign-in and sharing;
	 * each must match the value registered for that service.
	 */
	public static final String QQ_APPID = "YOUR_QQ_APPID";
	public static final String QQ_APPKEY = "YOUR_QQ_APPKEY";
	public static final String WX_APPID = "YOUR_WX_APPID";
	public static final String WX_APPSECRET = "YOUR_WX_APPSECRET";
	public static final String SINA_CALLBACK_URL ="http://sns.whalecloud.com/sina2/callback";
	public static final String SERVER_WX = "hgs_2016";

	/**
	 * Tell apart where a login screen was opened from when its result comes back; they must differ
	 * from each other and from other request codes handled by the same activity, such as the 601
	 * to 603 range in ImagePicker.
	 */
	public static final int REQUEST_CODE_LOGIN_FROM_HOME = 1000;
	public static final int REQUEST_CODE_LOGIN_FROM_ME = 1001;

	//上传app key
	public static final String FIR_TOKEN = "YOUR_FIR_TOKEN";
	
  //额外信息key
	public static final String EXTRA_UMENG_SHARE = "com.umeng.share";
	/**
	 * These two keys use dotted values, unlike the underscore style of the keys that follow; only
	 * the exact string matters, on both the put and the get side.
	 */
	public static final String EXTRA_UMENG_LOGIN = "com.umeng.login";
	public static final String EXTRA_FROM = "extra_from";
	/**
	 * The extra stored under EXTRA_JPUSH_MESSAGE_FROM carries one of the two values just below,
	 * not a free string.
	 */
	public static final String EXTRA_JPUSH_MESSAGE = "extra_jpush_message";
	public static final String EXTRA_JPUSH_MESSAGE_FROM = "extra_jpush_message_from";
	public static final String JPUSH_MESSAGE_FROM_M = "from_m";
	public static final String JPUSH_MESSAGE_FROM_N = "from_n";
	public static final String EXTRA_TAG_ID = "extra_tag_id";
	public static final String EXTRA_TAG_NAME = "extra_tag_name";
	public static final String EXTRA_SHARE_IMAGE = "extra_share_image";
  public static final String EXTRA_SHARE_URL = "extra_share_url";
	public static final String EXTRA_SHARE_TYPE = "extra_share_type";
	public static final String EXTRA_SHARE_ACTIVITY_TYPE = "extra_share_activity_type";
	public static final String EXTRA_SHARE_EFFECTIVE = "extra_share_effective";
	public static final String EXTRA_SHARE_CONTENT = "extra_share_content";
	public static final String EXTRA_SHARE_OSN = "extra_share_osn";
	public static final String EXTRA_SHARE_TID = "extra_share_tid";
	public static final String EXTRA_ORDER_ID = "extra_order_id";
	public static final String EXTRA_URL = "extra_url";
	public static final String EXTRA_GOODS_ID = "extra_goods_id";
	public static final String EXTRA_GOODS_NUMBER = "extra_goods_number";
	public static final String EXTRA_FORGET_PASSWORD_MOBILE = "extra_forget_password_mobile";
	public static final String EXTRA_FORGET_PASSWORD_VERIFY = "extra_forget_password_verify";
	/**
	 * Key values need not carry the extra_ prefix, but each must be unique among the extras put on
	 * one Intent or Bundle, or one value overwrites another.
	 */
	public static final String EXTRA_CHANGE_PASSWORD_TYPE = "change_password_type";
	public static final String EXTRA_IS_SHOW_SHARE = "extra_is_show_share";
	public static final String EXTRA_PRODUCT = "extra_product";
	public static final String EXTRA_PRODUCT_ID = "extra_product_id";
	/**
	 * From here the values are bare words, so a new key must be checked against these to keep
	 * every value distinct.
	 */
	public static final String EXTRA_ORDER_DETAIL = "order_detail";
	public static final String EXTRA_CONFIRM_ORDER = "confirm_order";
	public static final String FROM_CONFIRM_ORDER = "from_confirm_order";
	public static final String EXTRA_SHIPPING = "shipping";
	public static final String EXTRA_CART = "cart";
	public static final String EXTRA_ADDADDRESS = "add_address";
	public static final String EXTRA_ADDRESSDETAIL = "address_detail";
	public static final String EXTRA_PICK_ADDRESS = "pick_address";
	public static final String EXTRA_ORDER_SUCCESS = "order_success";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_PICK_GIFTCARD = "pick_giftcard";
	public static final String EXTRA_PUBLISH_EVALUATE = "publish_evaluate";
}
