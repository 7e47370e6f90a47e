/*
 * Builds a support feedback form with username, email and message fields and a three-cell photo
 * grid. Each field's watcher sets a flag and calls checkNextBtn, which enables the post button
 * only when all three fields are non-empty. A photo picked from the camera or gallery arrives in
 * onResultCallbackListener and is stored in image. The handler then appends it to photoList and
 * rebuilds photoDataList, the adapter's list, padded to three cells. Posting checks the username
 * and email, fetches a token with RestClient.auth, and sends the feedback only from that call's
 * success callback; a successful send shows a dialog that closes the screen.
 */
package com.galbeto.threefan.ui.setting.activity;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.TokenInfoBean;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_contact_us_support")
public class ContactUsToSupportActivity extends BaseActivity {
    @BindViewById
    private EditText etContent, etUserName;
    @BindViewById
    private EmailAutoCompleteTextView etEmail;
    @BindViewById
    private ImageView ivClearEmail, ivClearUsername;
    @BindViewById
    private TextView ivPost;
    @BindViewById
    private RecyclerView rvPhotoList;
    private ContactUsPhotoAdapter mAdapter;
    /**
     * Each flag is true while its field is non-empty and false when it is emptied; checkNextBtn
     * reads all three together.
     */
    private boolean isEmailOk, isContentOk, isUsernameOk;
    /**
     * photoList holds only the chosen images, in the order they were added. photoDataList is the
     * list the adapter shows: the same images followed by blank LocalMedia entries, padded to
     * three cells. For example, one photo gives [p1, blank, blank]. The adapter keeps a reference
     * to photoDataList, so it is always cleared and refilled in place and never reassigned.
     */
    private List<LocalMedia> photoList, photoDataList;
    private Call sendFeedBackCall;
    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * activity. Each message appends the image field to photoList, rebuilds photoDataList and
     * refreshes the grid. Returning false lets Handler.handleMessage run too, which does nothing
     * by default.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            photoList.add(image);
            photoDataList.clear();
            for (int i = 0; i < photoList.size(); i++) {
                photoDataList.add(photoList.get(i));
            }
            // The padding count is 3 minus the photo count. Two photos add one blank; three photos
            // add none.
            for (int i = 0; i < 3 - photoList.size(); i++) {
                photoDataList.add(new LocalMedia());
            }
            mAdapter.notifyDataSetChanged();
            return false;
        }
    });
    /**
     * The most recently picked image. onResult sets it just before sending the empty message, and
     * handleMessage reads it.
     */
    private LocalMedia image;
    private Call authCall;

    @Override
    protected void initUI() {
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Besides the flag, an empty name hides the clear icon and a non-empty name shows
                // it.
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
        // An InputFilter returns "" to drop the inserted text and null to keep it unchanged. This
        // one drops any insertion that contains one of the listed ASCII or full-width symbols, or
        // that is exactly a single space.
        InputFilter filter_emoji_username = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A deletion has an empty source, and returning "" leaves the deletion as it is.
                if (TextUtils.isEmpty(source)) {
                    return "";
                }
                Pattern patternFilter = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
                Matcher matFilter = patternFilter.matcher(source.toString());
                // When the edit ends at or past position 16, the source is screened the same way
                // and then returned cut to at most 16 characters.
                if (dend >= 16) {
                    // Typing "a" at the end of a 16-character name passes this check and is
                    // returned below. LengthFilter(16) then drops it.
                    if (matFilter.find() || " ".contentEquals(source)) {
                        return "";
                    }
                    // For example, a 20-character paste is cut to its first 16 characters, and a
                    // 5-character paste is kept whole.
                    if (source.length() >= 16) {
                        return source.toString().substring(0, 16);
                    } else {
                        return source.toString().substring(0, source.length());
                    }
                }
                if (matFilter.find() || " ".contentEquals(source)) {
                    return "";
                } else {
                    return null;
                }
            }
        };
        // Filters run in array order: symbols are screened first, then LengthFilter caps the whole
        // name at 16 characters.
        etUserName.setFilters(new InputFilter[]{filter_emoji_username, new InputFilter.LengthFilter(16)});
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
                // Only emptiness is checked here; the message has no length limit in this code.
                if (!TextUtils.isEmpty(s.toString())) {
                    isContentOk = true;
                } else {
                    isContentOk = false;
                }
                checkNextBtn();
            }
        });
        // Three columns, so the three cells of photoDataList fit in a single row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 3);
        rvPhotoList.setLayoutManager(gridLayoutManager);
        // The grid starts with three blank cells.
        photoDataList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            photoDataList.add(new LocalMedia());
        }
        photoList = new ArrayList<>();
        mAdapter = new ContactUsPhotoAdapter(mActivity, photoDataList);
        mAdapter.setOnItemAddClickListener(new ContactUsPhotoAdapter.OnItemAddClickListener() {
            @Override
            public void onItemAddClick() {
                //添加照片
                List<String> valueList = new ArrayList<>();
                valueList.add(ViewUtils.getString(R.string.label_take_photo));
                valueList.add(ViewUtils.getString(R.string.label_choose_photo_album));
                ChooseDataDialog chooseDataDialog = new ChooseDataDialog(mActivity, valueList);
                chooseDataDialog.setOnItemDataClickListener(new ChooseDataDialog.onItemDataClickListener() {
                    @Override
                    public void onItemDataClick(String selectValue) {
                        // Only the first option, take photo, opens the camera; any other choice
                        // opens the gallery in single-select mode. Both flows compress the image
                        // and report back to onResultCallbackListener.
                        if (selectValue.equals(valueList.get(0))) {
                            //拍照
                            PictureSelector.create(mActivity)
                                    .openCamera(SelectMimeType.ofImage())
                                    .setCompressEngine(new ImageFileCompressEngine())
                                    .forResult(onResultCallbackListener);
                        } else {
                            //选择相册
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

            @Override
            public void onItemClick(int currentPosition) {
                //点击图片
                ViewLocalPhotoDialog viewLocalPhotoDialog = new ViewLocalPhotoDialog(mActivity, photoList);
                viewLocalPhotoDialog.setOnDeleteBtnClickListener(new ViewLocalPhotoDialog.OnDeleteBtnClickListener() {
                    @Override
                    public void OnDeleteClick(int currentPosition) {
                        // Removal repeats the handler's rebuild. For example, deleting index 1
                        // from [a, b, c] gives [a, c, blank].
                        photoList.remove(currentPosition);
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
                viewLocalPhotoDialog.setCurrentPosition(currentPosition);
                viewLocalPhotoDialog.show();
            }
        });
        rvPhotoList.setAdapter(mAdapter);
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only presence is checked here; the email format is validated in sendFeedBack.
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
     * Reads only the three flags, so it must be called after any flag changes, as each watcher
     * does.
     */
    private void checkNextBtn() {
        if (isEmailOk && isContentOk && isUsernameOk) {
            ivPost.setEnabled(true);
        } else {
            ivPost.setEnabled(false);
        }
    }

    @Override
    @OnClickEvent(ids = {"ivBack", "ivPost", "ivClearEmail", "ivClearUsername"})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivBack) {
            finish();
        } else if (id == R.id.ivPost) {
            sendFeedBack();
        } else if (id == R.id.ivClearEmail) {
            // setText("") fires the email watcher, which hides the icon, clears the flag and
            // disables the post button. The username clear below works the same way.
            etEmail.setText("");
        } else if (id == R.id.ivClearUsername) {
            etUserName.setText("");
        }
    }

    private void sendFeedBack() {

        String content = etContent.getText().toString();
        String nickName = etUserName.getText().toString();
        String nickNameError = "";
        // && binds tighter than ||, so this reads (non-empty and bad format) or shorter than 6. A
        // message is set, and sending stopped, for an empty name, one under 6 characters and one
        // with whitespace.
        if (!TextUtils.isEmpty(nickName) && !ViewUtils.usernameFormat(nickName) || nickName.length() < 6) {
            // Branch order picks the message. "" asks for the field, "abc" gets the too-short
            // message, and a name of six or more characters that fails usernameFormat gets the
            // format message.
            if (TextUtils.isEmpty(nickName)) {
                //空
                nickNameError = ViewUtils.getString(R.string.tips_item_is_requested, ViewUtils.getString(R.string.label_username));
            } else if (nickName.length() < 6) {
                //小于6位
                nickNameError = ViewUtils.getString(R.string.tips_nickname_Less);
            } else {
                nickNameError = ViewUtils.getString(R.string.tips_username_format_invalid);
            }
        }
        // Any message set above stops the send, before the email is read.
        if (!TextUtils.isEmpty(nickNameError)) {
            ToastUtils.textToast(nickNameError);
            return;
        }
        String email = etEmail.getText().toString();
        // The post button needs a non-empty email, but emptiness is checked again before the
        // format check.
        if (TextUtils.isEmpty(email)) {
            ToastUtils.textToast(ViewUtils.getString(R.string.tips_item_is_requested, ViewUtils.getString(R.string.label_email)));
            return;
        }
        if (!isValidEmail(email)) {
            ToastUtils.textToast(ViewUtils.getString(R.string.tips_email_format_invalid));
            return;
        }
        // The loading dialog opened here is closed on every success, error and failure path of
        // both requests.
        openLoadingDialog();
        // A new token is fetched before each send. Its access token is passed to sendFeedback.
        authCall = RestClient.auth();
        authCall.enqueue(new CustomCallBack<TokenInfoBean>() {
            @Override
            public void onSuccess(Call<TokenInfoBean> call, TokenInfoBean tokenInfoBean) {
                // content, email and nickName are the values captured when post was pressed.
                // photoList is the live list at the time the token arrives.
                sendFeedBackCall = RestClient.sendFeedback(photoList, content, tokenInfoBean.getAccess_token(), email, nickName);
                sendFeedBackCall.enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean baseBean) {
                        closeLoadingDialog();
                        showTipDialog();
                    }

                    @Override
                    public void onError(BaseBean baseBean) {
                        closeLoadingDialog();
                        // The server message is shown only when the body and its message are
                        // present; otherwise the error stays silent.
                        if (baseBean != null && !TextUtils.isEmpty(baseBean.getMessage()) && !TextUtils.isEmpty(baseBean.getMessage())) {
                            ToastUtils.textToast(baseBean.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        super.onFailure(call, t);
                        closeLoadingDialog();
                    }
                });
            }

            @Override
            public void onError(BaseBean baseBean) {
                // A token error only closes the loading dialog; no feedback is sent and the user
                // sees no message here.
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Call<TokenInfoBean> call, Throwable t) {
                super.onFailure(call, t);
                closeLoadingDialog();
            }
        });

    }

    private boolean isValidEmail(CharSequence email) {
        if (email == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    /**
     * Confirming the dialog finishes the activity. It is reached only after a successful send.
     */
    private void showTipDialog() {
        AlterContentDialog alterContentDialog = new AlterContentDialog(this);
        alterContentDialog.setContent(ViewUtils.getString(R.string.contact_us_tip));
        alterContentDialog.setContentTextColor(R.color.theme_primary_text_color);
        alterContentDialog.setOnConfirmClickListener(new AlterContentDialog.onConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                finish();
            }
        });
        alterContentDialog.show();
    }

    /**
     * Only the first result is used, matching single selection. Cancelling does nothing.
     */
    private OnResultCallbackListener onResultCallbackListener = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            // A null or empty result is ignored, so no message is sent and the grid stays as it
            // was.
            if (result != null && result.size() > 0) {
                image = result.get(0);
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
        // Each field holds only the latest call of its kind. Cancelling stops any auth or send
        // request still running when the screen goes away.
        if (sendFeedBackCall != null) {
            sendFeedBackCall.cancel();
        }
        if (authCall != null) {
            authCall.cancel();
        }
    }
}
