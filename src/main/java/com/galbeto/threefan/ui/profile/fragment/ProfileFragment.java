/*
 * Shows the signed-in user's own profile screen. On view creation it fetches the profile from the
 * server, keeps the result in profileInfoBean and fills the avatar, name and age, gender and
 * location, verification, subscription and coin views, showing a retry view when the load fails.
 * Clicks open other screens based on that bean; the photo option opens a camera or album picker
 * whose single result is passed to a Handler that previews the file, posts an UpdateAvatarEvent
 * and uploads it. Event-bus handlers, registered in viewCreated and unregistered in onDestroy,
 * keep the bean and views in step with changes made on other screens.
 */
package com.galbeto.threefan.ui.profile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.base.BaseFragment;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.ProfileLocationBean;
import com.galbeto.threefan.bean.UserProfileInfoBean;
import com.galbeto.threefan.bean.UserProfileInfoDataBean;
import com.galbeto.threefan.dialog.AlterContentDialog;
import com.galbeto.threefan.dialog.ChooseDataDialog;
import com.galbeto.threefan.dialog.ChoosePhotoDialog;
import com.galbeto.threefan.event.SignInCoinsEvent;
import com.galbeto.threefan.event.UpdateAvatarEvent;
import com.galbeto.threefan.event.UpdateProfileEvent;
import com.galbeto.threefan.event.UpgradeSuccessEvent;
import com.galbeto.threefan.event.VerifyEvent;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.ad.activity.PublishAdActivity;
import com.galbeto.threefan.ui.ad.activity.UserAdActivity;
import com.galbeto.threefan.ui.payment.activity.BuyCoinsActivity;
import com.galbeto.threefan.ui.payment.activity.PaymentActivity;
import com.galbeto.threefan.ui.profile.activity.CoinsSignInActivity;
import com.galbeto.threefan.ui.profile.activity.VerifyActivity;
import com.galbeto.threefan.ui.setting.activity.SettingActivity;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.GlideEngine;
import com.galbeto.threefan.utils.ImageFileCompressEngine;
import com.galbeto.threefan.utils.LoadPhotoUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.ProgressView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class ProfileFragment extends BaseFragment {
    @BindViewById
    private SimpleDraweeView sdvPhoto;
    @BindViewById
    private TextView tvName, tvInfo, tvPhotoVerify, tvCoins;
    @BindViewById
    private ImageView ivVerify, ivUpgrade, ivGold, ivPhotoOption, ivAvatarBg;
    @BindViewById
    private ProgressView mProgressView;
    @BindViewById
    private View flCoins, lnlEarnFreeCoins;

    /**
     * Pending Retrofit calls; requestProfileCall is replaced on every retry of requestInfo and
     * cancelled in onDestroy.
     */
    private Call requestProfileCall, uploadAvatarCall;
    /**
     * Loaded profile, null until requestInfo succeeds or an UpdateProfileEvent arrives; onClick
     * and onHiddenChanged read it to decide what to do.
     */
    private UserProfileInfoBean profileInfoBean;
    /**
     * Set before the upload prompt is shown, so the prompt appears at most once per fragment
     * instance however often the hidden state changes.
     */
    private boolean hasShowUploadDialog;
    /**
     * Built on the first call to choosePhotoDialog and reused on later calls.
     */
    private ChoosePhotoDialog photoDialog;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, null);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // The profile load is queued first; the event-bus registration that follows enables the
        // @Subscribe handlers below until onDestroy removes it.
        requestInfo();

        EventUtils.registerEventBus(this);
    }

    @Override
    protected void onHiddenChanged() {
        super.onHiddenChanged();
        // Prompts only once a profile has loaded with an empty avatar; before the first load the
        // bean is null and nothing happens.
        if (profileInfoBean != null && TextUtils.isEmpty(profileInfoBean.getAvatar()) && !hasShowUploadDialog) {
            hasShowUploadDialog = true;
            showUploadPhotoDialog();
        }
    }

    /**
     * "Later" only dismisses the prompt; "Upload now" dismisses it and opens the same camera or
     * album chooser as the photo option icon.
     */
    private void showUploadPhotoDialog() {
        AlterContentDialog dialog = new AlterContentDialog(mActivity);
        dialog.setContent(ViewUtils.getString(R.string.label_upload_photo_content));
        dialog.setTitle(ViewUtils.getString(R.string.label_upload_photo_title));
        dialog.setCancelText(ViewUtils.getString(R.string.label_later));
        dialog.setOptionText(ViewUtils.getString(R.string.label_upload_now));
        dialog.setOnOptionClickListener(new AlterContentDialog.OnOptionClickListener() {
            @Override
            public void onOptionClick() {
                dialog.dismiss();
                choosePhotoDialog();
            }
        });
        dialog.setOnCancelClickListener(new AlterContentDialog.onCancelClickListener() {
            @Override
            public void onCancelClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The user id comes from the app-wide user info, so the signed-in user data must already be
     * present; each retry calls this again and replaces requestProfileCall.
     */
    private void requestInfo() {
        mProgressView.showLoading();
        requestProfileCall = RestClient.getUserProfileInfo(ThreeFanApp.getUserInfo().getData().getUserId());
        requestProfileCall.enqueue(new CustomCallBack<UserProfileInfoDataBean>() {
            @Override
            public void onSuccess(Call call, UserProfileInfoDataBean res) {
                // Views are filled only when the response carries data; otherwise the error view
                // offers a retry.
                if (res != null && res.getData() != null) {
                    profileInfoBean = res.getData();
                    // Without an avatar the drawee is hidden, a gender-based default image fills
                    // the background view and the option icon becomes "add"; otherwise the avatar
                    // loads at PX_300 with the drawee's own rounding and the icon becomes
                    // "change".
                    if (TextUtils.isEmpty(profileInfoBean.getAvatar())) {
                        sdvPhoto.setVisibility(View.GONE);
                        ivAvatarBg.setImageDrawable(ViewUtils.getDrawable(LoadPhotoUtils.getDefaultAvatar(profileInfoBean.getGender().getValue())));
                        ivPhotoOption.setImageDrawable(ViewUtils.getDrawable(R.drawable.icon_me_add_photo));
                    } else {
                        LoadPhotoUtils.setUserAvatarWithTag(sdvPhoto, profileInfoBean.getGender().getValue(),
                                profileInfoBean.getAvatar(), LoadPhotoUtils.PX_300,
                                sdvPhoto.getHierarchy().getRoundingParams());
                        sdvPhoto.setVisibility(View.VISIBLE);
                        ivPhotoOption.setImageDrawable(ViewUtils.getDrawable(R.drawable.icon_me_change_photo));
                    }
                    // Age is appended only when positive: username "Sam" with age 27 gives "Sam,
                    // 27", and age 0 gives just "Sam".
                    if (profileInfoBean.getAge() > 0) {
                        tvName.setText(profileInfoBean.getUsername() + ", " + profileInfoBean.getAge());
                    } else {
                        tvName.setText(profileInfoBean.getUsername());
                    }
                    if (profileInfoBean.getLocation() != null) {
                        ProfileLocationBean locationBean = profileInfoBean.getLocation();
                        String country = null;
                        String state = null;
                        String city = null;
                        if (locationBean.getCountry() != null) {
                            country = locationBean.getCountry().getText();
                        }
                        if (locationBean.getState() != null) {
                            state = locationBean.getState().getText();
                        }
                        if (locationBean.getCity() != null) {
                            city = locationBean.getCity().getText();
                        }
                        // Gender text and location are joined by a middle dot: "Female", city
                        // "Austin", state "Texas", country "United States" give "Female·Austin,
                        // Texas, US".
                        tvInfo.setText(profileInfoBean.getGender().getText() + "·" + getLocationInfo(country, state, city));
                    } else {
                        tvInfo.setText(profileInfoBean.getGender().getText());
                    }
                    // 1 means verified and shows the badge, 2 means pending; any other value hides
                    // the badge and leaves tvPhotoVerify with its layout text.
                    if (profileInfoBean.getVerified() == 1) {
                        tvPhotoVerify.setText(
                                ViewUtils.getString(R.string.label_Photo_Verified));
                        ivVerify.setVisibility(View.VISIBLE);
                    } else if (profileInfoBean.getVerified() == 2) {
                        tvPhotoVerify.setText(
                                ViewUtils.getString(R.string.label_verify_pending));
                        ivVerify.setVisibility(View.GONE);
                    } else {
                        ivVerify.setVisibility(View.GONE);
                    }
                    // A subscribe value of 1 marks a premium member with the gold badge and
                    // premium icon; onClick then ignores taps on ivUpgrade.
                    if (profileInfoBean.getSubscribe() == 1) {
                        ivGold.setVisibility(View.VISIBLE);
                        ivUpgrade.setImageDrawable(ViewUtils.getDrawable(R.drawable.icon_profile_premium));
                    } else {
                        ivGold.setVisibility(View.GONE);
                        ivUpgrade.setImageDrawable(ViewUtils.getDrawable(R.drawable.icon_profile_upgrade));
                    }
                    // The coin count is turned into a string and placed into the
                    // label_profile_coins format resource.
                    tvCoins.setText(String.format(ViewUtils.getString(R.string.label_profile_coins), profileInfoBean.getCoins() + ""));
                    // Both coin entries are shown only when the app_has_video boolean resource is
                    // true.
                    if (!ViewUtils.getBoolean(R.bool.app_has_video)) {
                        flCoins.setVisibility(View.GONE);
                        lnlEarnFreeCoins.setVisibility(View.GONE);
                    } else {
                        flCoins.setVisibility(View.VISIBLE);
                        lnlEarnFreeCoins.setVisibility(View.VISIBLE);
                    }
                    mProgressView.showContent();
                } else {
                    // A response with no data is handled like a server error, so the user still
                    // gets the retry view.
                    onError(res);
                }
            }

            @Override
            public void onError(BaseBean res) {
                // The retry shows the loading view and calls requestInfo again, which issues a
                // fresh request.
                mProgressView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressView.showLoading();
                        requestInfo();
                    }
                });
            }

            @Override
            public void onFailure(Call<UserProfileInfoDataBean> call, Throwable t) {
                // The base callback's own failure handling runs first, then the same retry view as
                // in onError is shown.
                super.onFailure(call, t);
                mProgressView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressView.showLoading();
                        requestInfo();
                    }
                });
            }
        });
    }

    /**
     * The callbacks only close the loading dialog; the preview was already set by the Handler
     * before the upload started, so the views are not changed by the result.
     */
    private void uploadPhoto(String path) {
        openLoadingDialog();
        uploadAvatarCall = RestClient.uploadAvatar(path);
        uploadAvatarCall.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean baseBean) {
                closeLoadingDialog();
            }

            @Override
            public void onError(BaseBean baseBean) {
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                closeLoadingDialog();
            }
        });
    }

    /**
     * Joins the non-empty parts in city, state, country order, with ", " only between parts that
     * are present: a null city, state "Ontario" and country "Canada" give "Ontario, CA"; all parts
     * empty give an empty string.
     */
    private String getLocationInfo(String country, String state, String city) {
        StringBuffer stringBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(city)) {
            stringBuffer.append(city);
        }
        if (!TextUtils.isEmpty(state)) {
            if (!TextUtils.isEmpty(stringBuffer.toString())) {
                stringBuffer.append(", ");
            }
            stringBuffer.append(state);
        }
        if (!TextUtils.isEmpty(country)) {
            if (!TextUtils.isEmpty(stringBuffer.toString())) {
                stringBuffer.append(", ");
            }
            // Shorten a few well-known country names to their codes
            if ("United States".equals(country)) {
                country = "US";
            } else if ("Canada".equals(country)) {
                country = "CA";
            } else if ("Australia".equals(country)) {
                country = "AU";
            } else if ("United Kingdom".equals(country)) {
                country = "GB";
            }
            stringBuffer.append(country);
        }
        return stringBuffer.toString();
    }

    @OnClickEvent(ids = {"lnlSetting", "lnlMyAd", "lnlVerify", "ivUpgrade", "ivPhotoOption", "lnlPostAd", "flCoins", "lnlEarnFreeCoins"})
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.lnlSetting:
                intent = new Intent(mActivity, SettingActivity.class);
                // The whole loaded bean goes to the settings screen under the INTENT_PROFILE_INFO
                // key.
                intent.putExtra("INTENT_PROFILE_INFO", profileInfoBean);
                startActivity(intent);
                break;

            case R.id.lnlMyAd:
                intent = new Intent(mActivity, UserAdActivity.class);
                // The user ad list is opened for this user's own id and name.
                intent.putExtra("INTENT_CHAT_USER_ID", profileInfoBean.getUserId());
                intent.putExtra("INTENT_CHAT_CHAT_USER_NAME", profileInfoBean.getUsername());
                startActivity(intent);
                break;
            case R.id.lnlVerify:
                // Verified users (1) get no action, pending users (2) see the in-review dialog and
                // everyone else opens VerifyActivity; verifyPhotoEvent sets 2 after a submission.
                if (profileInfoBean.getVerified() == 1) break;
                if (profileInfoBean.getVerified() == 2) {
                    showInReviewDialog();
                } else {
                    startActivity(new Intent(mActivity, VerifyActivity.class));
                }
                break;
            case R.id.ivUpgrade:
                // Only non-subscribers go to payment; upgradeSuccess sets subscribe to 1 so later
                // taps do nothing.
                if (profileInfoBean.getSubscribe() != 1) {
                    startActivity(new Intent(mActivity, PaymentActivity.class));
                }
                break;

            case R.id.ivPhotoOption:
                choosePhotoDialog();
                break;
            case R.id.lnlPostAd:
                startActivity(new Intent(mActivity, PublishAdActivity.class));
                break;

            case R.id.flCoins:
                startActivity(new Intent(mActivity, BuyCoinsActivity.class));
                break;

            case R.id.lnlEarnFreeCoins:
                startActivity(new Intent(mActivity, CoinsSignInActivity.class));
                break;
        }
    }

    private void choosePhotoDialog() {
        // The labels are rebuilt on every call, but the listener, created only once, compares
        // against the first call's list; both lists come from the same string resources, so the
        // labels match.
        List<String> valueList = new ArrayList<>();
        valueList.add(ViewUtils.getString(R.string.label_take_photo));
        valueList.add(ViewUtils.getString(R.string.label_choose_photo_album));
        if (photoDialog == null) {
            photoDialog = new ChoosePhotoDialog(mActivity, valueList);
            photoDialog.setOnItemDataClickListener(new ChooseDataDialog.onItemDataClickListener() {
                @Override
                public void onItemDataClick(String value) {
                    // The first label opens the camera; any other choice opens the album in
                    // single-selection mode, returning as soon as one image is picked and showing
                    // thumbnails through Glide. Both paths compress the image and report to
                    // onResultCallbackListener.
                    if (value.equals(valueList.get(0))) {
                        PictureSelector.create(mActivity)
                                .openCamera(SelectMimeType.ofImage())
                                .setCompressEngine(new ImageFileCompressEngine())
                                .forResult(onResultCallbackListener);
                    } else {
                        PictureSelector.create(mActivity)
                                .openGallery(SelectMimeType.ofImage())
                                .setSelectionMode(SelectModeConfig.SINGLE)
                                .setImageEngine(GlideEngine.createGlideEngine())
                                .isDirectReturnSingle(true)
                                .setCompressEngine(new ImageFileCompressEngine())
                                .forResult(onResultCallbackListener);
                    }

                }
            });
        }
        photoDialog.show();
    }

    /**
     * Keeps only the first selected item in image and posts message 0, so the preview and upload
     * run in the Handler's callback rather than in the picker callback; a cancelled pick does
     * nothing.
     */
    private OnResultCallbackListener onResultCallbackListener = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            if (result != null && result.size() > 0) {
                image = result.get(0);
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * The Handler is bound to the looper of the thread that creates the fragment, and
     * handleMessage reads the image stored by the picker callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String imgPath;
            // The compressed file is preferred when the compress engine produced one, falling back
            // to the real file path.
            if (!TextUtils.isEmpty(image.getCompressPath())) {
                imgPath = image.getCompressPath();
            } else {
                imgPath = image.getRealPath();
            }
            sdvPhoto.setImageURI("file://" + imgPath);
            sdvPhoto.setVisibility(View.VISIBLE);
            ivAvatarBg.setVisibility(View.VISIBLE);
            // Other screens are told about the new local avatar path before the upload finishes.
            EventUtils.post(new UpdateAvatarEvent(imgPath));
            uploadPhoto(imgPath);
            // Returning false lets the Handler's own handleMessage run after this callback, which
            // by default does nothing.
            return false;
        }
    });

    /**
     * The latest picked image, written by onResultCallbackListener and read by the Handler.
     */
    private LocalMedia image;

    /**
     * A single confirm button only dismisses the dialog.
     */
    private void showInReviewDialog() {
        AlterContentDialog dialog = new AlterContentDialog(mActivity);
        dialog.setTitle(ViewUtils.getString(R.string.label_in_review));
        dialog.setContent(ViewUtils.getString(R.string.label_in_review_content));
        dialog.setOnConfirmClickListener(new AlterContentDialog.onConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Subscribe
    public void updateProfile(UpdateProfileEvent event) {
        if (event == null) {
            return;
        }
        // Only the stored bean is replaced; the views keep their current values, so the new data
        // takes effect on later clicks.
        profileInfoBean = event.userProfileInfoBean;
    }

    @Subscribe
    public void verifyPhotoEvent(VerifyEvent event) {
        if (event == null) {
            return;
        }
        // The pending label is set even when the profile has not loaded yet.
        tvPhotoVerify.setText(ViewUtils.getString(R.string.label_verify_pending));
        // Keeps the bean in step with the pending label, so a later tap on lnlVerify shows the
        // review dialog instead of opening VerifyActivity. Before the profile has loaded there is
        // no bean yet.
        if (profileInfoBean != null) {
            profileInfoBean.setVerified(2);
        }
    }

    @Subscribe
    public void upgradeSuccess(UpgradeSuccessEvent event) {
        if (event == null) {
            return;
        }
        // The bean is updated only once loaded, but the badge and upgrade icon switch to premium
        // in every case.
        if (profileInfoBean != null) {
            profileInfoBean.setSubscribe(1);
        }
        ivGold.setVisibility(View.VISIBLE);
        ivUpgrade.setImageDrawable(ViewUtils.getDrawable(R.drawable.icon_profile_premium));
    }

    @Subscribe
    public void signInCoinsEvent(SignInCoinsEvent event) {
        // Skipped once the fragment has no activity.
        if (event == null || mActivity == null) {
            return;
        }
        // The count comes from the app-wide user info instead of profileInfoBean and is shown as a
        // bare number, without the label_profile_coins format used after loading.
        tvCoins.setText(ThreeFanApp.getUserInfo().getData().getCoins() + "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending profile request, then removes the event-bus registration made in
        // viewCreated so no @Subscribe method runs on the destroyed fragment.
        if (requestProfileCall != null) {
            requestProfileCall.cancel();
        }
        EventUtils.unregisterEventBus(this);
    }
}
