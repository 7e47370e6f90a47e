/*
 * Collects an email address, feedback text and up to three images, then submits them through
 * RestClient.sendFeedback. Text watchers set in initUI enable the post button only while both
 * fields are non-empty. A three-column grid shows photoDataList, which is the chosen photos
 * followed by blank LocalMedia placeholders filling it to three. Picks from the camera or gallery
 * reach onResultCallbackListener, which stores the image and messages the handler to append it and
 * rebuild the grid list; deleting from the preview dialog rebuilds the list the same way. A
 * successful send shows a tip dialog whose confirm closes the screen, and onDestroy cancels any
 * pending request.
 */
package com.galbeto.threefan.ui.setting.activity;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.dialog.AlterContentDialog;
import com.galbeto.threefan.dialog.ChooseDataDialog;
import com.galbeto.threefan.dialog.ViewLocalPhotoDialog;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.setting.adapter.ContactUsPhotoAdapter;
import com.galbeto.threefan.utils.GlideEngine;
import com.galbeto.threefan.utils.ImageFileCompressEngine;
import com.galbeto.threefan.utils.ToastUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.EmailAutoCompleteTextView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_contact_us")
public class ContactUsActivity extends BaseActivity {
    @BindViewById
    private EmailAutoCompleteTextView etEmail;
    @BindViewById
    private ImageView ivClearEmail;
    @BindViewById
    private EditText etContent;
    @BindViewById
    private TextView ivPost;
    @BindViewById
    private RecyclerView rvPhotoList;
    private ContactUsPhotoAdapter mAdapter;
    /**
     * photoList holds only real picks and photoDataList is what the grid shows. For example, one
     * photo gives that photo plus two placeholders.
     */
    private List<LocalMedia> photoList;
    private List<LocalMedia> photoDataList;
    /**
     * These flags track only whether each field is non-empty; the email format is checked later,
     * in sendFeedBack.
     */
    private boolean isEmailOk;
    private boolean isContentOk;
    /**
     * Kept so onDestroy can cancel a request that is still running.
     */
    private Call sendFeedBackCall;
    /**
     * Hands the picked image from the picker callback to the handler, which must run after this
     * field is set.
     */
    private LocalMedia image;

