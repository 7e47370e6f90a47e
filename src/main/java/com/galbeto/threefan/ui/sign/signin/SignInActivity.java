/*
 * Signs a user in by validating the entered username and password and then running two chained
 * requests. The first request fetches a token, which is stored on the app's user info; the second
 * signs in with the username and password. While the requests run, a loading view replaces the
 * next button, and closeLoading swaps them back on every outcome. On success the credentials and
 * user details are saved, the tracked activities are removed and MainActivity opens. Fields are
 * filled in from the stored credentials at startup, and onDestroy cancels the token and sign-in
 * calls if they were created.
 */
package com.galbeto.threefan.ui.sign.signin;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeto.threefan.MainActivity;
import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.TokenInfoBean;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.cache.UserNameStore;
import com.galbeto.threefan.cache.UserPasswordStore;
import com.galbeto.threefan.dialog.ContactUsAlterDialog;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.sign.SignChooseActivity;
import com.galbeto.threefan.utils.ToastUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.GifView;

import retrofit2.Call;

/**
 * The layout comes from this annotation instead of an inflate call.
 */
@BindLayoutById(layoutId = "activity_sign_in")
public class SignInActivity extends BaseActivity {

    @BindViewById
    private ImageView ivClearUsername;
    @BindViewById
    private ImageView ivClearPassword;
    @BindViewById
    private ImageView ivDisplayPassword;
    @BindViewById
    private TextView ivNext;
    @BindViewById
    private EditText etUserName;
    @BindViewById
    private EditText etPassword;
    @BindViewById
    private GifView mLoadingView;

    /**
     * Non-empty flags kept by the text watchers; checkNextBtn enables next only when both are
     * true.
     */
    private boolean isUsernameOk;
    private boolean isPasswordOk;

    private boolean isShowPassword;

    /**
     * The calls are kept so onDestroy can cancel any request still in flight.
     */
    private Call loginCall;
    private Call authCall;
    private Call checkDeviceCall;

    /**
     * Set in the token callback and read in the nested sign-in callback, where it is attached to
     * the returned user details.
     */
    private TokenInfoBean tokenInfoBean;

