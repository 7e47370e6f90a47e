/*
 * Second sign-up step: it collects a username, a password and an uploaded photo, writes them into
 * the shared RegisterInfoBean singleton, and asks the server to check the account before telling
 * the host to advance. The text watchers and the upload callback set three flags, and checkNextBtn
 * enables Next only while all three are true. A photo goes through the picker, then a Handler that
 * launches ImageCropperActivity, then onActivityResult, then uploadPhoto, which gets an auth token
 * before posting the file. checkAccount and uploadPhoto both swap Next for a loading view and
 * bring it back through closeLoading.
 */
package com.galbeto.threefan.ui.sign.signup;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.base.BaseFragment;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.RegisterInfoBean;
import com.galbeto.threefan.bean.TokenInfoBean;
import com.galbeto.threefan.bean.UploadPhotoDataBean;
import com.galbeto.threefan.crop.ImageCropperActivity;
import com.galbeto.threefan.dialog.ChooseDataDialog;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.sign.listener.OnStepListener;
import com.galbeto.threefan.utils.GlideEngine;
import com.galbeto.threefan.utils.ImageFileCompressEngine;
import com.galbeto.threefan.utils.ScreenUtils;
import com.galbeto.threefan.utils.ToastUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.GifView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;

public class SignUpStepTwoFragment extends BaseFragment {
    @BindViewById
    private ImageView ivClearUsername, ivClearPassword, ivClearEmail, ivDisplayPassword;
    @BindViewById
    private EditText etUserName;
    @BindViewById
    private EditText etPassword;
    @BindViewById
    private TextView ivNext;
    @BindViewById
    private View lnlAddPhoto;

    /**
     * Starts false, which leaves the password masked; the toggle in onClick flips it.
     */
    protected boolean isShowPassword;
    @BindViewById
    private SimpleDraweeView sdvPhoto;

    /**
     * Matched in onActivityResult to pick out the cropper's result.
     */
    private static final int REQUEST_CODE_CROPPER = 1000;
    /**
     * Set by the host activity; after a successful account check the step advances only if this is
     * non-null.
     */
    private OnStepListener onNextClickListener;
    /**
     * The picked image; the picker sets it, and onActivityResult overwrites its compress path with
     * the cropped file's path before upload.
     */
    private LocalMedia localMedia;
    @BindViewById
    private GifView mLoadingView;
    /**
     * isUsernameOk and isPasswordOk mean only "non-empty"; length and format are checked when Next
     * is pressed.
     */
    private boolean isUsernameOk;
    private boolean isPasswordOk;
    private boolean isPhotoOk;
    /**
     * checkAccount and uploadPhoto both reuse authCall, so only the latest auth request is held
     * for cancelling.
     */
    private Call authCall;
    private Call checkAccountCall;
    private Call uploadPhotoCall;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the base fragment attaches the returned view.
        return inflater.inflate(R.layout.fragment_register_step_two, null);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A deletion down to empty hides the clear icon and clears the flag, which
                // disables Next.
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

