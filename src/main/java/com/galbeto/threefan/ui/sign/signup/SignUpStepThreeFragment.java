/*
 * Final sign-up step that collects a title, body text, photos and a location, keeping one boolean
 * per input. Every input change updates its flag, stores the value in the shared RegisterInfoBean
 * and calls checkPost, which enables the post button only when all four flags are true. Photos
 * come back from PictureSelector through a callback and are applied to the list through a Handler.
 * The location comes either from LocationCustomManager or from ChooseLocationActivity through
 * onActivityResult. The post button only forwards to the OnStepListener given through
 * setOnNextClickListener.
 */
package com.galbeto.threefan.ui.sign.signup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.base.BaseFragment;
import com.galbeto.threefan.base.PermissionEnum;
import com.galbeto.threefan.base.PermissionListener;
import com.galbeto.threefan.bean.DataItemBean;
import com.galbeto.threefan.bean.LocationBean;
import com.galbeto.threefan.bean.ProfileLocationBean;
import com.galbeto.threefan.bean.RegisterInfoBean;
import com.galbeto.threefan.dialog.AlterContentDialog;
import com.galbeto.threefan.dialog.ChooseDataDialog;
import com.galbeto.threefan.dialog.ChoosePhotoDialog;
import com.galbeto.threefan.dialog.ViewLocalPhotoDialog;
import com.galbeto.threefan.ui.filter.ChooseLocationActivity;
import com.galbeto.threefan.ui.sign.listener.OnStepListener;
import com.galbeto.threefan.ui.sign.signup.adapter.AdPhotoAdapter;
import com.galbeto.threefan.utils.GlideEngine;
import com.galbeto.threefan.utils.ImageFileCompressEngine;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.location.LocationCustomManager;
import com.galbeto.threefan.utils.location.LocationUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class SignUpStepThreeFragment extends BaseFragment {

    /**
     * Request code checked in onActivityResult to recognise the manual location chooser's result.
     */
    private static final int REQUEST_CODE_LOCATION = 1;
    private static final int MAX_PHOTO_LENGTH = 6;
    @BindViewById
    private EditText etTitle; //标题
    @BindViewById
    private EditText etContent; // 内容

    @BindViewById
    private RecyclerView rvPhotoList;
    private AdPhotoAdapter mAdapter;
    private List<LocalMedia> photoList;
    @BindViewById
    private TextView tvLocation;
    @BindViewById
    private TextView ivPost;
    @BindViewById
    private NestedScrollView scrollView;
    private ChoosePhotoDialog dataDialog;
    private List<LocalMedia> imageList;

    /**
     * All four flags start false and only change in the input callbacks, so checkPost keeps post
     * disabled until every input has been filled at least once.
     */
    private boolean isContentOk;
    private boolean isLocationOk;
    private boolean isTitleOk;
    private boolean isPhotoOk;
    private OnStepListener onNextClickListener;
    private ProfileLocationBean locationBean;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_step_three, null);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Each field loads the same asset font separately.
        etTitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/times-new-roman.ttf"));
        etContent.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/times-new-roman.ttf"));

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag follows whether the field holds text, and the bean gets the text as it
                // is, so emptying the field clears both.
                if (!TextUtils.isEmpty(s.toString())) {
                    isContentOk = true;
                    checkPost();
                    RegisterInfoBean.getInstance().setContent(s.toString());
                } else {
                    isContentOk = false;
                    checkPost();
                    RegisterInfoBean.getInstance().setContent(s.toString());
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
                // Same rule as the content watcher: a non-empty title sets the flag, and the raw
                // text, even an empty one, goes to the bean.
                if (!TextUtils.isEmpty(s.toString())) {
                    isTitleOk = true;
                    checkPost();
                    RegisterInfoBean.getInstance().setTitle(s.toString());
                } else {
                    isTitleOk = false;
                    checkPost();
                    RegisterInfoBean.getInstance().setTitle(s.toString());
                }
            }
        });


        // Photos show in a three-column grid whose backing list, photoList, is shared with the
        // adapter, the preview dialog and the Handler.
        final GridLayoutManager manager = new GridLayoutManager(mActivity, 3);
        rvPhotoList.addItemDecoration(getRecyclerViewDivider(R.drawable.edit_photo_divider));
        rvPhotoList.setLayoutManager(manager);
        photoList = new ArrayList<>();
        mAdapter = new AdPhotoAdapter(mActivity, photoList);
        mAdapter.setAdPhotoListener(new AdPhotoAdapter.AdPhotoListener() {
            @Override
            public void onAddBtnClickListener() {
                List<String> valueList = new ArrayList<>();
                valueList.add(ViewUtils.getString(R.string.label_take_photo));
                valueList.add(ViewUtils.getString(R.string.label_choose_photo_album));
                // The dialog and its click listener are built only on the first tap and then
                // reused. The listener keeps the valueList from that first tap.
                if (dataDialog == null) {
                    dataDialog = new ChoosePhotoDialog(mActivity, valueList);
                    dataDialog.setOnItemDataClickListener(new ChooseDataDialog.onItemDataClickListener() {
                        @Override
                        public void onItemDataClick(String value) {
                            // The picked label is compared with the first label. Any other value
                            // opens the single-pick gallery, which returns as soon as one image is
                            // tapped. Both paths compress the image and report to
                            // onResultCallbackListener.
                            if (value.equals(valueList.get(0))) {
                                PictureSelector.create(mActivity)
                                        .openCamera(SelectMimeType.ofImage())             // 单独拍照，也可录像或也可音频 看你传入的类型是图片or视频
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
            public void onItemPhotoClick(final int position) {
                final ViewLocalPhotoDialog dialog = new ViewLocalPhotoDialog(mActivity, photoList);
                dialog.setOnDeleteBtnClickListener(new ViewLocalPhotoDialog.OnDeleteBtnClickListener() {
                    @Override
                    public void OnDeleteClick(int itemPosition) {
                        // Removes the item from the shared list and refreshes the grid. The photo
                        // flag drops only when the list becomes empty, so deleting one of two
                        // photos keeps post enabled.
                        photoList.remove(itemPosition);
                        mAdapter.notifyDataSetChanged();
                        if (photoList.size()==0)
                        {
                            isPhotoOk=false;
                        }
                        checkPost();
                        dialog.dismiss();
                    }
                });
                dialog.setCurrentPosition(position);
                dialog.show();
            }
        });

        rvPhotoList.setAdapter(mAdapter);
        locationBean = new ProfileLocationBean();

    }


    /**
     * Wraps the given drawable in a vertical DividerItemDecoration, which draws it under the grid
     * items.
     */
    public RecyclerView.ItemDecoration getRecyclerViewDivider(int id) {
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(id);
        dividerItemDecoration.setDrawable(drawable);
        return dividerItemDecoration;
    }

    /**
     * Empty or null results are ignored, and so is cancelling. A non-empty pick is kept in
     * imageList and a message is sent so the Handler updates the list.
     */
    private OnResultCallbackListener onResultCallbackListener = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(ArrayList<LocalMedia> list) {
            if (list != null && list.size() > 0) {
                imageList = list;
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onCancel() {
            //取消
        }
    };

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that built the
     * fragment. It appends rather than replaces, so each pick adds to earlier photos. For example,
     * two single picks leave two photos. Returning false also lets Handler's own handleMessage
     * run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            photoList.addAll(imageList);
            RegisterInfoBean.getInstance().setAds(photoList);
            mAdapter.notifyDataSetChanged();
            isPhotoOk = true;
            checkPost();

            return false;
        }
    });


    public void setOnNextClickListener(OnStepListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    }

    /**
     * A location tap requests fine and coarse location, but pickRegion runs whether permission is
     * granted, denied or not needed. The list overload of onGranted does nothing.
     */
    @OnClickEvent(ids = {"tvLocation", "ivPost",})
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvLocation) {
            ((BaseActivity) mActivity).requestRunTimePermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionListener() {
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
            if (onNextClickListener != null) {
                onNextClickListener.OnContinueClick();
            }
        }


    }

    /**
     * With GPS off, it hands openGPS a callback that opens the manual chooser. With GPS on and no
     * location yet, it tries to locate the user automatically. Once a location has been set, each
     * later tap goes straight to the manual chooser so the user can edit it.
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
                    public void onLocationCustomManagerCallBack(int resultCode, LocationBean location) {
                        closeLoadingDialog();
                        // Fills the existing locationBean with city, state and country items, each
                        // carrying a name and an id. It then shows the text and marks the location
                        // as set.
                        if (location != null) {
                            DataItemBean cityItem = new DataItemBean();
                            cityItem.setText(location.getCityName());
                            cityItem.setValue(location.getCityId());
                            locationBean.setCity(cityItem);

                            DataItemBean stateItem = new DataItemBean();
                            stateItem.setText(location.getStateName());
                            stateItem.setValue(location.getStateId());
                            locationBean.setState(stateItem);

                            DataItemBean countryItem = new DataItemBean();
                            countryItem.setText(location.getCountryName());
                            countryItem.setValue(location.getCountryId());
                            locationBean.setCountry(countryItem);
                            setLocation(locationBean);
                            tvLocation.setTextColor(ViewUtils.getColor(R.color.color_3F3F3F));
                            isLocationOk = true;
                            checkPost();
                            RegisterInfoBean.getInstance().setLocationBean(locationBean);
                        } else {
                            // On failure the cancel button means "locate again" and re-enters
                            // pickRegion, which checks GPS again. The option button opens the
                            // manual chooser instead.
                            final AlterContentDialog dialog = new AlterContentDialog(mActivity);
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

    private void chooseLocationManually() {
        Intent intent = new Intent(mActivity, ChooseLocationActivity.class);
        // Passes the current location, possibly empty, so the chooser starts from it. The chosen
        // value comes back under the same key.
        intent.putExtra("EXTRA_PROFILE_LOCATION", locationBean);
        intent.putExtra("EXTRA_PROFILE_IS_SIGN", true);
        startActivityForResult(intent, REQUEST_CODE_LOCATION);
    }


    private void checkPost() {
        if (!isContentOk || !isLocationOk || !isTitleOk || !isPhotoOk) {
            ivPost.setEnabled(false);
        } else {
            ivPost.setEnabled(true);
        }
    }

    /**
     * Handles only the location chooser, and only when it returns RESULT_OK. The returned bean
     * replaces locationBean and then goes through the same steps as a successful automatic lookup.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOCATION) {
            if (resultCode == Activity.RESULT_OK) {
                locationBean = (ProfileLocationBean) data.getSerializableExtra("EXTRA_PROFILE_LOCATION");
                setLocation(locationBean);
                tvLocation.setTextColor(ViewUtils.getColor(R.color.color_3F3F3F));
                isLocationOk = true;
                checkPost();
                RegisterInfoBean.getInstance().setLocationBean(locationBean);
            }
        }
    }

    /**
     * A missing country, state or city item is treated as empty text rather than failing.
     */
    private void setLocation(ProfileLocationBean locationBean) {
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

        tvLocation.setText(getLocationInfo(country, state, city));

    }

    /**
     * Joins city, state and country in that order with ", ", skipping empty parts. For example, no
     * city, state "Ohio" and country "US" give "Ohio, US", and no parts at all give "".
     */
    private String getLocationInfo(String country, String state, String city) {
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(city)) {
            buffer.append(city);
        }
        if (!TextUtils.isEmpty(state)) {
            if (!TextUtils.isEmpty(buffer.toString())) {
                buffer.append(", ");
            }

            buffer.append(state);
        }
        if (!TextUtils.isEmpty(country)) {
            if (!TextUtils.isEmpty(buffer.toString())) {
                buffer.append(", ");
            }
            buffer.append(country);
        }
        return buffer.toString();
    }

}
