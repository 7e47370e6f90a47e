/*
 * Builds and submits an ad made of a title, body text, one or more photos and a location, all sent
 * in a single request. Four readiness flags (title, content, photo, location) are each changed by
 * their own input path: the two text watchers, the photo picker and delete callback, and the
 * location lookup or picker result. Each change ends in checkPost, which enables the post button
 * only while all four are set. Picked photos pass through the main-thread handler before being
 * appended to the shared photoList that the grid adapter, the preview dialog and the request all
 * use. A successful post broadcasts a PublishAdEvent and closes the screen.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.base.PermissionEnum;
import com.galbeto.threefan.base.PermissionListener;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.DataItemBean;
import com.galbeto.threefan.bean.LocationBean;
import com.galbeto.threefan.bean.ProfileLocationBean;
import com.galbeto.threefan.dialog.AlterContentDialog;
import com.galbeto.threefan.dialog.ChooseDataDialog;
import com.galbeto.threefan.dialog.ChoosePhotoDialog;
import com.galbeto.threefan.dialog.ViewLocalPhotoDialog;
import com.galbeto.threefan.event.PublishAdEvent;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.filter.ChooseLocationActivity;
import com.galbeto.threefan.ui.sign.signup.adapter.AdPhotoAdapter;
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

@BindLayoutById(layoutId = "activity_publish_ad")
public class PublishAdActivity extends BaseActivity {
    //view
    @BindViewById
    private EditText etTitle;
    @BindViewById
    private EditText etContent;
    @BindViewById
    private RecyclerView rvPhotoList;
    @BindViewById
    private TextView tvLocation;
    @BindViewById
    private TextView ivPost;
    @BindViewById
    private ImageView ivClose;
    @BindViewById
    private NestedScrollView scrollView;


    //data
    private ProfileLocationBean locationBean;
    /**
     * Last title text that passed the 5-character check; postAd sends this value.
     */
    private String title;
    /**
     * Last body text that passed the 10-character check; postAd sends this value.
     */
    private String content;
    /**
     * Selected photos in display order; the same list instance backs the adapter, is handed to the
     * preview dialog and is sent by postAd, so every change to it is followed by
     * notifyDataSetChanged.
     */
    private List<LocalMedia> photoList;
    private AdPhotoAdapter mAdapter;
    /**
     * Created on the first add-button tap and reused on later taps.
     */
    private ChoosePhotoDialog dataDialog;

    //callback
    private Call postAdCall;

    private static final int MAX_PHOTO_LENGTH = 6;

    //request type
    private static final int REQUEST_CODE_LOCATION = 1;

    /**
     * Readiness flags combined by checkPost; each starts false and is changed only by its own
     * input path.
     */
    private boolean isContentOk;
    private boolean isLocationOk;
    private boolean isTitleOk;
    private boolean isPhotoOk;
    /**
     * Latest non-empty result from the picture selector, held here until the handler appends it to
     * photoList.
     */
    private List<LocalMedia> imageList;
    private Call authCall;

    @Override
    protected void initUI() {
        // Both input fields load the same bundled asset font.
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
            public void afterTextChanged(Editable s) {
                // Content is ready at 10 or more characters: 9 characters clears the flag and 10
                // sets it. content is overwritten only when the text qualifies, so shorter text
                // leaves the previous qualifying value in place.
                if (!TextUtils.isEmpty(s.toString()) && s.toString().length() >= 10) {
                    isContentOk = true;
                    checkPost();
                    content = s.toString();
                } else {
                    isContentOk = false;
                    checkPost();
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
            public void afterTextChanged(Editable s) {
                // Title is ready at 5 or more characters: "abcd" clears the flag and "abcde" sets
                // it. As with content, title only changes when the text qualifies.
                if (!TextUtils.isEmpty(s.toString()) && s.toString().length() >= 5) {
                    isTitleOk = true;
                    checkPost();
                    title = s.toString();
                } else {
                    isTitleOk = false;
                    checkPost();
                }

            }
        });

        // Starts empty so the auto-locate callback and the manual picker both have an object to
        // fill or pass along.
        locationBean = new ProfileLocationBean();
        // Photos are laid out three per row, with the given drawable drawn as a divider between
        // rows.
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 3);
        rvPhotoList.addItemDecoration(getRecyclerViewDivider(R.drawable.edit_photo_divider));
        rvPhotoList.setLayoutManager(layoutManager);
        photoList = new ArrayList<>();

        mAdapter = new AdPhotoAdapter(mActivity, photoList);
        mAdapter.setAdPhotoListener(new AdPhotoAdapter.AdPhotoListener() {
            @Override
            public void onAddBtnClickListener() {
                List<String> valueList = new ArrayList<>();
                valueList.add(ViewUtils.getString(R.string.label_take_photo));
                valueList.add(ViewUtils.getString(R.string.label_choose_photo_album));
                // The dialog's listener keeps the valueList from this first creation, so both the
                // camera and the gallery entries are matched against that list on later taps too.
                if (dataDialog == null) {
                    dataDialog = new ChoosePhotoDialog(mActivity, valueList);
                    dataDialog.setOnItemDataClickListener(new ChooseDataDialog.onItemDataClickListener() {
                        @Override
                        public void onItemDataClick(String value) {
                            // The first entry opens the camera; any other entry opens the gallery
                            // limited to one image that returns as soon as it is picked. Both
                            // routes compress the image and deliver it to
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
                dataDialog.show();
                dataDialog.setTipVisibility(View.VISIBLE);
            }

            @Override
            public void onItemPhotoClick(int position) {
                // The preview gets the live photoList, so the index it reports on delete points
                // straight into that list.
                ViewLocalPhotoDialog localPhotoDialog = new ViewLocalPhotoDialog(mActivity, photoList);
                localPhotoDialog.setOnDeleteBtnClickListener(new ViewLocalPhotoDialog.OnDeleteBtnClickListener() {
                    @Override
                    public void OnDeleteClick(int deletePosition) {
                        photoList.remove(deletePosition);
                        mAdapter.notifyDataSetChanged();
                        // Only an empty list clears isPhotoOk: deleting one of three photos leaves
                        // the flag set and the button state unchanged.
                        if (photoList.size() == 0) {
                            isPhotoOk = false;
                        }
                        checkPost();
                        localPhotoDialog.dismiss();
                    }
                });
                localPhotoDialog.setCurrentPosition(position);
                localPhotoDialog.show();
            }
        });

        rvPhotoList.setAdapter(mAdapter);

        // isNeedBack starts true, so the close button stays visible unless the launching intent
        // set the extra to false.
        if (isNeedBack) {
            ivClose.setVisibility(View.VISIBLE);
        } else {
            ivClose.setVisibility(View.GONE);
        }
    }

    private boolean isNeedBack = true;

    @Override
    protected void getExtraData() {
        super.getExtraData();
        // A missing extra defaults to true, matching the field's initial value.
        isNeedBack = getIntent().getBooleanExtra("INTENT_PUBLISH_AD_NEED_BACK", true);
    }

    public RecyclerView.ItemDecoration getRecyclerViewDivider(int id) {
        DividerItemDecoration mDivider = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        mDivider.setDrawable(getResources().getDrawable(id));
        return mDivider;
    }

    @Override
    @OnClickEvent(ids = {"tvLocation", "ivPost", "ivClose"})
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tvLocation) {
            //get locations
            String[] requestRunTimePermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            // Every outcome except onGranted(list) goes on to pickRegion, so a user who denies
            // location permission can still reach the GPS check and the manual location screen.
            requestRunTimePermission(requestRunTimePermissions, new PermissionListener() {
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
                    },
                    PermissionEnum.LOCATION);
        } else if (viewId == R.id.ivPost) {
            //post ad
            postAd();
        } else if (viewId == R.id.ivClose) {
            finish();
        }
    }

    private void pickRegion() {
        // With GPS off, openGPS is given chooseLocationManually as its callback instead of
        // starting an automatic lookup.
        if (!LocationUtils.isMyGPSOpen(mContext)) {
            LocationUtils.openGPS(mContext, new Runnable() {
                @Override
                public void run() {
                    chooseLocationManually();
                }
            });
        } else {
            // Automatic lookup runs only while no location is set; once isLocationOk is true,
            // later taps open the manual picker so the user can change the location.
            if (!isLocationOk) {
                openLoadingDialog();
                LocationCustomManager locationCustomManager = new LocationCustomManager();
                locationCustomManager.updateLocation(new LocationCustomManager.onLocationCustomManagerInterface() {
                    @Override
                    public void onLocationCustomManagerCallBack(int status, LocationBean locationBean) {
                        closeLoadingDialog();
                        if (locationBean != null) {
                            DataItemBean city = new DataItemBean();
                            city.setText(locationBean.getCityName());
                            city.setValue(locationBean.getCityId());
                            PublishAdActivity.this.locationBean.setCity(city);
                            DataItemBean state = new DataItemBean();
                            state.setText(locationBean.getStateName());
                            state.setValue(locationBean.getStateId());
                            PublishAdActivity.this.locationBean.setState(state);
                            DataItemBean country = new DataItemBean();
                            country.setText(locationBean.getCountryName());
                            country.setValue(locationBean.getCountryId());
                            PublishAdActivity.this.locationBean.setCountry(country);

                            setLocation(PublishAdActivity.this.locationBean);
                            tvLocation.setTextColor(ViewUtils.getColor(R.color.color_3F3F3F));
                            isLocationOk = true;
                            checkPost();
                        } else {
                            // With no location returned, the dialog offers two ways on: its cancel
                            // button runs pickRegion again for another attempt, and its option
                            // button opens the manual picker.
                            AlterContentDialog alterContentDialog = new AlterContentDialog(mActivity);
                            alterContentDialog.setContent(ViewUtils.getString(R.string.Failed_to_Get_Location_content));
                            alterContentDialog.setOptionText(ViewUtils.getString(R.string.Select_Manually));
                            alterContentDialog.setCancelText(ViewUtils.getString(R.string.Locate_Again));
                            alterContentDialog.setOnCancelClickListener(new AlterContentDialog.onCancelClickListener() {
                                @Override
                                public void onCancelClick() {
                                    pickRegion();
                                    alterContentDialog.dismiss();
                                }
                            });

                            alterContentDialog.setOnOptionClickListener(new AlterContentDialog.OnOptionClickListener() {
                                @Override
                                public void onOptionClick() {
                                    chooseLocationManually();
                                    alterContentDialog.dismiss();
                                }
                            });
                            alterContentDialog.show();
                        }
                    }
                });
            } else {
                chooseLocationManually();
            }
        }
    }

    private void chooseLocationManually() {
        // The current location is sent along under the same extra key that onActivityResult reads
        // the chosen location back from.
        Intent chooseLocationIntent = new Intent(mActivity, ChooseLocationActivity.class);
        chooseLocationIntent.putExtra("EXTRA_PROFILE_LOCATION", locationBean);
        chooseLocationIntent.putExtra("EXTRA_PROFILE_IS_SIGN", true);
        startActivityForResult(chooseLocationIntent, REQUEST_CODE_LOCATION);
    }

    private void postAd() {
        openLoadingDialog();
        // title and content here are the last values that passed their length checks in the text
        // watchers.
        postAdCall = RestClient.postAd(photoList, locationBean, title, content);
        postAdCall.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean baseBean) {
                closeLoadingDialog();

                // Only success closes the screen; onError and onFailure just close the loading
                // dialog, so the entered data stays for another attempt.
                EventUtils.post(new PublishAdEvent());
                finish();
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

    private void checkPost() {
        // Example: title and content valid and one photo added but no location yet gives a
        // disabled button; setting the location then enables it.
        if (isContentOk && isLocationOk && isTitleOk && isPhotoOk) {
            ivPost.setEnabled(true);
        } else {
            ivPost.setEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the location request is applied; a cancelled picker leaves the
        // previous location and flag unchanged. The returned bean replaces the field as a whole.
        if (requestCode == REQUEST_CODE_LOCATION && resultCode == RESULT_OK) {
            locationBean
                    = (ProfileLocationBean) data.getSerializableExtra("EXTRA_PROFILE_LOCATION");
            setLocation(locationBean);
            tvLocation.setTextColor(ViewUtils.getColor(R.color.color_3F3F3F));
            isLocationOk = true;
            checkPost();
        }
    }

    private void setLocation(ProfileLocationBean locationBean) {
        String country, state, city;
        // Any level may be missing; a missing level becomes null and getLocationInfo skips it.
        country = locationBean.getCountry() != null ? locationBean.getCountry().getText() : null;
        state = locationBean.getState() != null ? locationBean.getState().getText() : null;
        city = locationBean.getCity() != null ? locationBean.getCity().getText() : null;

        String location = getLocationInfo(country, state, city);

        tvLocation.setText(location);
    }

    private String getLocationInfo(String country, String state, String city) {
        // Joins the parts in order city, state, country, with ", " only between non-empty parts:
        // city "X", no state, country "Z" gives "X, Z"; all empty gives "".
        StringBuffer location = new StringBuffer();
        if (!TextUtils.isEmpty(city)) {
            location.append(city);
        }
        if (!TextUtils.isEmpty(state)) {
            if (!TextUtils.isEmpty(location.toString()))
                location.append(", ");
            location.append(state);
        }
        if (!TextUtils.isEmpty(country)) {
            if (!TextUtils.isEmpty(location.toString()))
                location.append(", ");
            location.append(country);
        }
        return location.toString();
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread constructing the
     * activity; the picked images are appended there, then the photo flag is set and the button
     * rechecked.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            photoList.addAll(imageList);
            mAdapter.notifyDataSetChanged();
            isPhotoOk = true;
            checkPost();
            return false;
        }
    });

    private OnResultCallbackListener onResultCallbackListener = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            // A null or empty result and a cancelled pick both leave photoList and isPhotoOk
            // unchanged.
            if (result != null && result.size() > 0) {
                imageList = result;
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // postAdCall stays null until the first post attempt; a request still running when the
        // screen is destroyed is cancelled here.
        if (postAdCall != null) {
            postAdCall.cancel();
        }
    }

    private Call uploadAdsCall;
}