        // Rejects special characters and spaces; past 16 characters the input is also truncated
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Deletions arrive with an empty source; returning "" lets them go through
                // unchanged.
                if (TextUtils.isEmpty(source)) {
                    return "";
                } else {
                    String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                    Pattern pattern = Pattern.compile(regEx);
                    Matcher matcher = pattern.matcher(source.toString());
                    // dend is where the replaced range ends in the current text, so below 16 the
                    // chunk is only screened. A chunk with any listed symbol, or one that is
                    // exactly a single space, is dropped whole.
                    if (dend < 16) {
                        if (matcher.find() || " ".contentEquals(source)) {
                            return "";
                        }
                    } else {
                        // From position 16 on, the chunk is screened the same way and capped at
                        // 16 characters. For example, a 20-character paste becomes its first 16,
                        // and the LengthFilter then trims the total.
                        if (matcher.find() || " ".contentEquals(source)) {
                            return "";
                        }
                        if (source.length() >= 16) {
                            return source.toString().substring(0, 16);
                        }
                        return source.toString().substring(0, source.length());
                    }

                }
                // Returning null accepts the source as typed.
                return null;
            }
        };
        // Runs after the custom filter and caps the whole field at 16 characters.
        InputFilter lengthFilter = new InputFilter.LengthFilter(16);
        etUserName.setFilters(new InputFilter[]{inputFilter, lengthFilter});

        // Restores the name when the view is recreated, for example on coming back to this step;
        // setText fires the watcher, so the clear icon and isUsernameOk update too.
        if (!TextUtils.isEmpty(RegisterInfoBean.getInstance().getName())) {
            etUserName.setText(RegisterInfoBean.getInstance().getName());
        }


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


        etUserName.setTypeface(Typeface.createFromAsset(getContext().getAssets()
                , "fonts/times-new-roman.ttf"));
        etPassword.setTypeface(Typeface.createFromAsset(getContext().getAssets()
                , "fonts/times-new-roman.ttf"));
        // Generated e-mail address used for the new account
        String currentTime=System.currentTimeMillis()+"";
        String email= "user"+currentTime+"@signup.example";
        RegisterInfoBean.getInstance().setEmail(email);
    }


    @OnClickEvent(ids = {"ivNext", "ivClearPassword", "ivDisplayPassword", "ivClearUsername", "lnlAddPhoto"})
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ivNext) {
            String username = etUserName.getText().toString();
            String msg ="";
            // An empty name, one shorter than 6 characters and one with whitespace each set their
            // own message here.
            if(TextUtils.isEmpty(username)||!ViewUtils.usernameFormat(username)||username.length()<6){
                if (TextUtils.isEmpty(username)) {
                    msg = ViewUtils.getString(R.string.tips_item_is_requested, ViewUtils.getString(R.string.label_username));
                } else if (username.length() < 6) {
                    msg = ViewUtils.getString(R.string.tips_nickname_Less);
                } else {
                    msg = ViewUtils.getString(R.string.tips_username_format_invalid);
                }
            }

            if (!TextUtils.isEmpty(msg)) {
                showError(msg);
                return;
            }
            // The name is stored before the password is checked, so a valid name with a bad
            // password still updates the singleton.
            RegisterInfoBean.getInstance().setName(username);

            String password = etPassword.getText().toString();
            // checkPassword returns "" for a valid password, so an empty message means go on.
            msg = checkPassword(password);
            if (!TextUtils.isEmpty(msg)) {
                showError(msg);
                return;
            }
            RegisterInfoBean.getInstance().setPassword(password);
            // checkAccount reads email, name and password from the singleton, so all three must be
            // set before this call.
            checkAccount();
        } else if (viewId == R.id.ivClearPassword) {
            // Clearing fires the password watcher, which hides the clear icon and disables Next.
            etPassword.setText("");
        } else if (viewId == R.id.ivDisplayPassword) {
            //显示隐藏密码
            if (isShowPassword) {
                // The selected state of the eye icon mirrors visibility: selected shows plain
                // text, unselected masks it.
                ivDisplayPassword.setSelected(false);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPassword = false;
            } else {
                ivDisplayPassword.setSelected(true);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPassword = true;
            }
        } else if (viewId == R.id.ivClearUsername) {
            etUserName.setText("");
        } else if (viewId == R.id.lnlAddPhoto) {
            List<String> dataList = new ArrayList<>();
            dataList.add(ViewUtils.getString(R.string.label_take_photo));
            dataList.add(ViewUtils.getString(R.string.label_choose_photo_album));
            ChooseDataDialog chooseDataDialog = new ChooseDataDialog(mActivity, dataList);
            chooseDataDialog.setOnItemDataClickListener(new ChooseDataDialog.onItemDataClickListener() {
                @Override
                public void onItemDataClick(String data) {
                    // Options are matched by their text: the first opens the camera, and any other
                    // opens the gallery in single-select mode, which returns as soon as one image
                    // is picked.
                    if (data.equals(dataList.get(0))) {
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
            chooseDataDialog.show();

        }
    }

    private void checkAccount() {
        // Next is hidden while the request runs, so it can't be pressed again until closeLoading
        // shows it.
        mLoadingView.setVisibility(View.VISIBLE);
        ivNext.setVisibility(View.GONE);
        authCall = RestClient.auth();
        authCall.enqueue(new CustomCallBack<TokenInfoBean>() {
            @Override
            public void onSuccess(Call call, TokenInfoBean response) {
                ThreeFanApp.getUserInfo().setToken(response);
                // The check sends the generated email together with the entered name and password.
                checkAccountCall = RestClient.checkAccount(RegisterInfoBean.getInstance().getEmail(), RegisterInfoBean.getInstance().getName()
                        , RegisterInfoBean.getInstance().getPassword());
                checkAccountCall.enqueue(new CustomCallBack() {
                    @Override
                    public void onSuccess(Call call, BaseBean response) {
                        closeLoading();
                        if (onNextClickListener != null) {
                            // The host is told to advance only after the server accepts the
                            // account, and the keyboard is hidden afterwards.
                            onNextClickListener.OnContinueClick();
                            ScreenUtils.hideSoftKeyboardIfShow(mActivity);
                        }

                    }

                    @Override
                    public void onError(BaseBean errorResponse) {
                        if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getMessage())) {
                            ToastUtils.textToast(errorResponse.getMessage());
                        }
                        closeLoading();
                    }

                    @Override
                    public void onFinish(Call call) {
                        super.onFinish(call);
                        closeLoading();
                    }
                });
            }

            @Override
            public void onError(BaseBean errorResponse) {
                // An auth error here shows no message; it only restores Next.
                closeLoading();
            }

            @Override
            public void onFailure(Call<TokenInfoBean> call, Throwable t) {
                super.onFailure(call, t);
                closeLoading();
            }
        });
    }

    private void uploadPhoto() {
        mLoadingView.setVisibility(View.VISIBLE);
        ivNext.setVisibility(View.GONE);
        authCall = RestClient.auth();
        authCall.enqueue(new CustomCallBack<TokenInfoBean>() {
            @Override
            public void onSuccess(Call call, TokenInfoBean response) {
                ThreeFanApp.getUserInfo().setToken(response);
                // Prefers the compressed path and falls back to the real path; after cropping, the
                // compressed path holds the cropped file.
                final String compressPath = !TextUtils.isEmpty(localMedia.getCompressPath()) ? localMedia.getCompressPath() : localMedia.getRealPath();
                uploadPhotoCall = RestClient.uploadAttachment(compressPath);
                uploadPhotoCall.enqueue(new CustomCallBack<UploadPhotoDataBean>() {
                    @Override
                    public void onSuccess(Call call, UploadPhotoDataBean response) {
                        closeLoading();
                        sdvPhoto.setImageURI("file://" + localMedia.getCompressPath());
                        lnlAddPhoto.setVisibility(View.GONE);
                        sdvPhoto.setVisibility(View.VISIBLE);
                        // The server's attach id is stored in the singleton so registration can
                        // refer to the uploaded photo.
                        RegisterInfoBean.getInstance().setAttachId(response.getData().getAttachId());
                        isPhotoOk = true;
                        checkNextBtn();
                        // If the name is still empty after the upload, focus moves to it and the
                        // keyboard opens.
                        if(!isUsernameOk){
                            etUserName.requestFocus();
                            ScreenUtils.showSoftKeyboard(mActivity);
                        }

                    }

                    @Override
                    public void onError(BaseBean errorResponse) {
                        closeLoading();
                    }

                    @Override
                    public void onFailure(Call<UploadPhotoDataBean> call, Throwable t) {
                        super.onFailure(call, t);
                        closeLoading();
                    }
                });
            }

            @Override
            public void onError(BaseBean errorResponse) {
                closeLoading();
            }

            @Override
            public void onFailure(Call<TokenInfoBean> call, Throwable t) {
                super.onFailure(call, t);
                closeLoading();
            }
        });
    }

    private void closeLoading() {
        mLoadingView.setVisibility(View.GONE);
        ivNext.setVisibility(View.VISIBLE);
    }

    private boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    private void showError(String message) {
        ToastUtils.textToast(message);
    }


    /**
     * The picker result only posts a message here; this callback starts the cropper from the
     * fragment, so the crop result comes back to this fragment's onActivityResult.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Nothing is launched if the fragment has no activity.
            if (mActivity != null) {
                Intent intent = new Intent(mActivity, ImageCropperActivity.class);
                intent.putExtra(ImageCropperActivity.EXTRA_IMAGE_PATH, !TextUtils.isEmpty(localMedia.getCompressPath())?localMedia.getCompressPath():localMedia.getRealPath());
                SignUpStepTwoFragment.this.startActivityForResult(intent, REQUEST_CODE_CROPPER);
            }
            return false;
        }
    });


    private OnResultCallbackListener onResultCallbackListener = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            // Only the first item is used; a null or empty result is ignored.
            if (result != null && result.size() > 0) {
                localMedia = result.get(0);
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onCancel() {
        }
    };


    private void checkNextBtn() {
        // Next is enabled only while name, password and photo are all marked ok; any one false
        // disables it.
        if (isPasswordOk && isUsernameOk && isPhotoOk) {
            ivNext.setEnabled(true);
        } else {
            ivNext.setEnabled(false);
        }
    }


    protected String checkPassword(String password) {
        // Lengths map to messages: 0 gives "required", 1 to 5 gives "too short", 31 or more gives
        // "too long", and 6 to 30 returns "".
        if (password.length() == 0) {
            return ViewUtils.getString(R.string.tips_item_is_requested, ViewUtils.getString(R.string.label_password));
        } else if (password.length() < 6) {
            return ViewUtils.getString(R.string.tips_password_less);
        } else if (password.length() > 30) {
            return ViewUtils.getString(R.string.tips_password_too_long);
        }
        return "";
    }

    public void setOnNextClickListener(OnStepListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the result code the cropper returns with a cropped image
        if (resultCode == ImageCropperActivity.RESULT_CROPPED && requestCode == REQUEST_CODE_CROPPER) {
            // An empty path leaves the step as it was, with no upload.
            String path = data.getStringExtra(ImageCropperActivity.EXTRA_IMAGE_PATH);
            if (!TextUtils.isEmpty(path)) {
                // localMedia is normally set by the picker; it is created here if absent so
                // uploadPhoto can read the path.
                if (localMedia == null) {
                    localMedia = new LocalMedia();
                }
                localMedia.setCompressPath(path);

                 uploadPhoto();

            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // authCall, checkAccountCall and uploadPhotoCall are each checked on their own, since any
        // of them may never have been created.
        if (authCall != null) {
            authCall.cancel();
        }
        if (checkAccountCall != null) {
            checkAccountCall.cancel();
        }
        if (uploadPhotoCall != null) {
            uploadPhotoCall.cancel();
        }

    }

}
