/*
 * Builds two lazily created Retrofit REST clients from the manifest endpoints in AppConfig and
 * keeps each one in a static field. Requests made through the shop client pass through an
 * interceptor that adds the cookie stored by setCookie. The express client has no interceptor, so
 * its blocking query takes the cookie as an explicit header instead.
 */
package com.caltavio.app.api;

import com.caltavio.app.AppConfig;
import com.caltavio.app.model.Shipping;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

/**
 * Makes the Retrofit clients: the shop API on the manifest's API_BASE_URL (sending the cookie of
 * the last sign-in) and the express-tracking query on EXPRESS_BASE_URL.
 */
public class ApiClient {
    /**
     * Read by the interceptor on every request, so setCookie changes the header of later requests
     * on the already-built client; while null, no Cookie header is sent.
     */
    private static String sCookie;
    private static ApiClientImpl sApi;
    private static BaiduApi sBaiduApi;

    public interface BaiduApi {
        /**
         * Asynchronous query, made only for the Set-Cookie header of its response.
         */
        @GET("/express/query")
        void baiduExpress(@Query("appid") int appid, @Query("com") String com, @Query("nu") String nu,
                          Callback<Shipping.PaeResult_> callback);

        /**
         * Blocking twin of the query above, with the cookie passed by hand as a header.
         */
        @GET("/express/query")
        Shipping.PaeResult_ baiduExpress(@Header("Cookie") String cookie, @Query("appid") int appid,
                                         @Query("com") String com, @Query("nu") String nu);
    }

    public static void setCookie(String cookie) {
        sCookie = cookie;
    }

    /**
     * synchronized so that two threads asking at once share one client; the endpoint is read from
     * the manifest only when the client is first built.
     */
    public static synchronized ApiClientImpl getApi() {
        if (sApi == null) {
            sApi = new RestAdapter.Builder()
                    .setEndpoint(AppConfig.getApiBaseUrl())
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            if (sCookie != null) {
                                request.addHeader("Cookie", sCookie);
                            }
                        }
                    })
                    .build()
                    .create(ApiClientImpl.class);
        }
        return sApi;
    }

    public static synchronized BaiduApi getBaiduApi() {
        if (sBaiduApi == null) {
            // Built without an interceptor, so sCookie is never added here.
            sBaiduApi = new RestAdapter.Builder()
                    .setEndpoint(AppConfig.getExpressBaseUrl())
                    .build()
                    .create(BaiduApi.class);
        }
        return sBaiduApi;
    }
}
