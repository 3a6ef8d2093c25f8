/*
 * Fetches product data for the currently selected city, mostly through blocking Retrofit calls
 * that return Result directly, so callers run them off the main thread. Public listing, detail,
 * comment and search calls send only the app and device ids from AppConfig. User-specific calls
 * for followed products and for follow toggling add the signed TokenEncrypt credentials. Tag lists
 * and product details are also saved locally through Product.save() after a successful response.
 * Following and unfollowing use an asynchronous callback with the same success, failure and error
 * split as OrderLogic.
 */
package com.caltavio.app.logic;

import com.caltavio.app.AppConfig;
import com.caltavio.app.api.ApiClient;
import com.caltavio.app.model.City;
import com.caltavio.app.model.Product;
import com.caltavio.app.model.ProductCommentResult;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.TokenEncrypt;
import com.caltavio.app.model.User;
import com.caltavio.app.model.UserToken;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProductLogic {
    public interface UserAddOrDelInterestCallback {
        void onAddOrDelInterestSuccess();

        void onAddOrDelInterestFailure(int errorCode, String errorMessage);

        void onAddOrDelInterestError(Exception e);
    }

    public interface UserSearchCallback {
        void onUserSearchSuccess();

        void onUserSearchFailure(int errorCode, String errorMessage);

        void onUserSearchError(Exception e);
    }

    /**
     * The region is City.getCurrentCityId(); 30 and 0 are fixed arguments sent with the requested
     * page.
     */
    public static Result<ArrayList<Product>> getProductListByCurrentCity(int page) {
        int region_id = City.getCurrentCityId();
        return ApiClient.getApi().productGetStockList(region_id, 30, page, 0,
                AppConfig.getAppId(), AppConfig.getDeviceId());
    }

    public static Result<ArrayList<Product>> getProductListByTagId(int tagId, int orderby, int page) {
        // An empty fields string is sent as-is.
        String fields = "";
        int region_id = City.getCurrentCity().getRegion_id();
        Result<ArrayList<Product>> result = ApiClient.getApi().tagsProductsByTag(tagId, fields, orderby, region_id,
                AppConfig.getAppId(), AppConfig.getDeviceId());
        // Products are saved only when the result exists, succeeded and has a body, so a failed
        // call leaves local data untouched.
        if (result != null && result.isSuccess() && result.getBody() != null) {
            ArrayList<Product> products = result.getBody();
            if (products.size() > 0) {
                for (Product product : products) {
                    product.save();
                }
            }
        }

        return result;
    }

    public static Result<ArrayList<Product>> getMyFollowingProductList(int page) {
        // A logged-out user is sent as uid 0, while the TokenEncrypt is still built from whatever
        // token is stored.
        int uid = 0;
        User currentUser = User.getCurrentUser();
        if (currentUser != null) {
            uid = currentUser.getUid();
        }

        int region_id = City.getCurrentCityId();
        UserToken currentToken = UserToken.getCurrentUserToken();
        TokenEncrypt encrypt = new TokenEncrypt(currentToken);

        return ApiClient.getApi().usersGetUserInterest(uid, region_id,
                encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign());
    }

    public static Result<Product> getProductDetailById(int productId) {
        int uid = 0;
        int region_id = City.getCurrentCityId();
        UserToken currentToken = UserToken.getCurrentUserToken();
        // uid falls back to 0 when no token exists, so the detail is still requested without a
        // user.
        if (currentToken != null) {
            uid = currentToken.getUid();
        }

        Result<Product> result = ApiClient.getApi().productGetProductDetail(uid, productId, region_id,
                AppConfig.getAppId(), AppConfig.getDeviceId());
        // On success, the product body is saved locally before the result is returned.
        if (result.isSuccess()) {
            Product product = result.getBody();
            product.save();
        }
        return result;
    }

    public static Result<ProductCommentResult> getProductCommentList(int goods_id) {
        // Sends null instead of a size, unlike getTwoProductCommentList, which asks for 2.
        return ApiClient.getApi().productGetProductComment(goods_id, null, AppConfig.getAppId(), AppConfig.getDeviceId());
    }

    public static Result<ProductCommentResult> getTwoProductCommentList(int goods_id) {
        Integer size = 2;
        return ApiClient.getApi().productGetProductComment(goods_id, size,
                AppConfig.getAppId(), AppConfig.getDeviceId());
    }

    /**
     * A currentIntrest of 1 means the product is currently followed, so the call removes it; any
     * other value, such as 0, adds it. Both requests share one callback and need a stored
     * UserToken for its uid.
     */
    public static void addOrDelInterest(int pid, int currentIntrest, final UserAddOrDelInterestCallback callback) {
        UserToken currentToken = UserToken.getCurrentUserToken();
        TokenEncrypt encrypt = new TokenEncrypt(currentToken);
        Callback<Result> responseCallback = new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onAddOrDelInterestSuccess();
                } else {
                    callback.onAddOrDelInterestFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onAddOrDelInterestError(error);
            }
        };
        if (currentIntrest == 1) {
            ApiClient.getApi().usersDelUserIntrest(pid, currentToken.getUid(),
                    encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign(),
                    responseCallback);
        } else {
            ApiClient.getApi().usersUserAddIntrest(pid, currentToken.getUid(),
                    encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign(),
                    responseCallback);
        }
    }

    public static Result<ArrayList<Product>> getUserPreferences(int page) {
        // Asks for five products per page in the current city's region.
        int pagesize = 5;

        int region_id = City.getCurrentCityId();

        return ApiClient.getApi().getUserPreferences(page, region_id, pagesize,
                AppConfig.getAppId(), AppConfig.getDeviceId());
    }

    //    用户搜索
    public static Result<ArrayList<Product>> userSearch(String key_words) {
        // Searches the current city's region with a fixed ret_type of 1, sending the keywords
        // unchanged.
        City city = City.getCurrentCity();
        int region_id = city.getRegion_id();
        int ret_type = 1;
        return ApiClient.getApi().usersearch(region_id, key_words, ret_type,
                AppConfig.getAppId(), AppConfig.getDeviceId());
    }
}