    @Override
    protected void initUI() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/times-new-roman.ttf");
        etContent.setTypeface(typeface);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // isEmpty checks only length, so whitespace-only text still counts as content.
                if (!TextUtils.isEmpty(s.toString())) {
                    isContentOk = true;
                } else {
                    isContentOk = false;
                }
                checkNextBtn();
            }
        });
        // Three columns, matching the three slots built below.
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 3);
        rvPhotoList.setLayoutManager(layoutManager);
        photoDataList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            photoDataList.add(new LocalMedia());
        }
        photoList = new ArrayList<>();
        mAdapter = new ContactUsPhotoAdapter(mActivity, photoDataList);
        mAdapter.setOnItemAddClickListener(new ContactUsPhotoAdapter.OnItemAddClickListener() {
            @Override
            public void onItemAddClick() {
                // The order matters: the tapped value is compared with index 0 to choose the
                // camera, and any other value opens the gallery.
                List<String> valueList = new ArrayList<>();
                valueList.add(ViewUtils.getString(R.string.label_take_photo));
                valueList.add(ViewUtils.getString(R.string.label_choose_photo_album));
                ChooseDataDialog chooseDataDialog = new ChooseDataDialog(mActivity, valueList);
                chooseDataDialog.setOnItemDataClickListener(new ChooseDataDialog.onItemDataClickListener() {
                    @Override
                    public void onItemDataClick(String value) {
                        if (value.equals(valueList.get(0))) {// take photo
                            //start camera
                            PictureSelector.create(mActivity)
                                    .openCamera(SelectMimeType.ofImage())
                                    .setCompressEngine(new ImageFileCompressEngine())
                                    .forResult(onResultCallbackListener);
                        } else { //choose photo from album
                            //start selector
                            PictureSelector.create(mActivity)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setSelectionMode(SelectModeConfig.SINGLE)//多选 or 单选
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .isDirectReturnSingle(true)//只选择一张图就返回
                                    .setCompressEngine(new ImageFileCompressEngine())
                                    .forResult(onResultCallbackListener);
                        }
                    }
                });
                chooseDataDialog.show();
            }

            @Override
            public void onItemClick(int position) {
                // The preview gets photoList, not the padded list; real photos come first in
                // photoDataList, so a photo slot's grid position is also its index here.
                ViewLocalPhotoDialog viewLocalPhotoDialog = new ViewLocalPhotoDialog(mActivity, photoList);
                viewLocalPhotoDialog.setOnDeleteBtnClickListener(new ViewLocalPhotoDialog.OnDeleteBtnClickListener() {
                    @Override
                    public void OnDeleteClick(int position) {
                        // Removes the photo and rebuilds the grid list. For example, three photos
                        // with index 1 deleted become two photos plus one placeholder.
                        photoList.remove(position);
                        photoDataList.clear();
                        for (int i = 0; i < photoList.size(); i++) {
                            photoDataList.add(photoList.get(i));
                        }
                        for (int i = 0; i < 3 - photoList.size(); i++) {
                            photoDataList.add(new LocalMedia());
                        }
                        mAdapter.notifyDataSetChanged();
                        viewLocalPhotoDialog.dismiss();
                    }
                });
                viewLocalPhotoDialog.setCurrentPosition(position);
                viewLocalPhotoDialog.show();
            }
        });
        rvPhotoList.setAdapter(mAdapter);
        etEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void afterTextChanged(Editable s) {
                // show clear btn only when there is text
                if (!TextUtils.isEmpty(s.toString())) {
                    ivClearEmail.setVisibility(View.VISIBLE);
                    isEmailOk = true;
                } else {
                    ivClearEmail.setVisibility(View.GONE);
                    isEmailOk = false;
                }
                checkNextBtn();
            }
        });
    }

    /**
     * Post stays disabled until both the email and content watchers have reported non-empty text.
     */
    private void checkNextBtn() {
        if (isEmailOk &&
                isContentOk) {
            ivPost.setEnabled(true);
        } else {
            ivPost.setEnabled(false);
        }
    }

    @Override
    @OnClickEvent(ids = {"ivBack", "ivPost"})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            finish();
        } else if (id == R.id.ivPost) {
            sendFeedBack();
        }
    }

    private void sendFeedBack() {
        // The email is checked again at send time, first for empty and then for format, each with
        // its own toast. Content is not rechecked here and relies on the button being disabled.
        String email = etEmail.getText().toString();
        if(TextUtils.isEmpty(email)){
            ToastUtils.textToast(ViewUtils.getString(R.string.tips_item_is_requested, ViewUtils.getString(R.string.label_email)));
            return;
        }
        if(!isValidEmail(email)){
            ToastUtils.textToast(ViewUtils.getString(R.string.tips_email_format_invalid));
            return;
        }
        openLoadingDialog();
        String content = etContent.getText().toString();
        // photoList is sent rather than photoDataList, so the placeholders are never uploaded.
        sendFeedBackCall = RestClient.sendFeedback(photoList, content,email);
        sendFeedBackCall.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean baseBean) {
                closeLoadingDialog();
                showTipDialog();
            }

            @Override
            public void onError(BaseBean baseBean) {
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Keeps CustomCallBack's own failure handling before closing the loading dialog.
                super.onFailure(call, t);
                closeLoadingDialog();
            }
        });
    }


    /**
     * Null is rejected; otherwise the whole text must match Android's Patterns.EMAIL_ADDRESS.
     */
    private boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Created during construction without a Looper, so it binds to the creating thread's looper
     * and changes the adapter's list there. Returning false leaves the message unmarked as
     * handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Appends the image stored by the picker callback, then rebuilds the padded grid list
            // as deletion does.
            photoList.add(image);
            photoDataList.clear();
            for (int i = 0; i < photoList.size(); i++) {
                photoDataList.add(photoList.get(i));
            }
            for (int i = 0; i < 3 - photoList.size(); i++) {
                photoDataList.add(new LocalMedia());
            }
            mAdapter.notifyDataSetChanged();
            return false;
        }
    });

    private void showTipDialog() {
        AlterContentDialog alterContentDialog = new AlterContentDialog(this);
        alterContentDialog.setContent(ViewUtils.getString(R.string.contact_us_tip));
        // Passes a color resource id, not a resolved color value.
        alterContentDialog.setContentTextColor(R.color.theme_primary_text_color);
        alterContentDialog.setOnConfirmClickListener(new AlterContentDialog.onConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                finish();
            }
        });
        alterContentDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the callbacks from closing dialogs or finishing a screen that is
        // already gone.
        if (sendFeedBackCall != null) {
            sendFeedBackCall.cancel();
        }
    }

    private OnResultCallbackListener onResultCallbackListener = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            // selected
            if (result != null && result.size() > 0) {
                image = result.get(0);
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onCancel() {
        }
    };
}
