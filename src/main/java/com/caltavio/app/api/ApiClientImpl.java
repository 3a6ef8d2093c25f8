/*
 * Declares the app's remote HTTP API as one Retrofit interface: each method is a POST to a server
 * path, and its parameters become form fields or multipart parts. Callers get a working client
 * from a Retrofit RestAdapter and call these methods with values they have already gathered. Many
 * calls that act for a signed-in user send the same trailing group of uid, app_id, device_id,
 * token, ts, v and sign, which the caller must fill in. Public catalogue and config calls send
 * only app_id and device_id. Several paths are shared by two methods that differ only in which
 * optional fields they send.
 */
package com.caltavio.app.api;

import com.caltavio.app.model.AccountLog;
import com.caltavio.app.model.Address;
import com.caltavio.app.model.Ads;
import com.caltavio.app.model.Bonus;
import com.caltavio.app.model.CampaignsBody;
import com.caltavio.app.model.CenterStates;
import com.caltavio.app.model.Config;
import com.caltavio.app.model.GiftCard;
import com.caltavio.app.model.JifenUrl;
import com.caltavio.app.model.Keyword;
import com.caltavio.app.model.Notice;
import com.caltavio.app.model.Order;
import com.caltavio.app.model.OrderBody;
import com.caltavio.app.model.OrderSum;
import com.caltavio.app.model.Product;
import com.caltavio.app.model.ProductCommentResult;
import com.caltavio.app.model.RandomCoupon;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.ShareContent;
import com.caltavio.app.model.Stock;
import com.caltavio.app.model.Tag;
import com.caltavio.app.model.UpdateOrder;
import com.caltavio.app.model.UpdateShoppingCartList;
import com.caltavio.app.model.User;
import com.caltavio.app.model.UserToken;
import com.caltavio.app.model.WechatCharge;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

import rx.Observable;

public interface ApiClientImpl {
    // 积分接口
    @FormUrlEncoded
    @POST("/Jifen/makeurl")
    void jifenMakeUrl(@Field("appscore") int appScore,
                      @Field("appuser") int userId,
                      Callback<Result<JifenUrl>> cb);

    // Ping++
    @FormUrlEncoded
    @POST("/Order/pingGetCharge")
    void orderPingGetCharge(@Field("order_no") String orderNo,
                            @Field("payType") String payType,
                            @Field("useTestKey") int useTestKey,
                            @Field("app_id") String appId,
                            @Field("device_id") String deviceId,
                            @Field("token") String token,
                            @Field("ts") String ts,
                            @Field("v") String v,
                            @Field("sign") String sign,
                            Callback<Result<String>> cb);

    // 应用配置信息
    @FormUrlEncoded
    @POST("/AppConfig/getAppConfig")
    Result<ArrayList<Config>> getAppConfig(@Field("app_id") String appId,
                                           @Field("device_id") String deviceId);

    // 根据某一天偏好类型获取商品列表
    @FormUrlEncoded
    @POST("/Product/getUserPreferences")
    Result<ArrayList<Product>> getUserPreferences(@Field("page") int page,
                                                  @Field("region_id") int regionId,
                                                  @Field("limits") int limits,
                                                  @Field("app_id") String appId,
                                                  @Field("device_id") String deviceId);

    /**
     * Starts an Alipay payment for an existing order by its numeric oid and pay_id, and returns
     * the server's answer as a plain string in Result. Unlike the WeChat and other charge calls
     * nearby, it sends no app_id, device_id, token or signature, so the order id and payment id
     * are the only request data. The result goes to the callback, so the caller must deal with
     * failure there and never receives a return value.
     */
    @FormUrlEncoded
    @POST("/Order/getChargeAlipayApp")
    void orderAlipayGetCharge(@Field("oid") int oid,
                              @Field("pay_id") int pay_id,
                              Callback<Result<String>> cb);

    // 获取微信预支付信息
    @FormUrlEncoded
    @POST("/Order/getChargeWxpayApp")
    void orderWechatGetCharge(@Field("oid") int oid,
                              @Field("device_id") String deviceId,
                              @Field("ip") String ip,
                              Callback<Result<WechatCharge>> cb);

