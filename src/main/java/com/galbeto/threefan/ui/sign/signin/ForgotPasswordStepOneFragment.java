/*
 * First password-reset step: takes an email, checks it on the device, then gets an auth token and
 * asks the server for a verify code. When that succeeds it tells the host to continue and keeps
 * the returned signature, which the host later reads through getSignature. The Next button is
 * enabled only while the email field holds text.
 */
package com.galbeto.threefan.ui.sign.signin;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.base.BaseFragment;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.ForgotPasswordDataBean;
import com.galbeto.threefan.bean.TokenInfoBean;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.sign.listener.OnStepListener;
import com.galbeto.threefan.utils.ToastUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;

import retrofit2.Call;

public class ForgotPasswordStepOneFragment extends BaseFragment {

    private OnStepListener onStepListener;
    @BindViewById
    private EditText etEmail;
    @BindViewById
    private TextView ivNext;
    @BindViewById
    private ImageView ivClearEmail;
    /**
     * Null until a verify-code request succeeds, and replaced by each later success.
     */
    private String signature;
    private Call authCall;
    private Call getVerifyCodeCall;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password_step_one, null);
    }

    @Override
    protected void viewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Re-checks emptiness on every edit, so clearing the field disables Next again.
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    ivNext.setEnabled(false);
                } else {
                    ivNext.setEnabled(true);
                }
            }
        });
        // The font is loaded from the app's assets each time the view is created.
        etEmail.setTypeface(Typeface.createFromAsset(getContext().getAssets(),  "fonts/times-new-roman.ttf"));
    }

    public void setOnStepListener(OnStepListener onStepListener) {
        this.onStepListener = onStepListener;
    }

    @Override
    @OnClickEvent(ids = {"ivNext"})
    public void onClick(View view) {
        if (view.getId() == R.id.ivNext) {
            getVerifyCode();
        }
    }

    /**
     * Checks run in order: empty input shows the "required" message, then a failed pattern match
     * shows the format message, for example "name@". The loading dialog and network calls start
     * only after both checks pass.
     */
    private void getVerifyCode() {
        String email = etEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            showError(ViewUtils.getString(R.string.tips_item_is_requested, ViewUtils.getString(R.string.label_email)));
            return;
        }

        if (!isValidEmail(email)) {
            showError(ViewUtils.getString(R.string.tips_email_format_invalid));
            return;
        }

        openLoadingDialog();

        authCall = RestClient.auth();
        authCall.enqueue(new CustomCallBack<TokenInfoBean>() {
            @Override
            public void onSuccess(Call call, TokenInfoBean tokenInfoBean) {
                // The token is stored on the user info before the verify-code request is built.
                ThreeFanApp.getUserInfo().setToken(tokenInfoBean);

                // Uses the email read when the button was pressed, not the field's text when the
                // token arrives.
                getVerifyCodeCall = RestClient.getVerifyCode(email);
                getVerifyCodeCall.enqueue(new CustomCallBack<ForgotPasswordDataBean>() {
                    @Override
                    public void onSuccess(Call call, ForgotPasswordDataBean forgotPasswordDataBean) {
                        closeLoadingDialog();
                        // The host advances before the signature is assigned; this holds because
                        // the host reads the signature only later, when it submits the reset.
                        if (onStepListener != null) {
                            onStepListener.OnContinueClick();
                        }
                        signature = forgotPasswordDataBean.getData().getSignature();
                    }

                    @Override
                    public void onError(BaseBean baseBean) {
                        closeLoadingDialog();
                        if (baseBean != null && !TextUtils.isEmpty(baseBean.getMessage())) {
                            ToastUtils.textToast(baseBean.getMessage());
                        }
                    }

                    // onFinish also closes the dialog, so it is closed however the request ends.
                    @Override
                    public void onFinish(Call call) {
                        super.onFinish(call);
                        closeLoadingDialog();
                    }
                });
            }

            @Override
            public void onError(BaseBean baseBean) {
                closeLoadingDialog();
                if (baseBean != null && !TextUtils.isEmpty(baseBean.getMessage())) {
                    ToastUtils.textToast(baseBean.getMessage());
                }
            }

            @Override
            public void onFailure(Call<TokenInfoBean> call, Throwable t) {
                super.onFailure(call, t);
                closeLoadingDialog();
            }
        });
    }

    private void showError(String text) {
        ToastUtils.textToast(text);
    }

    /**
     * Null gives false; otherwise the whole text must match Android's email pattern, not just a
     * part of it.
     */
    private boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Returns null if no verify-code request has succeeded yet.
     */
    public String getSignature() {
        return signature;
    }
}
