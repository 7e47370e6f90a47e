/*
 * Photo verification screen: the user taps the photo area, grants media access, takes a picture in
 * VerifyTakePhotoActivity, sees it previewed and then uploads it with the next button. The
 * captured file path comes back through onActivityResult into verifyUrl, which also enables the
 * next button. verifyPhoto uploads that path; on success it shows an in-review dialog whose
 * confirm closes the screen and posts a VerifyEvent. The upload call is held so onDestroy can
 * cancel it.
 */
package com.galbeto.threefan.ui.profile.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.base.PermissionEnum;
import com.galbeto.threefan.base.PermissionListener;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.dialog.AlterContentDialog;
import com.galbeto.threefan.event.VerifyEvent;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;

import java.io.File;
import java.util.List;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_verify")
public class VerifyActivity extends BaseActivity {
    /**
     * Must match the code checked in onActivityResult, or the returned photo is ignored.
     */
    private static final int REQUEST_VERIFY_CODE = 1;
    @BindViewById
    private ImageView ivPhoto;
    @BindViewById
    private TextView ivNext;
    /**
     * Stays null until a capture returns a non-empty path.
     */
    private String verifyUrl;
    private Call uploadVerifyCall;

    @Override
    protected void initUI() {


    }

    @Override
    @OnClickEvent(ids = {"ivClose", "ivNext", "ivPhoto"})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivClose) {
            finish();
        } else if (id == R.id.ivPhoto) {
            // On API 33 (TIRAMISU) and above the single READ_MEDIA_IMAGES permission is requested;
            // older versions ask for the read and write external storage pair.
            String[] permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} :
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // onGranted() and onLessTarget() both open the capture screen for a result, while the
            // denied and list-based granted callbacks do nothing.
            requestRunTimePermission(permission, new PermissionListener() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent(mActivity, VerifyTakePhotoActivity.class);
                    startActivityForResult(intent, REQUEST_VERIFY_CODE);
                }

                @Override
                public void onLessTarget() {
                    Intent intent = new Intent(mActivity, VerifyTakePhotoActivity.class);
                    startActivityForResult(intent, REQUEST_VERIFY_CODE);
                }

                @Override
                public void onDenied(List<String> deniedPermission) {

                }

                @Override
                public void onGranted(List<String> grantedPermission) {

                }
            }, PermissionEnum.CAMERA);
        } else if (id == R.id.ivNext) {
            // Uploads verifyUrl, which onActivityResult sets at the same time it enables ivNext.
            verifyPhoto();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or another request code leaves the screen unchanged.
        if (requestCode == REQUEST_VERIFY_CODE && resultCode == RESULT_OK) {
            // The key must match the one VerifyTakePhotoActivity puts in its result intent.
            String photoPath = data.getStringExtra("INTENT_VERIFY_PHOTO_URL");
            // An empty path leaves the preview, verifyUrl and the button as they were.
            if (!TextUtils.isEmpty(photoPath)) {
                ivPhoto.setImageURI(Uri.fromFile(new File(photoPath)));
                verifyUrl = photoPath;
                ivNext.setEnabled(true);
            }
        }
    }

    private void verifyPhoto() {
        openLoadingDialog();
        uploadVerifyCall = RestClient.uploadPhoto(verifyUrl, "3");
        uploadVerifyCall.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean baseBean) {
                // The in-review dialog opens before the loading dialog closes, and the screen
                // stays open until it is confirmed.
                showInReviewDialog();
                EventUtils.post(new VerifyEvent());
                closeLoadingDialog();
            }

            @Override
            public void onError(BaseBean baseBean) {
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Calling super first keeps CustomCallBack's own failure handling before the
                // loading dialog closes.
                super.onFailure(call, t);
                closeLoadingDialog();
            }
        });
    }

    private void showInReviewDialog() {
        AlterContentDialog dialog = new AlterContentDialog(this);
        dialog.setTitle(ViewUtils.getString(R.string.label_in_review));
        dialog.setContent(ViewUtils.getString(R.string.label_in_review_content));
        dialog.setOnConfirmClickListener(new AlterContentDialog.onConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                // The dialog is dismissed before finish so it does not outlive the activity.
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uploadVerifyCall != null) {
            uploadVerifyCall.cancel();
        }
    }
}