    // 提交订单
    @FormUrlEncoded
    @POST("/Order/UserSubmitOrder")
    void userSubmitOrder(@Field("product_list") String productList,
                         @Field("cart_chosen_activity") String cartChosenActivity,
                         @Field("wid") int wid,
                         @Field("order_detail") String orderDetail,
                         @Field("referer") int referer,
                         @Field("app_id") String appId,
                         @Field("device_id") String deviceId,
                         @Field("token") String token,
                         @Field("ts") String ts,
                         @Field("v") String v,
                         @Field("sign") String sign,
                         Callback<Result<Order>> cb);

    // 提交无活动订单
    @FormUrlEncoded
    @POST("/Order/UserSubmitOrder")
    void userSubmitOrderNoActivity(@Field("product_list") String productList,
                                   @Field("wid") int wid,
                                   @Field("order_detail") String orderDetail,
                                   @Field("referer") int referer,
                                   @Field("app_id") String appId,
                                   @Field("device_id") String deviceId,
                                   @Field("token") String token,
                                   @Field("ts") String ts,
                                   @Field("v") String v,
                                   @Field("sign") String sign,
                                   Callback<Result<Order>> cb);

    // 获取推荐商品列表
    @FormUrlEncoded
    @POST("/Product/getRecommend")
    Result<ArrayList<Product>> productGetRecommend(@Field("region_id") int regionId,
                                                   @Field("limits") int limits,
                                                   @Field("page") int page,
                                                   @Field("app_id") String appId,
                                                   @Field("device_id") String deviceId);

    // 更新商品购物车列表
    @FormUrlEncoded
    @POST("/Activities/updateCartStatus")
    Result<UpdateShoppingCartList> updateCartStatus(@Field("product_list") String productList,
                                                    @Field("cart_chosen_activity") String cartChosenActivity,
                                                    @Field("uid") int uid,
                                                    @Field("wid") int wid,
                                                    @Field("app_id") String appId,
                                                    @Field("device_id") String deviceId,
                                                    @Field("token") String token,
                                                    @Field("ts") String ts,
                                                    @Field("v") String v,
                                                    @Field("sign") String sign);

    // 更新商品（结算）列表
    @FormUrlEncoded
    @POST("/Order/updateOrderDetail")
    Result<UpdateOrder> updateOrderDetail(@Field("product_list") String productList,
                                          @Field("cart_chosen_activity") String cartChosenActivity,
                                          @Field("wid") int wid,
                                          @Field("order_detail") String orderDetail,
                                          @Field("app_id") String appId,
                                          @Field("device_id") String deviceId,
                                          @Field("token") String token,
                                          @Field("ts") String ts,
                                          @Field("v") String v,
                                          @Field("sign") String sign);


    // 添加关注
    @FormUrlEncoded
    @POST("/Users/UserAddIntrest")
    void usersUserAddIntrest(@Field("pid") int pid,
                             @Field("uid") int uid,
                             @Field("app_id") String appId,
                             @Field("device_id") String deviceId,
                             @Field("token") String token,
                             @Field("ts") String ts,
                             @Field("v") String v,
                             @Field("sign") String sign,
                             Callback<Result> cb);

    // 删除关注
    @FormUrlEncoded
    @POST("/Users/delUserIntrest")
    void usersDelUserIntrest(@Field("pid") int pid,
                             @Field("uid") int uid,
                             @Field("app_id") String appId,
                             @Field("device_id") String deviceId,
                             @Field("token") String token,
                             @Field("ts") String ts,
                             @Field("v") String v,
                             @Field("sign") String sign,
                             Callback<Result> cb);

    // 获取关注
    @FormUrlEncoded
    @POST("/Users/getUserIntrest")
    Result<ArrayList<Product>> usersGetUserInterest(@Field("uid") int uid,
                                                    @Field("region_id") int regionId,
                                                    @Field("app_id") String appId,
                                                    @Field("device_id") String deviceId,
                                                    @Field("token") String token,
                                                    @Field("ts") String ts,
                                                    @Field("v") String v,
                                                    @Field("sign") String sign);

