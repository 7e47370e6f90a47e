/*
 * Daily coin sign-in screen: a calendar limited to the current year marks the days already signed
 * in, and a button signs in for today. initUI configures the calendar and requests past sign-ins,
 * each turned from a seconds timestamp into a CalendarDay and added to calendarDays, the list both
 * the load and the sign-in share. A successful sign-in adds today, raises the cached coin total by
 * 10, saves it and posts a SignInCoinsEvent. Each request opens the loading dialog, closes it in
 * onFinish and is cancelled in onDestroy.
 */
package com.galbeto.threefan.ui.profile.activity;

import android.view.View;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.CoinSignInStatusBean;
import com.galbeto.threefan.bean.CoinSignInStatusDataBean;
import com.galbeto.threefan.event.SignInCoinsEvent;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.calendar.CalendarDay;
import com.galbeto.threefan.view.calendar.EventDecorator;
import com.galbeto.threefan.view.calendar.MaterialCalendarView;
import com.galbeto.threefan.view.calendar.OnDateSelectedListener;
import com.galbeto.threefan.view.calendar.decorator.BackgroundDecorator;
import com.galbeto.threefan.view.calendar.decorator.SignInDecorator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.Month;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_coins_sign_in")
public class CoinsSignInActivity extends BaseActivity implements OnDateSelectedListener {

    /**
     * Shared by the status load and today's sign-in; each SignInDecorator is built from this list.
     */
    private List<CalendarDay> calendarDays = new ArrayList<>();
    private MaterialCalendarView calendarView;
    /**
     * Both calls are kept only so onDestroy can cancel them.
     */
    private Call getCoinsSignCall;
    private Call signInCall;

    @Override
    protected void initUI() {
        initCalendar();
    }


    private void initCalendar() {
        calendarView = findViewById(R.id.calendarView);
        // show other-month, out-of-range and disabled dates
        calendarView.setShowOtherDates(7);
        // The range runs from January 1 to December 31 of the year on the device clock.
        LocalDate currentDate = LocalDate.now();
        LocalDate startDate = LocalDate.of(currentDate.getYear(), Month.JANUARY, 1);
        LocalDate endDate = LocalDate.of(currentDate.getYear(), Month.DECEMBER, 31);
        calendarView.state().edit()
                .setMinimumDate(startDate)
                .setMaximumDate(endDate)
                .commit();
        // Background and event decorators go on at once; sign-in marks are added only when the
        // status response arrives.
        calendarView.addDecorators(new BackgroundDecorator(this), new EventDecorator(this));
        getCoinsSignStatus();
    }

    private void getCoinsSignStatus() {
        openLoadingDialog();
        getCoinsSignCall = RestClient.getCoinsSignInStatus();
        getCoinsSignCall.enqueue(new CustomCallBack<CoinSignInStatusDataBean>() {
            @Override
            public void onSuccess(Call call, CoinSignInStatusDataBean coinSignInStatusDataBean) {
                // A null response or empty data leaves the calendar without sign-in marks and
                // shows nothing.
                if (coinSignInStatusDataBean != null && coinSignInStatusDataBean.getData() != null && coinSignInStatusDataBean.getData().size() > 0) {
                    for (int i = 0; i < coinSignInStatusDataBean.getData().size(); i++) {
                        CoinSignInStatusBean dataBean = coinSignInStatusDataBean.getData().get(i);
                        // The long literal makes the multiplication run in long, so 1,700,000,000
                        // seconds becomes 1,700,000,000,000 ms instead of overflowing the int
                        // range of about 2.1 billion.
                        Date date = new Date(dataBean.getCreated() * 1000L);
                        // Calendar uses the device's default time zone, so the day taken from it
                        // is the local day.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // 从Date对象中提取年份和月份
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH) + 1; // 注意月份是从0开始的，所以加1
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        LocalDate localDate = LocalDate.of(year, month, day);
                        calendarDays.add(CalendarDay.from(localDate));
                    }
                    // One decorator is added after the loop, covering every collected day.
                    calendarView.addDecorator(new SignInDecorator(mActivity, calendarDays));
                }
            }

            @Override
            public void onError(BaseBean baseBean) {

            }

            @Override
            public void onFinish(Call<CoinSignInStatusDataBean> call) {
                super.onFinish(call);
                // Closing here rather than in onSuccess means a response with no data still ends
                // the loading state.
                closeLoadingDialog();
            }
        });
    }

    @Override
    @OnClickEvent(ids = {"ivClose", "ivSignIn"})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivClose) {
            finish();
        } else if (id == R.id.ivSignIn) {
            coinsSignIn();
        }
    }

    private void coinsSignIn() {
        openLoadingDialog();
        signInCall = RestClient.coinsSignIn();
        signInCall.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean baseBean) {
                // Today comes from the device clock, not from the server response.
                CalendarDay calendarDay = CalendarDay.from(LocalDate.now());
                calendarDays.add(calendarDay);
                // A new SignInDecorator is added for the updated list; decorators added earlier
                // stay on the calendar.
                calendarView.addDecorator(new SignInDecorator(mActivity, calendarDays));
                // The cached user info is updated locally by 10 rather than re-fetched, and
                // saveUserInfo persists that copy.
                int coins = ThreeFanApp.getUserInfo().getData().getCoins();
                ThreeFanApp.getUserInfo().getData().setCoins(coins + 10);
                ThreeFanApp.saveUserInfo();
                // Notifies EventUtils subscribers that the coin count changed.
                EventUtils.post(new SignInCoinsEvent());
            }

            @Override
            public void onError(BaseBean baseBean) {

            }

            @Override
            public void onFinish(Call call) {
                super.onFinish(call);
                closeLoadingDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A call is null until its request starts, so each is checked before cancelling.
        if (signInCall != null) {
            signInCall.cancel();
        }
        if (getCoinsSignCall != null) {
            getCoinsSignCall.cancel();
        }
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {

    }
}
