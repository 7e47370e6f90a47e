/*
 * Base Retrofit callback that sorts each reply into one of three paths. A missing body goes to
 * onFailure, a body with a non-empty message goes to onError, and anything else goes to onSuccess.
 * Before onError runs, a refresh is started when the code is one of two token codes. onFinish runs
 * once for each reply on every path, after the handler for that path. Headers go to
 * onGotResponseHead before the body is checked.
 */
package com.galbeto.threefan.http;

import android.text.TextUtils;
import android.util.Log;

import com.galbeto.threefan.bean.BaseBean;

import okhttp3.Headers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class CustomCallBack<T extends BaseBean> implements Callback<T> {

    public static final String TAG = "ErrorMsg";
    /**
     * The code is compared as a string, so it must match the server's text exactly.
     */
    public static final String ERROR_CODE = "10011";

    public abstract void onSuccess(Call<T> call, T response);

    public abstract void onError(BaseBean baseBean);

    public void onGotResponseHead(Headers headers) {

    }

    public void onFinish(Call<T> call) {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Retrofit gives a null body for non-2xx replies, and the converter also returns null for
        // empty or unreadable JSON, so both cases end in onFailure.
        T baseBean = response.body();
        Headers headers = response.headers();
        if (headers != null) {
            // Runs before the body is checked, so subclasses also get headers on replies that then
            // fail.
            onGotResponseHead(headers);
        }

        if (baseBean == null) {
            Log.d(CustomCallBack.class.getSimpleName(), "onResponse - Status : " + response.code());
            // onFailure runs onFinish itself.
            onFailure(call, new Throwable("Unknown http parse error!"));
            return;
        } else {
            // A non-empty message marks the response as an error
            if (TextUtils.isEmpty(baseBean.getMessage())) {
                onSuccess(call, baseBean);
            } else {
                // The refresh starts before onError, so onError runs while the new token is still
                // being fetched.
                if (baseBean.getCode() != null && (ERROR_CODE.equals(baseBean.getCode()) || "30004001".equals(baseBean.getCode()))) {
                    // The token was refused: it is renewed with the exchange token, or the session ends.
                    RestClient.refreshToken();
                }else if (baseBean.getCode() != null && "30003001".equals(baseBean.getCode())){
                }
                onError(baseBean);
            }

        }
        // Runs after onSuccess or onError, but not on the null-body path, which has already
        // finished through onFailure.
        onFinish(call);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Network errors and null bodies both end here. A subclass that overrides this without
        // calling super skips onFinish.
        onFinish(call);
    }
}