    // 操作详情
    @FormUrlEncoded
    @POST("/Users/UserAddresslist")
    void usersUserAddress(@Field("uid") int uid,
                          @Field("adr_id") int adr_id,
                          @Field("app_id") String appId,
                          @Field("device_id") String deviceId,
                          @Field("token") String token,
                          @Field("ts") String ts,
                          @Field("v") String v,
                          @Field("sign") String sign,
                          Callback<Result<ArrayList<Address>>> cb);

    // 获取广告
    @FormUrlEncoded
    @POST("/MobAds/newAdList")
    Result<ArrayList<Ads>> mobAdsAdList(@Field("ret_type") int retType,
                                        @Field("app_id") String appId,
                                        @Field("device_id") String deviceId);


    // 同步登陆
    @FormUrlEncoded
    @POST("/Users/tpLogin")
    void tpLogin(@Field("nid") String nid,
                 @Field("nickname") String nickname,
                 @Field("avatar") String avatar,
                 @Field("sex") int sex,
                 @Field("access_token") String accessToken,
                 @Field("expire") int expire,
                 @Field("app_id") String appId,
                 @Field("device_id") String deviceId,
                 @Field("check") String check,
                 @Field("version") String version,
                 @Field("platform_source") String platformSource,
                 Callback<Result<UserToken>> cb);

    //更新 token
    @FormUrlEncoded
    @POST("/Users/updateToken")
    void usersUpdateToken(@Field("username") String username,
                          @Field("password") String password,
                          @Field("app_id") String appId,
                          @Field("device_id") String deviceId,
                          Callback<Result<UserToken>> cb);


    // 发送手机登录短信
    @FormUrlEncoded
    @POST("/Users/ClientAccessParMobile")
    void usersUserMobileLogin(@Field("mobile") String mobile,
                              @Field("app_id") String appId,
                              @Field("device_id") String deviceId,
                              @Field("platform_source") String platformSource,
                              Callback<Result> cb);

    // 根据区域和关键字搜索商品
    @FormUrlEncoded
    @POST("/Product/UserSearch")
    Result<ArrayList<Product>> usersearch(@Field("region_id") int regionId,
                     @Field("key_words") String keyWords,
                     @Field("ret_type") int retType,
                     @Field("app_id") String appId,
                     @Field("device_id") String deviceId);

    // 根据区域或者最近热度获取商品列表
    @FormUrlEncoded
    @POST("/Product/getStocklist")
    Result<ArrayList<Product>> productGetStockList(@Field("region_id") int regionId,
                                 @Field("limits") int limits,
                                 @Field("page") int page,
                                 @Field("sort") int sort,
                                 @Field("app_id") String appId,
                                 @Field("device_id") String deviceId);

    // 用户积分列表
    @FormUrlEncoded
    @POST("/Users/accountlog")
    Result<ArrayList<AccountLog>> usersAccountLog(@Field("uid") int uid,
                                  @Field("type") String type,
                                  @Field("app_id") String appId,
                                  @Field("device_id") String deviceId,
                                  @Field("token") String token,
                                  @Field("ts") String ts,
                                  @Field("v") String v,
                                  @Field("sign") String sign);
    // 获取更多地址
    @FormUrlEncoded
    @POST("/Users/UserAddresslist")
    Result<ArrayList<Address>> usersUserAddressList(@Field("uid") int uid,
                                    @Field("app_id") String appId,
                                    @Field("device_id") String deviceId,
                                    @Field("token") String token,
                                    @Field("ts") String ts,
                                    @Field("v") String v,
                                    @Field("sign") String sign);

    // 获取购物车列表
    @FormUrlEncoded
    @POST("/Order/UsersCart")
    Result<UpdateShoppingCartList> orderUsersCart(@Field("uid") int uid,
                                     @Field("wid") int wid,
                                     @Field("app_id") String appId,
                                     @Field("device_id") String deviceId,
                                     @Field("token") String token,
                                     @Field("ts") String ts,
                                     @Field("v") String v,
                                     @Field("sign") String sign);

