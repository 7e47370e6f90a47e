/*
 * Settings screen that shows the app version and a notification switch, and opens contact, terms,
 * privacy and store subscription pages. initUI reads profileInfoBean, which getExtraData loads
 * from the intent, so it depends on getExtraData running first. Sign out and delete account each
 * ask for confirmation first. Delete fetches a signature key, then calls deleteAccount with it.
 * Both flows end in logoutApp, which clears the stored user and opens sign-in.
 */
package com.galbeto.threefan.ui.setting.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.WebViewActivity;
import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.SignatureDataBean;
import com.galbeto.threefan.bean.UserProfileInfoBean;
import com.galbeto.threefan.dialog.AlterContentDialog;
import com.galbeto.threefan.event.UpdateProfileEvent;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.sign.signin.SignInActivity;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.FilterUtils;
import com.galbeto.threefan.utils.PackageUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_setting")
public class SettingActivity extends BaseActivity {
    @BindViewById
    private CheckBox cbAnyWhere;
    private Call setNotificationStatusCall;
    @BindViewById
    private TextView tvVersion;
    /**
     * The profile passed in by the opener. Its notice value of 1 means notifications are on, and
     * it is updated locally when the switch changes.
     */
    private UserProfileInfoBean profileInfoBean;
    private Call getSignatureCall, deleteProfileCall, signOutCall;

