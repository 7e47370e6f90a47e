/*
 * Collects the reset code, a new password and its confirmation for the second step of a password
 * reset. Three text watchers each keep one non-empty flag and show or hide a clear icon, and
 * checkNextBtn enables the next button only while all three flags are true. A tap on next checks
 * the two passwords, saves the password and code into fields, and only then calls the registered
 * OnStepListener. The host should read getCode and getPassword after that callback, because both
 * stay null until a tap on next passes every check.
 */
package com.galbeto.threefan.ui.sign.signin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.base.BaseFragment;
import com.galbeto.threefan.ui.sign.listener.OnStepListener;
import com.galbeto.threefan.utils.ToastUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;

public class ForgotPasswordStepTwoFragment extends BaseFragment {

    @BindViewById
    private EditText etCode;
    @BindViewById
    private EditText etPassword;
    @BindViewById
    private EditText etConfirmPassword;
    @BindViewById
    private ImageView ivClearCode;
    @BindViewById
    private ImageView ivClearPassword;
    @BindViewById
    private ImageView ivConfirmClearPassword;
    @BindViewById
    private ImageView ivConfirmDisplayPassword;
    @BindViewById
    private ImageView ivDisplayPassword;
    @BindViewById
    private TextView ivNext;
    /**
     * True while the matching field shows plain text. Each display icon flips its flag along with
     * the field's transformation method.
     */
    protected boolean isShowPassword, isShowConfirmPassword;

    private OnStepListener onStepListener;

    /**
     * Set only by the text watchers, true meaning the field is non-empty; checkNextBtn combines
     * all three.
     */
    private boolean isCodeOk, isPasswordOk, isConfirmPasswordOk;

    /**
     * Filled only when a tap on next passes every check, so both are null before that.
     */
    private String password;
    private String code;


    @Override
    protected View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_forgot_password_step_two, null);
    }

    @Override
    protected void viewCreated(View view, Bundle bundle) {
        // The watchers act in afterTextChanged so they see the final text. This includes
        // setText("") from a clear icon, which hides that icon and disables next.
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text counts as a valid code here; for example "1" sets isCodeOk to
                // true.
                if (!TextUtils.isEmpty(s.toString())) {
                    ivClearCode.setVisibility(View.VISIBLE);
                    isCodeOk = true;
                } else {
                    ivClearCode.setVisibility(View.GONE);
                    isCodeOk = false;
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

        etConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    ivConfirmClearPassword.setVisibility(View.GONE);
                    isConfirmPasswordOk = false;
                } else {
                    ivConfirmClearPassword.setVisibility(View.VISIBLE);
                    isConfirmPasswordOk = true;
                }
                checkNextBtn();
            }
        });


    }


    @Override
    @OnClickEvent(ids = {"ivNext",
            "ivClearPassword",
            "ivDisplayPassword",
            "ivConfirmClearPassword",
            "ivConfirmDisplayPassword"})
    public void onClick(View view) {
        int id = view.getId();
        // The checks run in a fixed order and stop at the first failure, so only one toast appears
        // per tap.
        if (id == R.id.ivNext) {
            String password = etPassword.getText().toString();
            if (!isConfirmPasswordOk) {
                showErrorTip(ViewUtils.getString(R.string.confirm_password_require));
                return;
            }
            // The empty case is left to the flags; a non-empty password shorter than six
            // characters, such as "abc12", is rejected, while "abc123" passes.
            if (!TextUtils.isEmpty(password) && password.length() < 6) {
                showErrorTip(ViewUtils.getString(R.string.tips_password_less));
                return;
            }
            String confirmPassWord = etConfirmPassword.getText().toString();
            if (!isPasswordOk) {
                showErrorTip(ViewUtils.getString(R.string.new_password_require));
                return;
            }
            if (!TextUtils.isEmpty(confirmPassWord) && confirmPassWord.length() < 6) {
                showErrorTip(ViewUtils.getString(R.string.tips_password_less));
                return;
            }
            // Mismatch, for example password "abc123" and confirmation "abc124", stops here before
            // anything is saved.
            if (!confirmPassWord.equals(password)) {
                showErrorTip(ViewUtils.getString(R.string.tips_password_not_match));
                return;
            }

            // The two strings are equal at this point, so saving the confirmation is the same as
            // saving the password.
            this.password = confirmPassWord;

            this.code = etCode.getText().toString();

            // The values are stored before the callback so the listener can read them through the
            // getters; with no listener set, the values are kept and nothing else happens.
            if (onStepListener != null) {
                onStepListener.OnContinueClick();
            }

        } else if (id == R.id.ivClearPassword) {
            // Clearing fires the password watcher, which hides this icon, clears isPasswordOk and
            // disables next.
            etPassword.setText("");
        } else if (id == R.id.ivDisplayPassword) {
            // Switches between masked and plain text, and the icon's selected state mirrors
            // isShowPassword.
            if (isShowPassword) {
                ivDisplayPassword.setSelected(false);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPassword = false;
            } else {
                ivDisplayPassword.setSelected(true);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPassword = true;
            }
        } else if (id == R.id.ivConfirmClearPassword) {
            // Clearing fires the confirmation watcher, which hides this icon and disables next.
            etConfirmPassword.setText("");
        } else if (id == R.id.ivConfirmDisplayPassword) {
            if (isShowConfirmPassword) {
                ivConfirmDisplayPassword.setSelected(false);
                etConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowConfirmPassword = false;
            } else {
                ivConfirmDisplayPassword.setSelected(true);
                etConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowConfirmPassword = true;
            }
        }
    }


    private void showErrorTip(String error) {
        ToastUtils.textToast(error);
    }

    /**
     * Example: code "1234", password "abcdef" and an empty confirmation leave next disabled until
     * the confirmation gets a character.
     */
    private void checkNextBtn() {
        if (isCodeOk && isPasswordOk && isConfirmPasswordOk) {
            ivNext.setEnabled(true);
        } else {
            ivNext.setEnabled(false);
        }
    }

    public void setOnStepListener(OnStepListener onStepListener) {
        this.onStepListener = onStepListener;
    }

    /**
     * Returns null until a tap on next has passed all checks.
     */
    public String getCode() {
        return this.code;
    }

    public String getPassword() {
        return this.password;
    }
}