    /**
     * Runs synchronously and blocks the calling thread until the server returns a RandomCoupon
     * wrapped in Result, so callers must already be on a worker thread. uid, type and amount are
     * sent as decimal text. They come before the usual app_id, device_id, token, ts, v and sign
     * group, so the caller must compute the signature values just before the call. Any transport
     * or parsing failure comes back as a thrown RetrofitError, not as an error inside Result.
     */
    @FormUrlEncoded
    @POST("/Users/DistributUserControlCoupon")
    Result<RandomCoupon> DistributUserControlCoupon(@Field("uid") int uid,
                                        @Field("type") int type,
                                        @Field("amount") int amount,
                                        @Field("app_id") String appId,
                                        @Field("device_id") String deviceId,
                                        @Field("token") String token,
                                        @Field("ts") String ts,
                                        @Field("v") String v,
                                        @Field("sign") String sign);

    // 删除更多收货地址
    @FormUrlEncoded
    @POST("/Users/UserDelMoreAddress")
    void UsersUserDelMoreAddress(@Field("uid") int uid,
                                 @Field("adr_id") String adr_id,
                                 @Field("app_id") String appId,
                                 @Field("device_id") String deviceId,
                                 @Field("token") String token,
                                 @Field("ts") String ts,
                                 @Field("v") String v,
                                 @Field("sign") String sign,
                                 Callback<Result> cb);

    // 获取活动注册信息
    @FormUrlEncoded
    @POST("/UsersMission/getUserMissionList")
    Result<CampaignsBody> getCampaignList(@Field("uid") int uid);

    // 获取商品详情
    @FormUrlEncoded
    @POST("/Product/getProductDetail")
    Result<Product> productGetProductDetail(@Field("uid") int uid,
                                            @Field("pid") int pid,
                                            @Field("city") int cityId,
                                            @Field("app_id") String appId,
                                            @Field("device_id") String deviceId);

    // 获取商品详情评论列表
    @FormUrlEncoded
    @POST("/Product/getProductComment")
    Result<ProductCommentResult> productGetProductComment(@Field("goods_id") int goodsId,
                                           @Field("limits") Integer limits,
                                           @Field("app_id") String appId,
                                           @Field("device_id") String deviceId);

    // 添加购物车
    @FormUrlEncoded
    @POST("/Order/UseraddTocart")
    void orderUserAddToCart(@Field("pid") int pid,
                           @Field("uid") int uid,
                           @Field("goods_number") int quantity,
                           @Field("region_id") int regionId,
                           @Field("app_id") String appId,
                           @Field("device_id") String deviceId,
                           @Field("token") String token,
                           @Field("ts") String ts,
                           @Field("v") String v,
                           @Field("sign") String sign,
                           Callback<Result> cb);

    // 修改购物车
    @FormUrlEncoded
    @POST("/Order/Usermodifycart")
    void orderUserModifyCart(@Field("pid") int pid,
                             @Field("uid") int uid,
                             @Field("goods_number") int quantity,
                             @Field("region_id") int regionId,
                             @Field("app_id") String appId,
                             @Field("device_id") String deviceId,
                             @Field("token") String token,
                             @Field("ts") String ts,
                             @Field("v") String v,
                             @Field("sign") String sign,
                             Callback<Result> cb);

    // 删除购物车
    @FormUrlEncoded
    @POST("/Order/Userdelcart")
    void orderUserDelCart(@Field("pid") int pid,
                           @Field("uid") int uid,
                           @Field("app_id") String appId,
                           @Field("device_id") String deviceId,
                           @Field("token") String token,
                           @Field("ts") String ts,
                           @Field("v") String v,
                           @Field("sign") String sign,
                           Callback<Result> cb);

    // 清空购物车
    @FormUrlEncoded
    @POST("/Order/UserClearCart")
    void orderUserClearCart(@Field("uid") int uid,
                            @Field("app_id") String appId,
                            @Field("device_id") String deviceId,
                            @Field("token") String token,
                            @Field("ts") String ts,
                            @Field("v") String v,
                            @Field("sign") String sign,
                            Callback<Result> cb);

