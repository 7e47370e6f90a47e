/*
 * Runs a two-step password reset in a pager. Step one gets a signature for an email, and step two
 * collects a code and a new password. Each step calls OnContinueClick: on an earlier page it moves
 * forward, and on the last page it gets an auth token, stores it on the app's user info, and sends
 * signature, code and password to reset. Back goes one page back, or finishes on the first page. A
 * loading dialog covers the network calls.
 */
package com.galbeto.threefan.ui.sign.signin;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.TokenInfoBean;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.sign.listener.OnStepListener;
import com.galbeto.threefan.utils.ScreenUtils;
import com.galbeto.threefan.utils.ToastUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_forgot_password")
public class ForgotPasswordActivity extends BaseActivity implements OnStepListener {

    @BindViewById
    private ViewPager vp_content;
    protected FragmentStatePagerAdapter fragmentStatePagerAdapter;
    /**
     * Mirrors the pager's index. It changes only through back() and OnContinueClick(); the pager
     * is a FreezeViewPager, so it can't be swiped by hand and the two stay together.
     */
    private int currentPage;
    protected List<Fragment> mFragmentsList = new ArrayList<>();
    private ForgotPasswordStepOneFragment stepOneFragment;
    private ForgotPasswordStepTwoFragment stepTwoFragment;
    private String password;
    private String code;
    private String signature;
    private Call authCall;
    private Call resetPasswordCall;

    @Override
    protected void initUI() {
        // The adapter is the app's own FragmentPagerAdapter, built around mFragmentsList.
        fragmentStatePagerAdapter = new FragmentPagerAdapter(this.getSupportFragmentManager(), mFragmentsList);
        // The list is filled after it is handed to the adapter, and notifyDataSetChanged after
        // setAdapter makes the pager read its current contents.
        initDefaultPage();
        vp_content.setAdapter(fragmentStatePagerAdapter);
        fragmentStatePagerAdapter.notifyDataSetChanged();
    }

    /**
     * Clearing first means a second run does not duplicate pages. The order of adds sets the page
     * indices: 0 is step one and 1 is step two.
     */
    protected void initDefaultPage() {
        mFragmentsList.clear();

        stepOneFragment = new ForgotPasswordStepOneFragment();
        stepOneFragment.setOnStepListener(this);
        mFragmentsList.add(stepOneFragment);

        stepTwoFragment = new ForgotPasswordStepTwoFragment();
        stepTwoFragment.setOnStepListener(this);
        mFragmentsList.add(stepTwoFragment);
    }

    @Override
    @OnClickEvent(ids = {"ivBack"})
    public void onClick(View view) {
        if (view.getId() == R.id.ivBack) {
            back();
        }
    }

    protected void back() {
        // The keyboard is hidden before the page changes or the activity finishes.
        ScreenUtils.hideSoftKeyboardIfShow(this);
        if (currentPage == 0) {
            finish();
            return;
        }

        currentPage--;
        vp_content.setCurrentItem(currentPage);
    }

    @Override
    public void OnContinueClick() {
        // With two pages, size - 1 is 1: from page 0 the pager moves to page 1, and from page 1
        // the reset is sent.
        if (currentPage >= mFragmentsList.size() - 1) {
            resetPassword();
            return;
        }
        currentPage++;
        vp_content.setCurrentItem(currentPage);
    }

    private void resetPassword() {
        openLoadingDialog();
        // The values are read from both fragments at submit time; the signature was set by step
        // one when its verify-code request succeeded.
        signature = stepOneFragment.getSignature();
        code = stepTwoFragment.getCode();
        password = stepTwoFragment.getPassword();

        authCall = RestClient.auth();
        authCall.enqueue(new CustomCallBack<TokenInfoBean>() {
            @Override
            public void onSuccess(Call call, TokenInfoBean tokenInfoBean) {
                // The new token is stored on the user info before the reset request is built.
                ThreeFanApp.getUserInfo().setToken(tokenInfoBean);
                resetPasswordCall = RestClient.resetPassword(signature, code, password);
                resetPasswordCall.enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call call, BaseBean baseBean) {
                        closeLoadingDialog();
                        // A successful reset closes the flow and returns to the screen that opened
                        // it.
                        finish();
                    }

                    @Override
                    public void onError(BaseBean baseBean) {
                        closeLoadingDialog();
                        if (baseBean != null && !TextUtils.isEmpty(baseBean.getMessage())) {
                            ToastUtils.textToast(baseBean.getMessage());
                        }
                    }

                    // onFinish also closes the dialog, so it is closed whatever way the request
                    // ends.
                    @Override
                    public void onFinish(Call call) {
                        super.onFinish(call);
                        closeLoadingDialog();
                    }
                });
            }

            // An auth error closes the dialog without a message, unlike step one, which shows one.
            @Override
            public void onError(BaseBean baseBean) {
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Call<TokenInfoBean> call, Throwable t) {
                super.onFailure(call, t);
                closeLoadingDialog();
            }
        });
    }
}
