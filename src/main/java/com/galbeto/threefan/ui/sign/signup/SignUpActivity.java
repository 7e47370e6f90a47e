/*
 * Runs a three-step sign-up wizard in a pager, where currentPage is the one index that forward and
 * back moves both use. Each step fragment gets this activity as its OnStepListener, so a step
 * decides when it is done and the activity only moves the pager. When the last step continues,
 * register() fetches an auth token and then posts the RegisterInfoBean singleton that the steps
 * filled. On success it stores the credentials, saves the user, calls
 * ThreeFanApp.removeActivities() and opens MainActivity. Pending calls are cancelled in onDestroy.
 */
package com.galbeto.threefan.ui.sign.signup;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galbeto.threefan.MainActivity;
import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.RegisterInfoBean;
import com.galbeto.threefan.bean.TokenInfoBean;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.cache.UserNameStore;
import com.galbeto.threefan.cache.UserPasswordStore;
import com.galbeto.threefan.dialog.ContactUsAlterDialog;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.sign.listener.OnStepListener;
import com.galbeto.threefan.utils.ScreenUtils;
import com.galbeto.threefan.utils.ToastUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.FragmentPagerAdapter;
import com.galbeto.threefan.view.FreezeViewPager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_register")
public class SignUpActivity extends BaseActivity implements OnStepListener {


    @BindViewById
    private FreezeViewPager vp_content;
    @BindViewById
    private TextView tvTitle;
    protected FragmentStatePagerAdapter fragmentStatePagerAdapter;
    /**
     * Shared by reference with the adapter; its order is the page order, so index 0 is step one
     * and index 2 is step three.
     */
    protected List<Fragment> mFragmentsList = new ArrayList<>();
    /**
     * Kept by hand instead of read from the pager; only OnContinueClick and back() change it, and
     * they keep it within 0..size-1.
     */
    private int currentPage;
    /**
     * Both calls are held in fields so onDestroy can cancel whichever one is in flight.
     */
    private Call registerCall;
    private Call authCall;
    /**
     * Kept from the auth response so it can be attached to the user returned by register, which
     * arrives in a later callback.
     */
    private TokenInfoBean tokenInfoBean;
    private SignUpStepOneFragment stepOneFragment;
    private SignUpStepThreeFragment stepThreeFragment;
    private SignUpStepTwoFragment stepTwoFragment;



    @Override
    protected void initUI() {
        // The adapter gets the list before it is filled, so initDefaultPage must run before
        // setAdapter, and notifyDataSetChanged at the end refreshes the pager.
        fragmentStatePagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), mFragmentsList);
        initDefaultPage();
        vp_content.setAdapter(fragmentStatePagerAdapter);
        vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Checks currentPage, not the position argument, so the title shows only while the
                // tracked page is the last one (index 2 with three steps).
                if (currentPage == mFragmentsList.size() - 1) {
                    tvTitle.setText(ViewUtils.getString(R.string.label_post_your_ads));
                } else {
                    tvTitle.setText("");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
            }

        });
        fragmentStatePagerAdapter.notifyDataSetChanged();
    }


    protected void initDefaultPage() {
        // Clearing first means a second call rebuilds the three steps instead of adding three
        // more.
        mFragmentsList.clear();
        stepOneFragment = new SignUpStepOneFragment();
        stepOneFragment.setOnNextClickListener(this);
        mFragmentsList.add(stepOneFragment);
        stepTwoFragment = new SignUpStepTwoFragment();
        stepTwoFragment.setOnNextClickListener(this);
        mFragmentsList.add(stepTwoFragment);
        stepThreeFragment = new SignUpStepThreeFragment();
        stepThreeFragment.setOnNextClickListener(this);
        mFragmentsList.add(stepThreeFragment);


    }


    @Override
    public void OnContinueClick() {
        // With three fragments the last index is 2: from page 0 or 1 the pager advances, and from
        // page 2 the account is registered instead.
        if (currentPage >= mFragmentsList.size() - 1) {

            register();
        } else {
            currentPage++;
            vp_content.setCurrentItem(currentPage);
        }
    }

    private void register() {
        // Every success, error and failure branch below closes this dialog.
        openLoadingDialog();
        // Auth runs first because the register call needs the token, which is also set on
        // ThreeFanApp's user info.
        authCall = RestClient.auth();
        authCall.enqueue(new CustomCallBack<TokenInfoBean>() {
            @Override
            public void onSuccess(Call call, TokenInfoBean response) {
                ThreeFanApp.getUserInfo().setToken(response);
                tokenInfoBean = response;
                // The request body is the singleton the step fragments filled, so all steps must
                // have written their fields before this point.
                registerCall = RestClient.register(RegisterInfoBean.getInstance());
                registerCall.enqueue(new CustomCallBack<UserDetailBean>() {
                    @Override
                    public void onSuccess(Call call, UserDetailBean response) {
                        closeLoadingDialog();
                        UserNameStore.store(mActivity, RegisterInfoBean.getInstance().getName());
                        UserPasswordStore.store(mActivity, RegisterInfoBean.getInstance().getPassword());
                        // The register response carries no token, so the one from the earlier auth
                        // call is attached before the user is saved.
                        response.setToken(tokenInfoBean);
                        ThreeFanApp.saveUserInfo(response);
                        ThreeFanApp.removeActivities();
                        Intent intent = new Intent(mActivity, MainActivity.class);
                        startActivity(intent);

                    }

                    @Override
                    public void onError(BaseBean errorResponse) {
                        closeLoadingDialog();
                        // A message must be present even for the code-based branch, so an error
                        // with one of those codes but an empty message shows nothing.
                        if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getMessage())) {
                            // These two codes open the contact dialog instead of a toast.
                            if ("30001038".equals(errorResponse.getCode()) || "30001039".equals(errorResponse.getCode())) {
                                showContactDialog();
                            } else if (!TextUtils.isEmpty(errorResponse.getMessage())) {
                                ToastUtils.textToast(errorResponse.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UserDetailBean> call, Throwable t) {
                        super.onFailure(call, t);
                        closeLoadingDialog();
                    }
                });
            }

            @Override
            public void onError(BaseBean errorResponse) {
                closeLoadingDialog();
                if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getMessage())) {
                    ToastUtils.textToast(errorResponse.getMessage());
                }
            }

            @Override
            public void onFailure(Call<TokenInfoBean> call, Throwable t) {
                super.onFailure(call, t);
                closeLoadingDialog();
            }
        });

    }


    private void showContactDialog() {
        ContactUsAlterDialog contactUsAlterDialog = new ContactUsAlterDialog(mActivity);
        contactUsAlterDialog.show();
    }

    @Override
    @OnClickEvent(ids = "ivBack")
    public void onClick(View view) {
        int viewId = view.getId();
        // Only the back icon is wired to this handler.
        if (viewId == R.id.ivBack) {
            back();
        }
    }

    protected void back() {
        // The keyboard is hidden before leaving the page or the activity.
        ScreenUtils.hideSoftKeyboardIfShow(this);
        // On the first page the activity finishes; otherwise it steps back one page, for example
        // from 2 to 1.
        if (currentPage == 0) {
            finish();
        } else {
            currentPage--;
            vp_content.setCurrentItem(currentPage);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // registerCall stays null until auth succeeds, so each call is checked separately.
        if (authCall != null) {
            authCall.cancel();
        }
        if (registerCall != null) {
            registerCall.cancel();
        }
    }
}