    // 获取订单列表 GET_DATA_LIST user_order_list
    @FormUrlEncoded
    @POST("/Order/userOrderList")
    Result<OrderBody> orderUserOrderList(@Field("uid") int uid,
                           @Field("app_id") String appId,
                           @Field("device_id") String deviceId,
                           @Field("token") String token,
                           @Field("ts") String ts,
                           @Field("v") String v,
                           @Field("sign") String sign);

    // 修改基本信息
    @Multipart
    @POST("/Users/UserModifybaseinfo")
    void usersUserModifyBaseInfo(@Part("uid") int uid,
                                 @Part("nickname") String nickName,
                                 @Part("mobile") String mobile,
                                 @Part("code") String code,
                                 @Part("email") String email,
                                 @Part("avatar") TypedFile avatar,
                                 @Part("birthday") String birthday,
                                 @Part("gender") int sex,
                                 @Part("app_id") String appId,
                                 @Part("device_id") String deviceId,
                                 @Part("token") String token,
                                 @Part("ts") String ts,
                                 @Part("v") String v,
                                 @Part("sign") String sign,
                                 Callback<Result> cb);

    // 校验手机短信验证码
    @FormUrlEncoded
    @POST("/Users/UserMobileCheck")
    void usersUserMobileCheck(@Field("mobile") String mobile,
                                  @Field("code") String code,
                                  @Field("app_id") String appId,
                                  @Field("device_id") String deviceId,
                                  Callback<Result<UserToken>> cb);



    // 注册
    @Multipart
    @POST("/Users/userReg")
    void usersUserReg(@Part("avatar") TypedFile avatar,
                      @Part("username") String userName,
                      @Part("password") String password,
                      @Part("check") String check,
                      @Part("version") String version,
                      @Part("mobile") String mobile,
                      @Part("email") String email,
                      @Part("gender") String gender,
                      @Part("reg_from") String reg_from,
                      @Part("parent_id") String parent_id,
                      @Part("nickname") String nickName,
                      @Part("app_id") String appId,
                      @Part("device_id") String deviceId,
                      Callback<Result<User>> cb);

    // 获取用户数据
    @FormUrlEncoded
    @POST("/Users/getUserbase")
    void usersGetUserBase(@Field("uid") int uid,
                          @Field("app_id") String appId,
                          @Field("device_id") String deviceId,
                          @Field("token") String token,
                          @Field("ts") String ts,
                          @Field("v") String v,
                          @Field("sign") String sign,
                          Callback<Result<User>> cb);

    // 获取订单总量以及table list
    @FormUrlEncoded
    @POST("/Order/Usergetorders")
    Result<OrderSum> orderUserGetOrders(@Field("uid") int uid,
                           @Field("o_status") int o_status,
                           @Field("page") int page,
                           @Field("app_id") String appId,
                           @Field("device_id") String deviceId,
                           @Field("token") String token,
                           @Field("ts") String ts,
                           @Field("v") String v,
                           @Field("sign") String sign);

    // 获取订单信息
    @FormUrlEncoded
    @POST("/Order/orderDetail")
    Result<Order> orderOrderDetail(@Field("oid") int oid,
                            @Field("app_id") String appId,
                            @Field("device_id") String deviceId,
                            @Field("token") String token,
                            @Field("ts") String ts,
                            @Field("v") String v,
                            @Field("sign") String sign);

    // 订单取消
    @FormUrlEncoded
    @POST("/Order/cancel")
    void cancelOrder(@Field("oid") int oid,
                     @Field("uid") int uid,
                     @Field("app_id") String appId,
                     @Field("device_id") String deviceId,
                     @Field("token") String token,
                     @Field("ts") String ts,
                     @Field("v") String v,
                     @Field("sign") String sign,
                     Callback<Result> cb);

    // 查看注册用户积分
    @FormUrlEncoded
    @POST("/Users/UserIntegral")
    void usersUserIntegral(@Field("uid") int uid,
                           @Field("app_id") String appId,
                           @Field("device_id") String deviceId,
                           @Field("token") String token,
                           @Field("ts") String ts,
                           @Field("v") String v,
                           @Field("sign") String sign,
                           Callback<Result<Integer>> cb);

