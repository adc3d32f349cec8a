/*
 * Wraps every market call in two steps. A signed ApiClient call with the user's mobile returns a
 * token and an auth code. The caller's query, extended with the mobile and its digit sum, is then
 * encrypted with that token and sent to the url built from the auth code. The reply is decrypted
 * with the same token before it reaches Callback.onData. Failures at either step, and exceptions
 * while decrypting or handling the data, end in onError, with network true only for failed
 * requests.
 */
package com.ralrolio.lcgj.view.release;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ralrolio.lcgj.http.request.ParamPost;
import com.ralrolio.lcgj.net.callback.StringResponseCallback;
import com.ralrolio.lcgj.utils.ApiClient;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.crypto.CryptoUtils;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The two-step request of the mileage market, as the release lists make it: ApiClient.postSigned gives a token and
 * an auth code for the user's mobile, then the query goes encrypted with the token to the url that the auth code
 * completes, and the reply is decrypted with the same token.
 */
public class SignedRequest {
    /**
     * Passed as the signing key of the first step.
     */
    public static final String KEY = "Bk7DgYAXiQUU0gkGGmkjaePlAdzL3ugsm2LtSGPDlM0hm1Jvvjv9NBBWBoGKT7mW";

    /**
     * Lets the caller build the second-step url only once the auth code is known.
     */
    public interface Url {
        String of(String auth);
    }

    public interface Callback {
        void onData(String json) throws Exception;

        /** network: the request failed; otherwise the server refused it or its reply was not readable. */
        void onError(boolean network);
    }

    /**
     * withWater: the card lists also send the auth code as "water" and the action beside the data.
     */
    public static void post(Context context, final Object tag, final String action, final Url url, final boolean withWater,
                            final Map<String, String> query, final Callback callback) {
        // Read once and used both in the first-step user map and in the second-step query, so both
        // steps name the same user.
        final String mobile = LCGJApplication.getInstance().getMobile();
        Map<String, String> user = new HashMap<String, String>();
        user.put("mobile", mobile);
        user.put("os", "diordna");
        user.put("air", "OTHER");
        user.put("cardNo", mobile);
        new ApiClient(context).postSigned(action, KEY, StringUtils.randomString(12), user, new ApiClient.AuthCallback() {
            @Override
            public void onRequestError(int statusCode, String error_msg) {
                callback.onError(true);
            }

            @Override
            public void onResponseError(String result) {
                callback.onError(false);
            }

            @Override
            public void onSuccess(final String token, String auth) throws Exception {
                // The caller's map is changed in place, so a map that is reused keeps mobile and r
                // from the last call; r is StringUtils.digitSum of the mobile.
                query.put("mobile", mobile);
                query.put("r", StringUtils.digitSum(mobile));
                Map<String, String> params = new HashMap<String, String>();
                // The whole query, with mobile and r already added, is serialised to JSON and
                // encrypted into one data param.
                params.put("data", CryptoUtils.encrypt(JSON.toJSONString(query), token));
                if (withWater) {
                    params.put("water", auth);
                    params.put("action", action);
                }
                ((ParamPost) LCGJApplication.getInstance().getHttpClient().newParamPost().url(url.of(auth)))
                        .setParams(params).tag(tag).enqueue3(new StringResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        // Decryption and the caller's onData share one try block, so an unreadable
                        // reply or an exception thrown by onData both end in onError(false).
                        try {
                            // the fixed replies -9999, -10000, -10001, -10003, -10004 are refusals
                            if (response.startsWith("-")) {
                                callback.onError(false);
                            } else {
                                callback.onData(CryptoUtils.decrypt(response, token));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onError(false);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // A failed second request is reported the same way as a failed first step.
                        callback.onError(true);
                    }
                });
            }
        });
    }
}
