/*
 * Abstract fragment base that records its host activity on attach and has subclasses build the
 * root view in createView, then injects views into it and hands onViewCreated on to viewCreated. A
 * single flag fed by both setUserVisibleHint and onHiddenChanged tracks visibility, and
 * realVisible combines it with the framework's own visible and resumed state. Launches from the
 * fragment add a slide transition. Error prompts reach a toast only while the host is alive, and
 * one loading dialog is kept in a field and built against the host activity.
 */
package com.galbeto.threefan.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galbeto.threefan.R;
import com.galbeto.threefan.dialog.ProgressDialog;
import com.galbeto.threefan.utils.ProgressDialogUtil;
import com.galbeto.threefan.utils.ToastUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected static final String TAG = BaseFragment.class.getSimpleName();
    protected Context mContext;
    protected Activity mActivity;
    private ScrollView mMyProfileScrollView;
    public static final String RED_CIRCLE_TAB = "litte_red_circle";
    protected View mContentView;
    protected BaseFragment mBaseFragment;
    protected Resources mResources;
    /**
     * Starts true and is rewritten by setUserVisibleHint or onHiddenChanged, whichever reported
     * last.
     */
    protected boolean isVisible = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The context is assumed to be an Activity; any other host makes this cast throw.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // createView must return the root here, because injection and bindViewById both search
        // inside mContentView.
        mContentView = createView(inflater, container, savedInstanceState);
        mResources = getResources();
        mBaseFragment = this;
        InjectViewUtils.getInstance(mContext).inject(this, mContentView);

        return mContentView;
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        viewCreated(view, savedInstanceState);
    }

    protected abstract void viewCreated(View view, @Nullable Bundle savedInstanceState);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = getUserVisibleHint();
        // Both visibility paths end in the no-argument onHiddenChanged hook, so subclasses react
        // in one place.
        onHiddenChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        isVisible = !hidden;
        onHiddenChanged();
    }

    protected void onHiddenChanged() {
    }

    public boolean realVisible() {
        Log.d(TAG, getClass().getSimpleName() + "_realVisible() called: isVisible=" + isVisible + ", isVisible()=" + isVisible() + ", isResumed()=" + isResumed());

        // All three must hold: the flag, the framework's isVisible(), and the resumed state; a
        // shown fragment whose activity is stopped therefore reports false.
        return isVisible && isVisible()
                && isResumed();
    }

    protected <T extends View> T bindViewById(int id) {
        return (T) this.mContentView.findViewById(id);
    }

    protected <T extends View> T bindViewById(int id, boolean clickListener) {
        // With clickListener true the id must exist under mContentView, since the listener is set
        // without a null check.
        T view = (T) this.mContentView.findViewById(id);
        if (clickListener) {
            view.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;

    }

    public void invalidate(Bundle ex) {

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The launch itself happens first either way; the transition is applied only while still
        // attached.
        if (getActivity() == null) return;
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_no_ani);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if (getActivity() == null) return;
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_no_ani);
    }

    public ScrollView getMyProfileScrollView() {
        return mMyProfileScrollView;
    }

    /**
     * 返回键是否需要处理
     */
    public boolean back() {
        return true;
    }

    public boolean onHomeClick() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void showErrorPrompt(String str) {
        // Passes gravity 0 and offset 0 to ToastUtils as the defaults.
        showErrorPrompt(str, 0, 0);
    }

    protected void showErrorPrompt(String str, int gravity, int y) {
        // Nothing is shown once the host is detached or finishing, nor for a null or empty
        // message.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(str)) {
            return;
        }
        ToastUtils.textToast(str, gravity, y);
    }

    protected void showErrorPrompt(int code, int defaultCode) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // The string for defaultCode is resolved first and given as the fallback argument to the
        // lookup for code.
        String message = ViewUtils.getString(code, ViewUtils.getString(defaultCode));
        showErrorPrompt(message);
    }

    public View getContentView() {
        return mContentView;
    }

    public void closeKeyBoard() {

        // mActivity must be set, so this works only while attached; peekDecorView returns null
        // until the window has a decor view, and then nothing is hidden.
        View view = mActivity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected ProgressDialog progressDialog;

    protected void openLoadingDialog() {
        // A second call before closeLoadingDialog reuses the dialog already kept.
        if (progressDialog == null) {
            // Built against mActivity, so this must run while the fragment is attached.
            progressDialog = ProgressDialogUtil.getCustomProgressDialog(mActivity);
        }
        if (!mActivity.isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void closeLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Clearing the field lets the next openLoadingDialog create a new dialog.
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}