    // 签到领积分
    @FormUrlEncoded
    @POST("/Users/Usercheckin")
    void usersUserCheckIn(@Field("uid") int uid,
                           @Field("app_id") String appId,
                           @Field("device_id") String deviceId,
                           @Field("token") String token,
                           @Field("ts") String ts,
                           @Field("v") String v,
                           @Field("sign") String sign,
                           Callback<Result<User>> cb);

    // 下单之前先添加地址
    @FormUrlEncoded
    @POST("/Users/UserGenaddress")
    void usersUserGenaddress(@Field("uid") int uid,
                              @Field("province") int provinceId,
                              @Field("city") int cityId,
                              @Field("district") int districtId,
                              @Field("address") String address,
                              @Field("consignee") String consignee,
                              @Field("mobile") String mobile,
                              @Field("isdefault") int isDefault,
                              @Field("app_id") String appId,
                              @Field("device_id") String deviceId,
                              @Field("token") String token,
                              @Field("ts") String ts,
                              @Field("v") String v,
                              @Field("sign") String sign,
                              Callback<Result<Integer>> cb);

    // 修改收货地址
    @FormUrlEncoded
    @POST("/Users/UserModifyaddress")
    void usersUserModifyAddress(@Field("uid") int uid,
                              @Field("adr_id") int adr_id,
                              @Field("province") int provinceId,
                              @Field("city") int cityId,
                              @Field("district") int districtId,
                              @Field("address") String address,
                              @Field("consignee") String consignee,
                              @Field("mobile") String mobile,
                              @Field("isdefault") int isDefault,
                              @Field("app_id") String appId,
                              @Field("device_id") String deviceId,
                              @Field("token") String token,
                              @Field("ts") String ts,
                              @Field("v") String v,
                              @Field("sign") String sign,
                              Callback<Result> cb);

    // 查看优惠券列表
    @FormUrlEncoded
    @POST("/Users/Userbonuslist")
    Result<ArrayList<Bonus>> usersUserBonusList(@Field("uid") int uid,
                                @Field("app_id") String appId,
                                @Field("device_id") String deviceId,
                                @Field("token") String token,
                                @Field("ts") String ts,
                                @Field("v") String v,
                                @Field("sign") String sign);

    // GM 发放的某类优惠券列表
    @FormUrlEncoded
    @POST("/Users/getBonus")
    Result<ArrayList<Bonus>> getUserBonusList(@Field("uid") int uid,
                                     @Field("req_type") int req_type,
                                     @Field("req_param") String req_param,
                                     @Field("app_id") String appId,
                                     @Field("device_id") String deviceId,
                                     @Field("token") String token,
                                     @Field("ts") String ts,
                                     @Field("v") String v,
                                     @Field("sign") String sign);

    // 优惠券激活
    @FormUrlEncoded
    @POST("/Bonus/activate")
    void bonusActivate(@Field("bonus_code") String bonusCode,
                       @Field("uid") int uid,
                       @Field("app_id") String appId,
                       @Field("device_id") String deviceId,
                       @Field("token") String token,
                       @Field("ts") String ts,
                       @Field("v") String v,
                       @Field("sign") String sign,
                       Callback<Result> cb);

    // 礼品卡激活
    @FormUrlEncoded
    @POST("/Giftcard/activate")
    void giftCardActivate(@Field("gc_key") String gcKey,
                       @Field("uid") int uid,
                       @Field("app_id") String appId,
                       @Field("device_id") String deviceId,
                       @Field("token") String token,
                       @Field("ts") String ts,
                       @Field("v") String v,
                       @Field("sign") String sign,
                       Callback<Result> cb);

    // 礼品卡列表
    @FormUrlEncoded
    @POST("/Users/UserGiftcardList")
    Result<ArrayList<GiftCard>> usersGiftCardList(@Field("uid") int uid,
                                                  @Field("type") String type,
                                                  @Field("app_id") String appId,
                                                  @Field("device_id") String deviceId,
                                                  @Field("token") String token,
                                                  @Field("ts") String ts,
                                                  @Field("v") String v,
                                                  @Field("sign") String sign);