    @Override
    protected void initUI() {
        tvVersion.setText("Version " + PackageUtils.getVersionName(mContext));
        // The checked state is set before the listener is attached, so the initial value does not
        // send a request.
        cbAnyWhere.setChecked(profileInfoBean.getNotice() == 1);
        cbAnyWhere.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The local bean is updated before the request. The server call's success posts
                // that bean in an UpdateProfileEvent.
                if (isChecked) {
                    profileInfoBean.setNotice(1);
                    setNotificationStatus(1);

                } else {
                    profileInfoBean.setNotice(0);
                    setNotificationStatus(0);
                }
            }
        });
    }

    @Override
    @OnClickEvent(ids = {"ivClose", "lnlContactUs", "lnlTermService", "lnlPrivacyPolicy", "tvLogOut", "lnlDeleteAccount", "lnlManageSubscriptions"})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivClose) {
            finish();
        } else if (id == R.id.lnlContactUs) {
            Intent intent = new Intent(mActivity, ContactUsActivity.class);
            startActivity(intent);
        } else if (id == R.id.lnlTermService) {
            Intent intent = new Intent(mActivity, WebViewActivity.class);
            intent.putExtra("EXTRA_TARGET_PAGE", "EXTRA_SETTINGS_TERM_OF_USE");
            startActivity(intent);
        } else if (id == R.id.lnlPrivacyPolicy) {
            Intent intent = new Intent(mActivity, WebViewActivity.class);
            intent.putExtra("EXTRA_TARGET_PAGE", "EXTRA_SETTINGS_PRIVACY_POLICY");
            startActivity(intent);
        } else if (id == R.id.tvLogOut) {
            //退出登录
            AlterContentDialog dialog = new AlterContentDialog(this);
            dialog.setTitle(ViewUtils.getString(R.string.label_sign_out));
            dialog.setContent(ViewUtils.getString(R.string.label_sign_out_tip));
            // The confirming "Yes" label sits on the cancel button, so the cancel listener
            // performs sign out. The option button, labelled "No", only dismisses. The delete
            // dialog below uses the same layout.
            dialog.setCancelText(ViewUtils.getString(R.string.label_Yes));
            dialog.setOptionText(ViewUtils.getString(R.string.label_No));
            dialog.setOnCancelClickListener(new AlterContentDialog.onCancelClickListener() {
                @Override
                public void onCancelClick() {
                    signOut();
                }
            });
            dialog.setOnOptionClickListener(new AlterContentDialog.OnOptionClickListener() {
                @Override
                public void onOptionClick() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (id == R.id.lnlDeleteAccount) {
            AlterContentDialog dialog = new AlterContentDialog(this);
            dialog.setTitle(ViewUtils.getString(R.string.label_Delete_Account));
            dialog.setContent(ViewUtils.getString(R.string.label_delete_account_tip));
            dialog.setCancelText(ViewUtils.getString(R.string.label_Yes));
            dialog.setOptionText(ViewUtils.getString(R.string.label_No));
            dialog.setOnCancelClickListener(new AlterContentDialog.onCancelClickListener() {
                @Override
                public void onCancelClick() {
                    deleteProfile();
                }
            });
            dialog.setOnOptionClickListener(new AlterContentDialog.OnOptionClickListener() {
                @Override
                public void onOptionClick() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (id == R.id.lnlManageSubscriptions) {
            //Manage Subscriptions
            Intent intent = new Intent();
            // A VIEW intent on the URL from the string resources, handled by whatever app claims
            // that URL.
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(ViewUtils.getString(R.string.label_play_store_subscription_url));
            intent.setData(content_url);
            startActivity(intent);
        }
    }

    /**
     * A two-step request: the key from getSignatureKey is required by deleteAccount. The loading
     * dialog stays open until the second call finishes or either call fails.
     */
    private void deleteProfile() {
        openLoadingDialog();
        getSignatureCall = RestClient.getSignatureKey();
        getSignatureCall.enqueue(new CustomCallBack<SignatureDataBean>() {
            @Override
            public void onSuccess(Call<SignatureDataBean> call, SignatureDataBean signatureDataBean) {
                // If the key response has no data, the dialog closes and no delete request is
                // sent.
                if (signatureDataBean != null && signatureDataBean.getData() != null) {
                    deleteProfileCall = RestClient.deleteAccount(signatureDataBean.getData().getKey());
                    deleteProfileCall.enqueue(new CustomCallBack<BaseBean>() {
                        @Override
                        public void onSuccess(Call<BaseBean> call, BaseBean baseBean) {
                            closeLoadingDialog();
                            // A deleted account is signed out locally the same way as a normal
                            // sign out.
                            logoutApp();
                        }

                        @Override
                        public void onError(BaseBean baseBean) {
                            closeLoadingDialog();
                        }

                        @Override
                        public void onFailure(Call<BaseBean> call, Throwable t) {
                            super.onFailure(call, t);
                            closeLoadingDialog();
                        }
                    });
                } else {
                    closeLoadingDialog();
                }
            }

            @Override
            public void onError(BaseBean baseBean) {
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Call<SignatureDataBean> call, Throwable t) {
                super.onFailure(call, t);
                closeLoadingDialog();
            }
        });
    }

    /**
     * On success the local session is cleared. On error or failure the user stays signed in.
     */
    private void signOut() {
        openLoadingDialog();
        signOutCall = RestClient.signOut();
        signOutCall.enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean baseBean) {
                closeLoadingDialog();
                logoutApp();
            }

            @Override
            public void onError(BaseBean baseBean) {
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                super.onFailure(call, t);
                closeLoadingDialog();
            }
        });
    }

    /**
     * Runs with no loading dialog, and errors are ignored. A failed request leaves the local bean
     * and switch showing the new value.
     */
    private void setNotificationStatus(int status) {
        setNotificationStatusCall = RestClient.setNotificationStatus(status);
        setNotificationStatusCall.enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean baseBean) {
                EventUtils.post(new UpdateProfileEvent(profileInfoBean));
            }

            @Override
            public void onError(BaseBean baseBean) {

            }
        });
    }

    /**
     * Clears the token and data on the in-memory user info, saves a null user, removes the tracked
     * activities, then opens SignInActivity. The filter state is cleared after the sign-in screen
     * is started.
     */
    private void logoutApp() {
        ThreeFanApp.getUserInfo().setToken(null);
        ThreeFanApp.getUserInfo().setData(null);
        ThreeFanApp.saveUserInfo(null);
        ThreeFanApp.removeActivities();
        Intent intent = new Intent(ThreeFanApp.getInstance(), SignInActivity.class);
        startActivity(intent);

        FilterUtils.getInstance().clearFilterBean();

    }

    @Override
    protected void getExtraData() {
        super.getExtraData();
        // The opener must pass the profile under "INTENT_PROFILE_INFO"; initUI dereferences it
        // without a null check.
        profileInfoBean = (UserProfileInfoBean) getIntent().getSerializableExtra("INTENT_PROFILE_INFO");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any sign-out, key or delete request still running when the screen is destroyed.
        if (signOutCall != null) {
            signOutCall.cancel();
        }
        if (deleteProfileCall != null) {
            deleteProfileCall.cancel();
        }
        if (getSignatureCall != null) {
            getSignatureCall.cancel();
        }

    }
}