    @Override
    protected void initUI() {


        // Clearing a field with its icon fires its watcher, which hides that icon and disables
        // next.
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    ivClearUsername.setVisibility(View.GONE);
                    isUsernameOk = false;
                } else {
                    ivClearUsername.setVisibility(View.VISIBLE);
                    isUsernameOk = true;
                }
                checkNextBtn();
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    ivClearPassword.setVisibility(View.GONE);
                    isPasswordOk = false;
                } else {
                    ivClearPassword.setVisibility(View.VISIBLE);
                    isPasswordOk = true;
                }
                checkNextBtn();
            }
        });

        etUserName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/times-new-roman.ttf"));
        etPassword.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/times-new-roman.ttf"));

        // These run after the watchers are added, so filling in stored values also shows the clear
        // icons and can enable next at once.
        String account = UserNameStore.fetch(mActivity);
        if (!TextUtils.isEmpty(account)) {
            etUserName.setText(account);
        }

        String pass = UserPasswordStore.fetch(mActivity);
        if (!TextUtils.isEmpty(pass)) {
            etPassword.setText(pass);
        }
    }


    @Override
    @OnClickEvent(ids = {"ivNext", "ivClearPassword", "ivDisplayPassword", "ivClearUsername", "ivClose", "tvForgotPassword"})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivClearPassword) {
            etPassword.setText("");
        } else if (id == R.id.ivDisplayPassword) {
            if (isShowPassword) {
                ivDisplayPassword.setSelected(false);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPassword = false;
            } else {
                ivDisplayPassword.setSelected(true);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPassword = true;
            }
        } else if (id == R.id.ivClearUsername) {
            etUserName.setText("");
        } else if (id == R.id.ivNext) {

            String nickName = etUserName.getText().toString();
            String nickNameError = "";
            // The username checks run in a fixed order: empty, then shorter than six, then format.
            // For example "abc" gets the too-short message, while a six-character name that fails
            // usernameFormat gets the format message.
            if (TextUtils.isEmpty(nickName) || (!ViewUtils.usernameFormat(nickName)) || nickName.length() < 6) {
                if (TextUtils.isEmpty(nickName)) {
                    nickNameError = ViewUtils.getString(R.string.tips_item_is_requested, ViewUtils.getString(R.string.label_username));
                } else if (nickName.length() < 6) {
                    nickNameError = ViewUtils.getString(R.string.tips_nickname_Less);
                } else {
                    nickNameError = ViewUtils.getString(R.string.tips_username_format_invalid);
                }
            }

            if (!TextUtils.isEmpty(nickNameError)) {
                showError(nickNameError);
                return;
            }

            String pw = etPassword.getText().toString();
            // checkPassword returns an empty string when the password is acceptable, so any
            // non-empty result is an error to show.
            String pwError = checkPassword(pw);

            if (!TextUtils.isEmpty(pwError)) {
                showError(pwError);
                return;
            }

            signIn(nickName, pw);

        } else if (id == R.id.ivClose) {
            // Closing opens the sign-in chooser instead of only finishing this screen.
            startActivity(new Intent(this, SignChooseActivity.class));
        } else if (id == R.id.tvForgotPassword) {
            startActivity(new Intent(this, ForgotPasswordActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and the chooser screen is started after it.
        super.onBackPressed();
        startActivity(new Intent(this, SignChooseActivity.class));
    }

    private void signIn(String username, String password) {
        // The next button is hidden while the requests run, so it cannot be tapped again until
        // closeLoading shows it.
        mLoadingView.setVisibility(View.VISIBLE);
        ivNext.setVisibility(View.GONE);


        // The token request must finish before the sign-in request is built, and the token is put
        // on the app user info first.
        authCall = RestClient.auth();
        authCall.enqueue(new CustomCallBack<TokenInfoBean>() {
            @Override
            public void onSuccess(Call call, TokenInfoBean tokenBean) {
                ThreeFanApp.getUserInfo().setToken(tokenBean);
                tokenInfoBean = tokenBean;
                loginCall = RestClient.signIn(username, password);
                //登录
                loginCall.enqueue(new CustomCallBack<UserDetailBean>() {
                    @Override
                    public void onSuccess(Call call, UserDetailBean userDetailBean) {
                        // On success the username and password are stored for the next launch's
                        // prefill, and the token is attached before the user details are saved.
                        closeLoading();
                        UserNameStore.store(mActivity, username);
                        UserPasswordStore.store(mActivity, password);
                        userDetailBean.setToken(tokenInfoBean);
                        ThreeFanApp.saveUserInfo(userDetailBean);
                        // The tracked activities are removed before MainActivity starts.
                        ThreeFanApp.removeActivities();
                        Intent mainIntent = new Intent(mActivity, MainActivity.class);
                        startActivity(mainIntent);
                    }

                    @Override
                    public void onError(BaseBean bean) {
                        closeLoading();
                        // A message must be present even for the two dialog codes, so a matching
                        // code with an empty message shows nothing.
                        if (null != bean && !TextUtils.isEmpty(bean.getMessage())) {
                            // these error codes show the contact dialog instead of a toast
                            if ("30001038".equals(bean.getCode()) || "30001039".equals(bean.getCode())) {
                                showContactDialog();
                            } else {
                                if (!TextUtils.isEmpty(bean.getMessage())) {
                                    ToastUtils.textToast(bean.getMessage());
                                }
                            }
                        }

                    }

                    // onFinish calls closeLoading again after the success or error handler; this
                    // only repeats the same visibility changes.
                    @Override
                    public void onFinish(Call call) {
                        super.onFinish(call);
                        closeLoading();
                    }
                });
            }

            // A failed token request restores the button without showing any message.
            @Override
            public void onError(BaseBean bean) {
                closeLoading();

            }

            @Override
            public void onFailure(Call<TokenInfoBean> call, Throwable t) {
                super.onFailure(call, t);
                closeLoading();
            }
        });

    }

    private void showContactDialog() {
        new ContactUsAlterDialog(mActivity).show();
    }

    private void closeLoading() {
        mLoadingView.setVisibility(View.GONE);
        ivNext.setVisibility(View.VISIBLE);
    }


    /**
     * Length ranges: 0 gives the required message, 1 to 5 the too-short message, more than 30 the
     * too-long message, and 6 to 30 an empty string. For example "abc" is too short and "abcdef"
     * passes.
     */
    protected String checkPassword(String text) {
        if (text.length() == 0)
            return ViewUtils.getString(R.string.tips_item_is_requested, ViewUtils.getString(R.string.label_password));

        if (text.length() < 6) {
            return ViewUtils.getString(R.string.tips_password_less);
        }
        if (text.length() > 30) {
            return ViewUtils.getString(R.string.tips_password_too_long);
        }
        return "";
    }

    private void showError(String error) {
        ToastUtils.textToast(error);
    }

    /**
     * Both fields only need to be non-empty here; the full rules run when next is tapped.
     */
    private void checkNextBtn() {
        if (isPasswordOk && isUsernameOk) {
            ivNext.setEnabled(true);
        } else {
            ivNext.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either call can still be null if sign-in never started or the token step never
        // succeeded, so each is checked before it is cancelled.
        if (authCall != null) {
            authCall.cancel();
        }
        if (loginCall != null) {
            loginCall.cancel();
        }


    }
}