    // 提交反馈
    @FormUrlEncoded
    @POST("/Feedback/UserGenFeedback")
    Observable<Result> feedbacks(@Field("uid") int uid,
                               @Field("content") String content,
                               @Field("app_id") String appId,
                               @Field("device_id") String deviceId,
                               @Field("token") String token,
                               @Field("ts") String ts,
                               @Field("v") String v,
                               @Field("sign") String sign);

    // 注销
    @FormUrlEncoded
    @POST("/Users/userLogout")
    void usersUserLogout(@Field("uid") int uid,
                          @Field("app_id") String appId,
                          @Field("device_id") String deviceId,
                          @Field("token") String token,
                          @Field("ts") String ts,
                          @Field("v") String v,
                          @Field("sign") String sign,
                          Callback<Result> cb);

    // 修改密码
    @FormUrlEncoded
    @POST("/Users/UserModifypassword")
    void usersModifyPassword(@Field("uid") int uid,
                              @Field("oldpass") String oldPass,
                              @Field("newpass") String newPass,
                              @Field("app_id") String appId,
                              @Field("device_id") String deviceId,
                              @Field("token") String token,
                              @Field("ts") String ts,
                              @Field("v") String v,
                              @Field("sign") String sign,
                              Callback<Result> cb);

    // 获取我的公告
    @POST("/Notice/activeNotice")
    Observable<Result<Notice>> activeNotice();

    // 忘记密码后重置密码
    @FormUrlEncoded
    @POST("/Users/UserPasswordForgetted")
    void UserPasswordForgetted(@Field("mobile") String mobile,
                              @Field("code") String code,
                              @Field("psd") String psd,
                              @Field("psdcheck") String psdcheck,
                              Callback<Result> cb);
    // 忘记密码验证码
    @FormUrlEncoded
    @POST("/Users/UserPasswordForgettedCheckCode")
    void UserPasswordForgettedCheckCode(@Field("mobile") String mobile,
                               Callback<Result<String>> cb);

    // 生成商品评论
    @FormUrlEncoded
    @POST("/Product/UserGencomment")
    void productUserGenComment(@Field("pid") int pid,
                                @Field("uid") int uid,
                                @Field("goods_id") int goodsId,
                                @Field("content_type") int contentType,
                                @Field("oid") int oid,
                                @Field("content") String content,
                                @Field("rank") float rank,
                                @Field("app_id") String appId,
                                @Field("device_id") String deviceId,
                                @Field("token") String token,
                                @Field("ts") String ts,
                                @Field("v") String v,
                                @Field("sign") String sign,
                                Callback<Result> cb);

    /**
     * Sends the current uid and token with the signed request group to the token-life path, and
     * the raw Result in the callback reports whether it worked. It differs from usersUpdateToken,
     * which posts a username and password to a different path and replies through
     * UserLogic.UpdateTokenCallback. This call sends no credentials, so it depends on a token the
     * caller already holds, and it never returns a new token object.
     */
    @FormUrlEncoded
    @POST("/Users/updateTokenLife")
    void updateTokenLife(@Field("uid") int uid,
                      @Field("app_id") String appId,
                      @Field("device_id") String deviceId,
                      @Field("token") String token,
                      @Field("ts") String ts,
                      @Field("v") String v,
                      @Field("sign") String sign,
                      Callback<Result> cb);

    // 活动查看待评价商品
    @FormUrlEncoded
    @POST("/Order/Usergetorders")
    Result<OrderSum> orderWaitEvaluateOrders(@Field("uid") int uid,
                                             @Field("is_review") int is_review,
                                             @Field("page") int page,
                                             @Field("app_id") String appId,
                                             @Field("device_id") String deviceId,
                                             @Field("token") String token,
                                             @Field("ts") String ts,
                                             @Field("v") String v,
                                             @Field("sign") String sign);

    // GET_STOCK_LIST
    @FormUrlEncoded
    @POST("/Product/stocklist")
    Result<ArrayList<Stock>> productStockList(@Field("pid") String pid,
                                @Field("wid") int wid,
                                @Field("fields") String fields);

