/*
 * Opening screen with sign-up and sign-in buttons and a terms line turned into two tappable links
 * that open pages in WebViewActivity. In initUI, if a device UUID is cached, it fetches an auth
 * token and then checks the device with that token. Two specific error codes open a contact
 * dialog, and other errors show the server's message. Both requests are held in fields so
 * onDestroy can cancel them.
 */
package com.galbeto.threefan.ui.sign;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galbeto.threefan.R;
import com.galbeto.threefan.WebViewActivity;
import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.TokenInfoBean;
import com.galbeto.threefan.dialog.ContactUsAlterDialog;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.sign.signin.SignInActivity;
import com.galbeto.threefan.ui.sign.signup.SignUpActivity;
import com.galbeto.threefan.utils.CacheUtils;
import com.galbeto.threefan.utils.ToastUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.zackratos.ultimatebarx.ultimatebarx.UltimateBarX;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_sign_choose")
public class SignChooseActivity extends BaseActivity {

    /**
     * Its text is cut into links by fixed character offsets, so changing the string moves what the
     * links cover.
     */
    @BindViewById
    private TextView tvService;
    private Call authCall;
    private Call checkDeviceCall;

    @Override
    protected void initUI() {
        UltimateBarX.with(this)
                .transparent()
                .light(false)
                .applyStatusBar();

        SpannableString spannableString = new SpannableString(tvService.getText().toString());

        ClickableSpan termsOfUseClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("EXTRA_TARGET_PAGE", "EXTRA_SETTINGS_TERM_OF_USE");
                startActivity(intent);
            }
        };

        ClickableSpan privacyPolicyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("EXTRA_TARGET_PAGE", "EXTRA_SETTINGS_PRIVACY_POLICY");
                startActivity(intent);
            }
        };

        // Spans run from start up to but not including end, so this link covers characters 30 to
        // 35; with a 70-character text, the privacy link below covers 53 to 69.
        spannableString.setSpan(termsOfUseClickableSpan, 30, 36, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(privacyPolicyClickableSpan, 53, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The colour spans use the same ranges as the click spans, so only the linked words turn
        // white.
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 30, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 53, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod a ClickableSpan in a TextView receives no taps.
        tvService.setMovementMethod(LinkMovementMethod.getInstance());

        tvService.setText(spannableString);

        // A transparent highlight stops the default press background from showing when a link is
        // tapped.
        tvService.setHighlightColor(ViewUtils.getColor(R.color.transparent));

        checkDeviceId();
    }

    /**
     * Does nothing when no UUID is cached. The token from auth goes straight into checkDevice and
     * is not stored elsewhere. An auth error and a successful check both end silently.
     */
    private void checkDeviceId() {
        String deviceUUID = CacheUtils.getInstance().getDeviceUUID();
        if (!TextUtils.isEmpty(deviceUUID)) {
            authCall = RestClient.auth();
            authCall.enqueue(new CustomCallBack<TokenInfoBean>() {
                @Override
                public void onSuccess(Call call, TokenInfoBean tokenInfoBean) {
                    checkDeviceCall = RestClient.checkDevice(tokenInfoBean.getAccess_token());
                    checkDeviceCall.enqueue(new CustomCallBack() {
                        @Override
                        public void onError(BaseBean baseBean) {
                            if (baseBean != null) {
                                // The error code is compared as a string, and a null error body is
                                // ignored.
                                if ("30001038".equals(baseBean.getCode()) || "30001039".equals(baseBean.getCode())) {
                                    showContactDialog();
                                } else {
                                    if (!TextUtils.isEmpty(baseBean.getMessage())) {
                                        ToastUtils.textToast(baseBean.getMessage());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onSuccess(Call call, BaseBean baseBean) {

                        }
                    });
                }

                @Override
                public void onError(BaseBean baseBean) {

                }
            });
        }
    }

    private void showContactDialog() {
        new ContactUsAlterDialog(mActivity).show();
    }

    /**
     * Opens the sign-up or sign-in screen and leaves this one on the back stack.
     */
    @Override
    @OnClickEvent(ids = {"flSignUp", "flSignIn"})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.flSignUp) {
            startActivity(new Intent(this, SignUpActivity.class));
        } else if (id == R.id.flSignIn) {
            startActivity(new Intent(this, SignInActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any request still in flight, so no dialog or toast comes from a response after
        // the activity is destroyed.
        if (authCall != null) {
            authCall.cancel();
        }
        if (checkDeviceCall != null) {
            checkDeviceCall.cancel();
        }
    }
}
