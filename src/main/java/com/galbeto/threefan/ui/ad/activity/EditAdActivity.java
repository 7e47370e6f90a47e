/*
 * Edits an existing ad. The ad passed in the intent prefills the title, content, location and
 * photo grid. Four flags track whether each part is valid, and checkPost enables the post button
 * only when all four are true. Photos come from the camera or gallery through PictureSelector and
 * reach photoList through the handler. The location comes from the device's location or from
 * ChooseLocationActivity, and every path ends in setLocation. Posting sends photoList,
 * locationBean, title, content and the ad id through RestClient.editAd. On success it posts
 * EditAdSuccessEvent and shows a dialog whose confirm button closes the screen.
 */
package com.galbeto.threefan.ui.ad.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.base.PermissionEnum;
import com.galbeto.threefan.base.PermissionListener;
import com.galbeto.threefan.bean.AdDataBean;
import com.galbeto.threefan.bean.AdPhotoItemBean;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.DataItemBean;
import com.galbeto.threefan.bean.LocationBean;
import com.galbeto.threefan.bean.ProfileLocationBean;
import com.galbeto.threefan.dialog.AlterContentDialog;
import com.galbeto.threefan.dialog.ChooseDataDialog;
import com.galbeto.threefan.dialog.ChoosePhotoDialog;
import com.galbeto.threefan.event.EditAdSuccessEvent;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.ad.adapter.EditPhotoAdapter;
import com.galbeto.threefan.ui.filter.ChooseLocationActivity;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.GlideEngine;
import com.galbeto.threefan.utils.ImageFileCompressEngine;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.location.LocationCustomManager;
import com.galbeto.threefan.utils.location.LocationUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * @Description: 编辑广告
 */
@BindLayoutById(layoutId = "activity_edit_ad")
public class EditAdActivity extends BaseActivity {
    @BindViewById
    private EditText etTitle;
    /**
     * Set by the title watcher only when the text has at least 5 characters. A shorter edit leaves
     * the last valid title here and clears isTitleOk instead.
     */
    private String title;
    private boolean isTitleOk;
    @BindViewById
    private EditText etContent;
    /**
     * Same rule as title with a 10-character minimum, so it keeps the last content that passed.
     */
    private String content;
    private boolean isContentOk;
    @BindViewById
    private TextView tvLocation;
    /**
     * Country, state and city as DataItemBeans carrying both name and id. It is sent to editAd,
     * and the result from ChooseLocationActivity replaces it outright.
     */
    private ProfileLocationBean locationBean;
    /**
     * Set only by setLocation. Once true, pickRegion skips device location and goes straight to
     * the manual chooser.
     */
    private boolean isLocationOk;
    @BindViewById
    private TextView ivPost;
    @BindViewById
    private NestedScrollView scrollView;
    private AdDataBean adDataBean;
    @BindViewById
    private RecyclerView rvPhotoList;
    private EditPhotoAdapter mAdapter;
    private static final int MAX_PHOTO_LENGTH = 6;
    /**
     * The adapter is built with this same list, so adding or removing items and then calling
     * notifyDataSetChanged updates the grid. It mixes server attachments with local items marked
     * isLocal.
     */
    private List<AdPhotoItemBean> photoList;
    private boolean isPhotoOk;
    /**
     * The latest picker result, left here by the callback for the handler to read.
     */
    private List<LocalMedia> imageList;
    private static final int REQUEST_CODE_LOCATION = 1;
    /**
     * Created on the first add-button click and reused afterwards.
     */
    private ChoosePhotoDialog dataDialog;
    private Call editAdCall;

