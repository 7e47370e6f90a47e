/*
 * Abstract activity base that, on creation, registers the activity with the ThreeFanApp instance
 * and caches context objects. It then runs setContentBefore, view injection, getExtraData and
 * initUI in that order. It also runs a runtime-permission request under request code 1 and reports
 * the outcome to a stored PermissionListener. Pause and finish flags are tracked across lifecycle
 * callbacks, and one loading dialog is kept in a field. onDestroy takes the activity back off the
 * app's activity stack.
 */
package com.galbeto.threefan.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.dialog.ProgressDialog;
import com.galbeto.threefan.utils.ProgressDialogUtil;
import com.galbeto.threefan.utils.ScreenUtils;
import com.galbeto.threefan.utils.ToastUtils;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so bindViewById can register the activity itself as the click
 * target; the onClick here does nothing until a subclass overrides it.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected static final String TAG = BaseActivity.class.getSimpleName();

    protected Context mContext;
    protected Activity mActivity;
    protected Resources mResources;
    protected InputMethodManager imm;

    protected Bundle mSavedInstanceState;
    /**
     * Set only by finish(); openLoadingDialog checks it so no dialog is shown once finishing has
     * begun.
     */
    private boolean isFinished = false;
    public boolean isOffline = false;
    /**
     * False after onStart and onResume, true after onStop, finish and onDestroy; onPause leaves it
     * unchanged.
     */
    protected boolean isPause = false;
    /**
     * Holds the listener from the latest requestRunTimePermission call, and
     * onRequestPermissionsResult reports to it, so a second request made before the first answer
     * arrives replaces who hears that first result.
     */
    public PermissionListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is skipped when no app instance exists.
        ThreeFanApp instance = ThreeFanApp.getInstance();
        if (instance != null)
            instance.addActivity(this);
        this.mSavedInstanceState = savedInstanceState;
        mContext = this;
        mActivity = this;
        mResources = getResources();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hooks run in a fixed order: setContentBefore before view injection, then getExtraData,
        // then initUI, so initUI can rely on both the injected views and the extras read just
        // before it.
        setContentBefore();
        InjectViewUtils.getInstance(this).inject(this);
        getExtraData();
        initUI();
    }


    /**
     * 申请运行时权限
     *
     * @param permissions permissions to request
     * @param listener    PermissionListener
     */
    public void requestRunTimePermission(String[] permissions, PermissionListener listener) {
        // Delegates with PermissionEnum.NONE.
        requestRunTimePermission(permissions, listener, PermissionEnum.NONE);
    }

    public void requestRunTimePermission(String[] permissions, PermissionListener listener, PermissionEnum permission) {
        mListener = listener;
        // 小于23没有运行时权限问题
        if (Build.VERSION.SDK_INT < 23) {
            // Below API 23 the listener only hears onLessTarget, and no permission is checked.
            mListener.onLessTarget();
        } else {
            // Only permissions not yet granted are requested; for example, asking for camera and
            // location when camera is already granted sends just location.
            List<String> notGrantedList = new ArrayList<>();
            for (String name : permissions) {
                if (ContextCompat.checkSelfPermission(this, name) != PackageManager.PERMISSION_GRANTED) {
                    notGrantedList.add(name);
                }
            }

            if (!notGrantedList.isEmpty()) {//有未授予的权限，发起申请
                // Request code 1 is the only code onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(this, notGrantedList.toArray(new String[notGrantedList.size()]), 1);
            } else {
                // With everything already granted no system dialog appears and onGranted() is
                // called at once.
                if (listener != null)
                    listener.onGranted();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty result array, as when the request is interrupted, produces no callback
                // at all.
                if (grantResults.length > 0) {
                    List<String> deniedPermissionsList = new ArrayList<>();
                    List<String> grantedPermissionsList = new ArrayList<>();
                    // grantResults[i] belongs to permissions[i]; each name lands in exactly one of
                    // the two lists.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissionsList.add(permissions[i]);
                        } else {
                            grantedPermissionsList.add(permissions[i]);
                        }
                    }
                    if (deniedPermissionsList.isEmpty()) {//被拒绝的权限为空
                        if (mListener != null)
                            mListener.onGranted();
                    } else {
                        // On partial denial the listener gets onDenied with the refused names
                        // first, then onGranted with the accepted ones, which is an empty list
                        // when every permission was refused.
                        if (mListener != null) {
                            mListener.onDenied(deniedPermissionsList);
                            mListener.onGranted(grantedPermissionsList);
                        }
                    }
                }

        }
    }


    @Override
    public void startActivity(Intent intent) {
        // Once onDestroy clears mActivity, launches through this method are dropped silently.
        if (mContext != null && mActivity != null)
            super.startActivity(intent);
    }

    public boolean isFinished() {
        return isFinished;
    }

    @Override
    public void finish() {
        isFinished = true;
        isPause = true;
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isPause = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onPause() {
        // Pending toasts are cancelled and the soft keyboard hidden when leaving the foreground;
        // onStop repeats both.
        ToastUtils.cancelToast();
        ScreenUtils.hideSoftKeyboardIfShow(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        ScreenUtils.hideSoftKeyboardIfShow(this);
        ToastUtils.cancelToast();
        super.onStop();
        isPause = true;
    }

    protected <T extends View> T bindViewById(int id) {
        return (T) super.findViewById(id);
    }

    /**
     * With clickListener true the id must exist in the current layout, since the listener is set
     * on the looked-up view without a null check.
     */
    protected <T extends View> T bindViewById(int id, boolean clickListener) {
        T view = (T) super.findViewById(id);
        if (clickListener) {
            view.setOnClickListener(this);
        }
        return view;
    }

    public void onClick(View v) {

    }

    protected void setContentBefore() {

    }

    protected abstract void initUI();

    protected void getExtraData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pops the top entry when this activity is the one currentActivity() reports, otherwise
        // removes it from wherever it sits in the stack.
        if (ThreeFanApp.getInstance().currentActivity() != null && ThreeFanApp.getInstance().currentActivity() == this) {
            ThreeFanApp.activityStack.pop();
        } else ThreeFanApp.activityStack.remove(this);
        ToastUtils.cancelToast();
        mActivity = null;
        isPause = true;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected ProgressDialog progressDialog;

    /**
     * A dialog is created only when none is kept, so a second call before closeLoadingDialog
     * reuses the one already showing.
     */
    protected void openLoadingDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogUtil.getCustomProgressDialog(this);
        }

        // isFinished() turns true once finish() runs, so a closing activity never shows the
        // dialog, though one may still have been created above.
        if (!isFinished() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void closeLoadingDialog() {
        // Nulling the field after cancel makes the next openLoadingDialog build a fresh dialog; a
        // dialog that exists but is not showing is kept as it is.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}
