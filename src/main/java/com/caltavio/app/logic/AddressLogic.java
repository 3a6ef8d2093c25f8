/*
 * Wraps the address calls of the shop API. Each call builds a TokenEncrypt from the current
 * UserToken and passes its fields along as the signed request parameters. The blocking list call
 * can run without a signed-in user and then sends uid 0. The asynchronous calls report through
 * their own callback interface instead, and they fail at once when no user is signed in. Addresses
 * returned by the list and single reads are saved locally, and deleted ones are removed locally
 * only after the server confirms.
 */
package com.caltavio.app.logic;

import com.caltavio.app.api.ApiClient;
import com.caltavio.app.model.Address;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.TokenEncrypt;
import com.caltavio.app.model.User;
import com.caltavio.app.model.UserToken;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 收货地址: list, read, add, modify and delete. Fetched addresses are kept in the local table, so
 * Address.getAddressByAdrId finds the last copy seen.
 */
public class AddressLogic {

    /**
     * Each callback interface here has three outcomes: Success, Failure with the server's code and
     * message (or -1 when nobody is signed in), and Error with the RetrofitError thrown by the
     * request or its parsing.
     */
    public interface GetAddressCallback {
        void onGetAddressSuccess(Address address);
        void onGetAddressFailure(int errorCode, String errorMessage);
        void onGetAddressError(Exception e);
    }

    public interface AddAddressbackCallback {
        void onAddAddressSuccess(int addr_id);
        void onAddAddressFailure(int errorCode, String errorMessage);
        void onAddAddressError(Exception e);
    }

    public interface ModifyAddressCallback {
        void onModifyAddressSuccess();
        void onModifyAddressFailure(int errorCode, String errorMessage);
        void onModifyAddressError(Exception e);
    }

    public interface DeleteAddressCallback {
        void onDeleteAddressSuccess();
        void onDeleteAddressFailure(int errorCode, String errorMessage);
        void onDeleteAddressError(Exception e);
    }

    /**
     * 获取地址列表 (blocking)
     */
    public static Result<ArrayList<Address>> getAddressList() {
        UserToken userToken = UserToken.getCurrentUserToken();
        TokenEncrypt encrypt = new TokenEncrypt(userToken);
        // Without a token the request still goes out with uid 0, and the server's answer comes
        // back unchanged.
        int uid = userToken != null ? userToken.getUid() : 0;
        Result<ArrayList<Address>> result = ApiClient.getApi().usersUserAddressList(uid,
                encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign());
        // Saving happens before the return, so this call does network and database work on the
        // caller's thread and must run off the main thread.
        if (result != null && result.isSuccess() && result.getBody() != null) {
            for (Address address : result.getBody()) {
                address.save();
            }
        }
        return result;
    }

    /**
     * 获取一个地址. An unknown adrId (0 when the user has no default address) gives success with null.
     */
    public static void getAddress(int adrId, final GetAddressCallback callback) {
        User currentUser = User.getCurrentUser();
        if (currentUser == null) {
            // No request is made; the callback runs at once on the caller's thread, before
            // getAddress returns.
            callback.onGetAddressFailure(-1, "用户未登录");
        } else {
            TokenEncrypt encrypt = new TokenEncrypt(UserToken.getCurrentUserToken());
            ApiClient.getApi().usersUserAddress(currentUser.getUid(), adrId,
                    encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign(), new Callback<Result<ArrayList<Address>>>() {
                        @Override
                        public void success(Result<ArrayList<Address>> result, Response response) {
                            if (result.isSuccess()) {
                                Address address = null;
                                // Only the first element is used and stored locally; any further
                                // addresses in the body are ignored.
                                if (result.getBody() != null && result.getBody().size() > 0) {
                                    address = result.getBody().get(0);
                                    address.save();
                                }
                                callback.onGetAddressSuccess(address);
                            } else {
                                callback.onGetAddressFailure(result.getCode(), result.getMsg());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            callback.onGetAddressError(error);
                        }
                    });
        }
    }

    /**
     * 添加地址; the success callback gets the new adr_id.
     */
    public static void addAddress(int provinceId, int cityId, int districtId, String address, String consignee, String mobile, int isDefault, final AddAddressbackCallback callback) {
        User currentUser = User.getCurrentUser();
        if (currentUser == null) {
            callback.onAddAddressFailure(-1, "用户未登录");
        } else {
            TokenEncrypt encrypt = new TokenEncrypt(UserToken.getCurrentUserToken());
            ApiClient.getApi().usersUserGenaddress(currentUser.getUid(), provinceId, cityId, districtId, address, consignee, mobile, isDefault,
                    encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign(), new Callback<Result<Integer>>() {
                        @Override
                        public void success(Result<Integer> result, Response response) {
                            if (result.isSuccess()) {
                                // The body holds the new address id and is unboxed into the int
                                // the callback takes.
                                callback.onAddAddressSuccess(result.getBody());
                            } else {
                                callback.onAddAddressFailure(result.getCode(), result.getMsg());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            callback.onAddAddressError(error);
                        }
                    });
        }
    }

    /**
     * 修改地址
     */
    public static void modifyAddress(int adrId, int provinceId, int cityId, int districtId, String address, String consignee, String mobile, int isDefault, final ModifyAddressCallback callback) {
        User currentUser = User.getCurrentUser();
        if (currentUser == null) {
            callback.onModifyAddressFailure(-1, "用户未登录");
        } else {
            TokenEncrypt encrypt = new TokenEncrypt(UserToken.getCurrentUserToken());
            // The generic Result is raw here because only success, code and message are read,
            // never a body.
            ApiClient.getApi().usersUserModifyAddress(currentUser.getUid(), adrId, provinceId, cityId, districtId, address, consignee, mobile, isDefault,
                    encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign(), new Callback<Result>() {
                        @Override
                        public void success(Result result, Response response) {
                            if (result.isSuccess()) {
                                callback.onModifyAddressSuccess();
                            } else {
                                callback.onModifyAddressFailure(result.getCode(), result.getMsg());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            callback.onModifyAddressError(error);
                        }
                    });
        }
    }

    /**
     * 删除地址; adrIds is one adr_id or several joined by commas. The local copies go too.
     */
    public static void deleteAddress(final String adrIds, final DeleteAddressCallback callback) {
        User currentUser = User.getCurrentUser();
        if (currentUser == null) {
            callback.onDeleteAddressFailure(-1, "用户未登录");
        } else {
            TokenEncrypt encrypt = new TokenEncrypt(UserToken.getCurrentUserToken());
            ApiClient.getApi().UsersUserDelMoreAddress(currentUser.getUid(), adrIds,
                    encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign(), new Callback<Result>() {
                        @Override
                        public void success(Result result, Response response) {
                            if (result.isSuccess()) {
                                // Example: "12, 15" splits into "12" and " 15", trimmed to ids 12
                                // and 15; a leading comma gives an empty piece that is skipped,
                                // and ids with no local copy return null and are passed over.
                                for (String id : adrIds.split(",")) {
                                    Address address = id.trim().isEmpty() ? null : Address.getAddressByAdrId(Integer.parseInt(id.trim()));
                                    if (address != null) {
                                        address.delete();
                                    }
                                }
                                // Called after the local rows are gone, so a listener that reloads
                                // from the table no longer sees them.
                                callback.onDeleteAddressSuccess();
                            } else {
                                callback.onDeleteAddressFailure(result.getCode(), result.getMsg());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            callback.onDeleteAddressError(error);
                        }
                    });
        }
    }
}