    /**
     * The Handler is built during field initialisation on the thread that creates the activity, so
     * the picker result is turned into grid items on that thread's looper. New items are appended,
     * so photos already in the list stay. Returning false lets Handler fall through to its own
     * handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            List<AdPhotoItemBean> addList = new ArrayList<>();
            for (int i = 0; i < imageList.size(); i++) {
                LocalMedia media = imageList.get(i);
                AdPhotoItemBean bean = new AdPhotoItemBean();
                bean.setLocal(true);
                // A non-empty compressed path wins; if compression left it empty, the real path is
                // used instead.
                bean.setLocalUrl(TextUtils.isEmpty(media.getCompressPath()) ? media.getRealPath() : media.getCompressPath());
                addList.add(bean);
            }
            photoList.addAll(addList);
            mAdapter.notifyDataSetChanged();
            isPhotoOk = true;
            checkPost();
            return false;
        }
    });

    @Override
    protected void initUI() {
        etTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/times-new-roman.ttf"));
        etContent.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/times-new-roman.ttf"));
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Nine characters fail and ten pass. checkPost runs before content is updated,
                // which is harmless because it reads only the flags.
                if (TextUtils.isEmpty(editable.toString()) || editable.toString().length() < 10) {
                    isContentOk = false;
                    checkPost();
                } else {
                    isContentOk = true;
                    checkPost();
                    content = editable.toString();
                }
            }
        });
        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Four characters fail and five pass.
                if (TextUtils.isEmpty(editable.toString()) || editable.toString().length() < 5) {
                    isTitleOk = false;
                    checkPost();
                } else {
                    isTitleOk = true;
                    checkPost();
                    title = editable.toString();
                }
            }
        });
        // Three columns, with the divider drawable drawn between rows by a vertical
        // DividerItemDecoration.
        GridLayoutManager manager = new GridLayoutManager(mActivity, 3);
        rvPhotoList.addItemDecoration(getRecyclerViewDivider(R.drawable.edit_photo_divider));
        rvPhotoList.setLayoutManager(manager);
        photoList = new ArrayList<>();
        mAdapter = new EditPhotoAdapter(mActivity, photoList);
        rvPhotoList.setAdapter(mAdapter);
        // Starts empty so that setLocation, pickRegion and editAd never see a null bean, even when
        // no ad was passed.
        locationBean = new ProfileLocationBean();
        if (adDataBean != null) {
            if (!TextUtils.isEmpty(adDataBean.getTitle())) {
                // setText fires the title watcher, which stores only a title of 5 characters or
                // more, so the saved title is stored here too. The flag is then forced true, so a
                // saved title is accepted whatever its length.
                etTitle.setText(adDataBean.getTitle());
                title = adDataBean.getTitle();
                isTitleOk = true;
            }
            if (!TextUtils.isEmpty(adDataBean.getContent())) {
                // Same as the title: the content is stored here as the watcher skips a short one,
                // and the flag is then forced true regardless of length.
                etContent.setText(adDataBean.getContent());
                content = adDataBean.getContent();
                isContentOk = true;
            }
            // Each level is copied only if its name is non-empty, with its id taken alongside, so
            // missing levels stay null.
            if(!TextUtils.isEmpty(adDataBean.getCouName())){
                DataItemBean dataItemBean=new DataItemBean();
                dataItemBean.setText(adDataBean.getCouName());
                dataItemBean.setValue(adDataBean.getCouId());
                locationBean.setCountry(dataItemBean);
            }
            if(!TextUtils.isEmpty(adDataBean.getSttName())){
                DataItemBean dataItemBean=new DataItemBean();
                dataItemBean.setText(adDataBean.getSttName());
                dataItemBean.setValue(adDataBean.getSttId());
                locationBean.setState(dataItemBean);
            }
            if(!TextUtils.isEmpty(adDataBean.getCitName())){
                DataItemBean dataItemBean=new DataItemBean();
                dataItemBean.setText(adDataBean.getCitName());
                dataItemBean.setValue(adDataBean.getCitId());
                locationBean.setCity(dataItemBean);
            }
            // Runs even when none of the three levels was present. tvLocation then shows an empty
            // string and isLocationOk still becomes true.
            setLocation(locationBean);
            // isPhotoOk turns true only when the ad had at least one attachment.
            if (adDataBean.getAttachments() != null && adDataBean.getAttachments().size() > 0) {
                photoList.addAll(adDataBean.getAttachments());
                mAdapter.notifyDataSetChanged();
                isPhotoOk = true;
                checkPost();
            }
        }
        mAdapter.setAdPhotoListener(new EditPhotoAdapter.AdPhotoListener() {
            @Override
            public void onItemPhotoClick(int position) {

            }

            @Override
            public void onAddBtnClickListener() {
                // The chosen label is compared with the first entry to decide on the camera; any
                // other label opens the gallery.
                List<String> valueList = new ArrayList<>();
                valueList.add(ViewUtils.getString(R.string.label_take_photo));
                valueList.add(ViewUtils.getString(R.string.label_choose_photo_album));
                // The listener captures this first valueList, which holds the same two strings as
                // the lists built on later clicks.
                if (dataDialog == null) {
                    dataDialog = new ChoosePhotoDialog(mActivity, valueList);
                    dataDialog.setOnItemDataClickListener(new ChooseDataDialog.onItemDataClickListener() {
                        @Override
                        public void onItemDataClick(String data) {
                            if (data.equals(valueList.get(0))) {
                                PictureSelector.create(mActivity)
                                        .openCamera(SelectMimeType.ofImage())
                                        .setCompressEngine(new ImageFileCompressEngine())
                                        .forResult(onResultCallbackListener);
                            } else {
                                // single selection mode
                                PictureSelector.create(mActivity).openGallery(SelectMimeType.ofImage())
                                        .setSelectionMode(SelectModeConfig.SINGLE)
                                        .setImageEngine(GlideEngine.createGlideEngine())
                                        .isDirectReturnSingle(true)
                                        .setCompressEngine(new ImageFileCompressEngine())
                                        .forResult(onResultCallbackListener);
                            }
                        }
                    });
                }
                dataDialog.show();
            }

            @Override
            public void onDeleteBtnClick(int position) {
                // isPhotoOk goes false only when the last photo is removed; checkPost runs after
                // every removal.
                photoList.remove(position);
                mAdapter.notifyDataSetChanged();
                if (photoList.size() == 0) {
                    isPhotoOk = false;
                }
                checkPost();
            }
        });
    }

    /**
     * The camera and the gallery both deliver their results here.
     */
    private OnResultCallbackListener onResultCallbackListener = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            // A null or empty result is ignored. Otherwise it is stored in imageList for the
            // handler, which rebuilds items from it.
            if (result != null && result.size() > 0) {
                imageList = result;
                // The message's what value is not read; the handler only needs to be triggered.
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Bound to three view ids through the annotation.
     */
    @Override
    @OnClickEvent(ids = {"tvLocation", "ivPost", "ivClose"})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvLocation) {
            // Denial and onLessTarget both still call pickRegion, so the region flow continues
            // whatever the answer. Only the list form of onGranted does nothing.
            requestRunTimePermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    new PermissionListener() {
                        @Override
                        public void onLessTarget() {
                            pickRegion();
                        }

                        @Override
                        public void onGranted() {
                            pickRegion();
                        }

                        @Override
                        public void onGranted(List<String> grantedPermission) {

                        }

                        @Override
                        public void onDenied(List<String> deniedPermission) {
                            pickRegion();
                        }
                    }, PermissionEnum.LOCATION);
        } else if (id == R.id.ivPost) {
            // Reachable as a working tap only while checkPost has the button enabled.
            editAd();
        } else if (id == R.id.ivClose) {
            finish();
        }
    }

    /**
     * Uses adDataBean's id, so it relies on an ad having been passed in. The loading dialog is
     * closed on success, on failure and on error.
     */
    private void editAd() {
        openLoadingDialog();
        editAdCall = RestClient.editAd(photoList, locationBean, title, content, adDataBean.getId());
        editAdCall.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean response) {
                closeLoadingDialog();
                // Posted before the dialog so that listeners can refresh while this screen is
                // still open.
                EventUtils.post(new EditAdSuccessEvent());
                showUpdateSuccessDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                closeLoadingDialog();
            }

            @Override
            public void onError(BaseBean response) {
                closeLoadingDialog();
            }
        });
    }

    /**
     * Confirming dismisses the dialog and then finishes the activity.
     */
    private void showUpdateSuccessDialog() {
        AlterContentDialog dialog = new AlterContentDialog(this);
        dialog.setContent(ViewUtils.getString(R.string.label_update_success));
        dialog.setOnConfirmClickListener(new AlterContentDialog.onConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * GPS off: openGPS is given a runnable that opens the manual chooser. GPS on with no location
     * set yet: the device location is fetched. Otherwise the manual chooser opens directly.
     */
    private void pickRegion() {
        if (!LocationUtils.isMyGPSOpen(mContext)) {
            LocationUtils.openGPS(mContext, new Runnable() {
                @Override
                public void run() {
                    chooseLocationManually();
                }
            });
        } else {
            if (!isLocationOk) {
                openLoadingDialog();
                LocationCustomManager manager = new LocationCustomManager();
                manager.updateLocation(new LocationCustomManager.onLocationCustomManagerInterface() {
                    @Override
                    public void onLocationCustomManagerCallBack(int statusCode, LocationBean locationBean) {
                        closeLoadingDialog();
                        if (locationBean != null) {
                            DataItemBean city = new DataItemBean();
                            city.setText(locationBean.getCityName());
                            city.setValue(locationBean.getCityId());
                            EditAdActivity.this.locationBean.setCity(city);
                            DataItemBean state = new DataItemBean();
                            state.setText(locationBean.getStateName());
                            state.setValue(locationBean.getStateId());
                            EditAdActivity.this.locationBean.setState(state);
                            DataItemBean country = new DataItemBean();
                            country.setText(locationBean.getCountryName());
                            country.setValue(locationBean.getCountryId());
                            EditAdActivity.this.locationBean.setCountry(country);
                            setLocation(EditAdActivity.this.locationBean);
                        } else {
                            AlterContentDialog dialog = new AlterContentDialog(mActivity);
                            dialog.setContent(ViewUtils.getString(R.string.Failed_to_Get_Location_content));
                            dialog.setOptionText(ViewUtils.getString(R.string.Select_Manually));
                            dialog.setCancelText(ViewUtils.getString(R.string.Locate_Again));
                            dialog.setOnCancelClickListener(new AlterContentDialog.onCancelClickListener() {
                                @Override
                                public void onCancelClick() {
                                    pickRegion();
                                    dialog.dismiss();
                                }
                            });
                            dialog.setOnOptionClickListener(new AlterContentDialog.OnOptionClickListener() {
                                @Override
                                public void onOptionClick() {
                                    chooseLocationManually();
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                });
            } else {
                chooseLocationManually();
            }
        }
    }

    /**
     * Passes the current selection and a true flag, then waits for REQUEST_CODE_LOCATION in
     * onActivityResult, which reads the same extra key.
     */
    private void chooseLocationManually() {
        Intent intent = new Intent(mActivity, ChooseLocationActivity.class);
        intent.putExtra("EXTRA_PROFILE_LOCATION", locationBean);
        intent.putExtra("EXTRA_PROFILE_IS_SIGN", true);
        startActivityForResult(intent, REQUEST_CODE_LOCATION);
    }


    /**
     * A missing level becomes a null string and is skipped by getLocationInfo. The text colour is
     * set to the filled-in colour and the location flag is raised.
     */
    private void setLocation(ProfileLocationBean locationBean) {
        String country = null;
        String state = null;
        String city = null;
        if (locationBean.getCountry() != null)
            country = locationBean.getCountry().getText();
        if (locationBean.getState() != null)
            state = locationBean.getState().getText();
        if (locationBean.getCity() != null)
            city = locationBean.getCity().getText();
        tvLocation.setText(getLocationInfo(country, state, city));
        tvLocation.setTextColor(ViewUtils.getColor(R.color.color_3F3F3F));
        isLocationOk = true;
        checkPost();
    }

    /**
     * Joins the non-empty parts from smallest to largest with ", " only between them. For example,
     * city null, state "S", country "C" gives "S, C", and all empty gives "".
     */
    private String getLocationInfo(String country, String state, String city) {
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(city)) {
            sb.append(city);
        }
        if (!TextUtils.isEmpty(state)) {
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append(", ");
            }
            sb.append(state);
        }
        if (!TextUtils.isEmpty(country)) {
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append(", ");
            }
            sb.append(country);
        }
        return sb.toString();
    }


    public RecyclerView.ItemDecoration getRecyclerViewDivider(int id) {
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(this.getResources().getDrawable(id));
        return dividerItemDecoration;
    }

    /**
     * The post button is enabled only when content, location, title and photos are all valid.
     */
    private void checkPost() {
        if (isContentOk && isLocationOk && isTitleOk && isPhotoOk) {
            ivPost.setEnabled(true);
        } else {
            ivPost.setEnabled(false);
        }
    }


    @Override
    protected void getExtraData() {
        super.getExtraData();
        // Stays null when the extra is absent, and initUI then skips all prefilling.
        adDataBean = (AdDataBean) getIntent().getSerializableExtra("INTENT_AD_DETAIL_INFO");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the location chooser counts. The returned bean replaces
        // locationBean and goes through setLocation.
        if (requestCode == REQUEST_CODE_LOCATION && resultCode == RESULT_OK) {
            locationBean = (ProfileLocationBean) data.getSerializableExtra("EXTRA_PROFILE_LOCATION");
            setLocation(locationBean);
        }
    }
}