    // KEYWORD_GET_LIST
    @FormUrlEncoded
    @POST("/Keyword/getlist")
    void keywordGetList(@Field("app_id") String appId,
                        @Field("device_id") String deviceId,
                        Callback<Result<ArrayList<Keyword>>> cb);

    // 根据标签获取商品列表
    @FormUrlEncoded
    @POST("/Tags/productsByTag")
    Result<ArrayList<Product>> tagsProductsByTag(@Field("id") int id,
                                                 @Field("fields") String fields,
                                                 @Field("orderby") int orderBy,
                                                 @Field("region_id") int regionId,
                                                 @Field("app_id") String appId,
                                                 @Field("device_id") String deviceId);

    // 获取标签列表
    @FormUrlEncoded
    @POST("/Tags/taglist")
    Result<ArrayList<Tag>> tagsTagList(@Field("fields") String fields,
                                       @Field("orderby") String orderBy,
                                       @Field("is_show") int isShow,
                                       @Field("app_id") String appId,
                                       @Field("device_id") String deviceId);

    /**
     * Returns a cold Observable: the POST to the user-centre stats path is sent only when
     * something subscribes, and the parsed Result of CenterStates, or any failure, arrives through
     * onNext or onError. The caller chooses the threads to subscribe and observe on. Because the
     * ts and sign values are fixed when the method is called, not when the Observable is
     * subscribed to, waiting long before subscribing sends a request with an older timestamp.
     */
    @FormUrlEncoded
    @POST("/Users/userCenterStats")
    Observable<Result<CenterStates>> UpdateUserCenterStates(@Field("uid") int uid,
                                                            @Field("app_id") String appId,
                                                            @Field("device_id") String deviceId,
                                                            @Field("token") String token,
                                                            @Field("ts") String ts,
                                                            @Field("v") String v,
                                                            @Field("sign") String sign);

    /**
     * Fetches the list of share-content entries with only app_id and device_id, so it needs no
     * signed-in user and sends no token or signature. It is synchronous, so it blocks until the
     * server's list is parsed into Result and throws RetrofitError on failure. The list may be
     * empty, and callers that pick an entry by position must check its size first.
     */
    @FormUrlEncoded
    @POST("/MobileContent/getMobileContent")
    Result<ArrayList<ShareContent>> mobileContentGetMobileContent(@Field("app_id") String appId,
                                                                  @Field("device_id") String deviceId);

    // 优惠券分享状态查询接口
    @FormUrlEncoded
    @POST("/Users/getUserShareStatus")
    Result<RandomCoupon> GetUserShareStatus(@Field("uid") int uid,
                                                                      @Field("activityType") int activityType,
                                                                      @Field("app_id") String appId,
                                                                      @Field("device_id") String deviceId,
                                                                      @Field("token") String token,
                                                                      @Field("ts") String ts,
                                                                      @Field("v") String v,
                                                                      @Field("sign") String sign,
                                                                      @Field("tid") String tid,
                                                                      @Field("effective") String effective);

    // 用户随机生成券接口
    @FormUrlEncoded
    @POST("/Users/GrantUserRandomCoupon")
    Result<RandomCoupon> GrantUserRandomCoupon(@Field("uid") int uid,
                                                  @Field("type") int type,
                                                  @Field("osn") String osn,
                                                  @Field("app_id") String appId,
                                                  @Field("device_id") String deviceId,
                                                  @Field("token") String token,
                                                  @Field("ts") String ts,
                                                  @Field("v") String v,
                                                  @Field("sign") String sign);

    // 获取活动商品
    @FormUrlEncoded
    @POST("/Activities/getActivityOnProduct")
    Result<UpdateShoppingCartList> getActivityOnProduct(@Field("pids") String pids,
                                                        @Field("wid") int wid,
                                                        @Field("uid") int uid,
                                                        @Field("app_id") String appId,
                                                        @Field("device_id") String deviceId,
                                                        @Field("token") String token,
                                                        @Field("ts") String ts,
                                                        @Field("v") String v,
                                                        @Field("sign") String sign);

}
