/*
 * Edits the user's match filter: gender set, age range, distance, sort order and the "anywhere"
 * location switch. `initUI` loads the shared `FilterBean` from the `FilterUtils` singleton and
 * copies it into `tempFilterBean` before any edit. Every control listener then writes straight
 * into `filterBean`. Done stores `filterBean` back and posts `AdRefreshEvent`, while back or close
 * stores the untouched snapshot instead, dropping the edits. A `getSubscribe() == 1` check gates
 * the distance bar and the sort checkboxes, and an `UpgradeSuccessEvent` from the event bus
 * re-runs the sort-checkbox gating.
 */
package com.galbeto.threefan.ui.filter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.bean.DataItemBean;
import com.galbeto.threefan.bean.FilterBean;
import com.galbeto.threefan.bean.MatchAge;
import com.galbeto.threefan.bean.ProfileLocationBean;
import com.galbeto.threefan.event.AdRefreshEvent;
import com.galbeto.threefan.event.UpgradeSuccessEvent;
import com.galbeto.threefan.ui.payment.activity.PaymentActivity;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.FilterUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.ProgressView;
import com.galbeto.threefan.view.rangebar.OnRangeChangedListener;
import com.galbeto.threefan.view.rangebar.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

@BindLayoutById(layoutId = "activity_filter")
public class FilterActivity extends BaseActivity {
    /**
     * Gender tiles in a fixed order, index 0 to 5. `genderKeys`, `genderValues` and the indexes
     * passed to `selectGender` by `onClick` all follow this same order.
     */
    private List<View> genderViewList;
    // Gender values sent to the server, in the same order as genderViewList
    private int[] genderKeys = {2, 1, 4, 8, 16, 32};
    /**
     * Label string resources, parallel to `genderKeys`; `selectGender` uses them to fill the text
     * of each rebuilt `DataItemBean`.
     */
    private int[] genderValues = {R.string.label_male, R.string.label_female, R.string.label_gender_ts, R.string.label_gender_mm, R.string.label_gender_ff, R.string.label_gender_mf};
    /**
     * `lookingGender` is summed from the loaded gender values. The keys are distinct powers of
     * two, so the sum is a bitmask; for example, male plus female gives 2 + 1 = 3.
     */
    private int minAge, maxAge, lookingGender;
    /**
     * Filled by `initLocation` from the location bean, with 0 for any part that is absent.
     */
    private int countryId, stateId, cityId;
    /**
     * Mirrors the two sort checkboxes as "1", "2" or "3" and is written into `filterBean` by their
     * listeners.
     */
    private String sortByType;
    private List<DataItemBean> matchGender;
    @BindViewById
    private TextView tvChooseLocation, tvLocation, tvAge, tvDistance;
    @BindViewById
    private ImageView ivLocation;
    @BindViewById
    private ProgressView mProgressCombineView;
    @BindViewById
    private View lnlGenderMale, lnlGenderFemale, lnlGenderTS, lnlGenderMM, lnlGenderFF, lnlGenderMF, upgradeVerifyFirst, upgradeOnlineFirst, viewDistanceUpgrade;
    /**
     * `filterBean` is edited live by every listener; `tempFilterBean` is the pre-edit snapshot
     * that `onBackPressed` puts back.
     */
    private FilterBean filterBean, tempFilterBean;
    @BindViewById
    private RangeSeekBar ageSeekbar, distanceRange;
    @BindViewById
    private RelativeLayout rlDistance;

    @BindViewById
    private CheckBox cbVerifyFirst, cbOnlineFirst, cbAnyWhere;
    /**
     * Read from the launching intent in `getExtraData` and defaults to false; it decides whether
     * the distance controls are shown.
     */
    private boolean isFromSearch;

    @Override
    protected void initUI() {
        genderViewList = new ArrayList<View>();
        genderViewList.add(lnlGenderMale);
        genderViewList.add(lnlGenderFemale);
        genderViewList.add(lnlGenderTS);
        genderViewList.add(lnlGenderMM);
        genderViewList.add(lnlGenderFF);
        genderViewList.add(lnlGenderMF);
        // Tags must be set before `getFilterBean`, because `initView` leads to `initGender`, which
        // casts each view's tag to int to find the saved genders.
        setTagGender();
        getFilterBean();
        // Each change rewrites the age text and fields and replaces the bean's `MatchAge` with a
        // fresh object.
        ageSeekbar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                tvAge.setText((int) min + " - " + (int) max);
                minAge = (int) min;
                maxAge = (int) max;
                MatchAge matchAge = new MatchAge();
                matchAge.setMin(minAge);
                matchAge.setMax(maxAge);
                filterBean.setMatchAge(matchAge);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }
        });

        // Distance labels are picked by progress / 20. The cast binds before the division, so a
        // min of 59.7 gives 59 / 20 = 2, and the forced value of 120 gives index 6.
        final String[] distanceArray = ViewUtils.getStringArray(R.array.distanceArray);
        distanceRange.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                Log.d("distance", "" + min);
                tvDistance.setText(distanceArray[(int) min / 20] + " Miles");
                filterBean.setDistanceProgress((int) min);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
        // Distance controls appear only when the screen is opened from search.
        if (isFromSearch) {
            distanceRange.setVisibility(View.VISIBLE);
            rlDistance.setVisibility(View.VISIBLE);
            viewDistanceUpgrade.setVisibility(View.VISIBLE);
        } else {
            distanceRange.setVisibility(View.GONE);
            rlDistance.setVisibility(View.GONE);
            viewDistanceUpgrade.setVisibility(View.GONE);
        }
         // This runs after the visibility block above, so it decides `viewDistanceUpgrade` in the
         // end: hidden for subscribers and shown for everyone else. Subscribers get their saved
         // distance back.
         if (ThreeFanApp.getUserInfo().getData().getSubscribe() == 1) {
            distanceRange.setEnabled(true);
            distanceRange.setProgress(filterBean.getDistanceProgress());
            tvDistance.setText(distanceArray[filterBean.getDistanceProgress() / 20] + " Miles");
            viewDistanceUpgrade.setVisibility(View.GONE);
        } else {
            // Non-subscribers are pinned to progress 120. It is written into `filterBean` as well,
            // so Done saves 120 whatever was stored before.
            distanceRange.setProgress(120);
            filterBean.setDistanceProgress(120);
            tvDistance.setText(distanceArray[filterBean.getDistanceProgress() / 20] + " Miles");
            distanceRange.setEnabled(false);
            viewDistanceUpgrade.setVisibility(View.VISIBLE);
        }
        // Sort types: "1" verified first, "2" online first, "3" none
        cbVerifyFirst.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking one box first unchecks the other. That fires the other listener, which
                // sees this box still checked, keeps `sortByType` and writes the old value.
                // Control then returns here, and "1" overwrites it.
                if (isChecked) {
                    cbOnlineFirst.setChecked(false);
                    sortByType = "1";
                } else if (!cbOnlineFirst.isChecked()) {
                    sortByType = "3";
                }
                filterBean.setSortByType(sortByType);
            }
        });

        cbOnlineFirst.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbVerifyFirst.setChecked(false);
                    sortByType = "2";
                } else if (!cbVerifyFirst.isChecked()) {
                    sortByType = "3";
                }
                filterBean.setSortByType(sortByType);
            }
        });
        // Only enables or disables the boxes and toggles the upgrade views. It does not change
        // checked state, so no listener fires.
        initCheckBox();
        // Attached after `initView` has already set the box, so that initial `setChecked` did not
        // echo back into the bean.
        cbAnyWhere.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    filterBean.setAnyWhere(1);
                    setLocationEnable(false);
                } else {
                    filterBean.setAnyWhere(0);
                    setLocationEnable(true);
                }
            }
        });
        // Needed for the `upgradeSuccess` subscriber; `onDestroy` unregisters it.
        EventUtils.registerEventBus(this);
    }

    private void getFilterBean() {
        // The working bean every control writes to; Done hands it back through `putFilterBean`.
        filterBean = FilterUtils.getInstance().getFilterBean();

        // Snapshot taken before any listener exists, so it holds the filter as it was when the
        // screen opened. A copy failure is only printed, and the screen carries on.
        tempFilterBean = new FilterBean();
        try {
            FilterUtils.copyPropertiesWithoutNull(tempFilterBean,filterBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs before `initUI` attaches the listeners, so the `setChecked` calls made while
        // restoring state do not write back into `filterBean`.
        initView();
    }

    private void initView() {
        initGender();
        // Without a saved `MatchAge`, `minAge` and `maxAge` stay 0 and the seek bar keeps its
        // layout default.
        if (filterBean.getMatchAge() != null) {
            ageSeekbar.setProgress(filterBean.getMatchAge().getMin(), filterBean.getMatchAge().getMax());
            tvAge.setText(filterBean.getMatchAge().getMin() + " - " + filterBean.getMatchAge().getMax());
            minAge = filterBean.getMatchAge().getMin();
            maxAge = filterBean.getMatchAge().getMax();
        }
        if (filterBean.getProfileLocationBean() != null) {
            initLocation(filterBean.getProfileLocationBean());
        }
        // Any value other than "1", "2" or "3", including null, leaves both boxes as the layout
        // set them.
        sortByType = filterBean.getSortByType();
        if ("3".equals(sortByType)) {
            cbOnlineFirst.setChecked(false);
            cbVerifyFirst.setChecked(false);
        } else if ("2".equals(sortByType)) {
            cbOnlineFirst.setChecked(true);
            cbVerifyFirst.setChecked(false);
        } else if ("1".equals(sortByType)) {
            cbOnlineFirst.setChecked(false);
            cbVerifyFirst.setChecked(true);
        }
        setLocationAnyWhere();
    }

    /**
     * An `anyWhere` of 1 means anywhere: the box is checked and the location row is greyed. Any
     * other value counts as a specific location.
     */
    private void setLocationAnyWhere() {
        if (filterBean.getAnyWhere() == 1) {
            cbAnyWhere.setChecked(true);
            setLocationEnable(false);
        } else {
            cbAnyWhere.setChecked(false);
            setLocationEnable(true);
        }
    }

    /**
     * Changes colours only: primary text colour when active, the two grey shades when anywhere is
     * on.
     */
    private void setLocationEnable(boolean isEnable) {
        if (isEnable) {
            tvLocation.setTextColor(ViewUtils.getColor(R.color.theme_primary_text_color));
            tvChooseLocation.setTextColor(ViewUtils.getColor(R.color.theme_primary_text_color));
            ivLocation.setColorFilter(ViewUtils.getColor(R.color.theme_primary_text_color), PorterDuff.Mode.SRC_IN);
        } else {
            tvLocation.setTextColor(ViewUtils.getColor(R.color.color_BAB5B9));
            tvChooseLocation.setTextColor(ViewUtils.getColor(R.color.color_C7C7C7));
            ivLocation.setColorFilter(ViewUtils.getColor(R.color.color_C7C7C7), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * A null country, state or city gives id 0 and null text, which `getLocationInfo` then skips.
     */
    private void initLocation(ProfileLocationBean bean) {
        String countryStr = null, stateStr = null, cityStr = null;
        if (bean.getCountry() != null) {
            countryStr = bean.getCountry().getText();
            countryId = bean.getCountry().getValue();
        } else {
            countryId = 0;
        }
        if (bean.getState() != null) {
            stateStr = bean.getState().getText();
            stateId = bean.getState().getValue();
        } else {
            stateId = 0;
        }
        if (bean.getCity() != null) {
            cityStr = bean.getCity().getText();
            cityId = bean.getCity().getValue();
        } else {
            cityId = 0;
        }
        tvLocation.setText(getLocationInfo(countryStr, stateStr, cityStr));
    }

    /**
     * Joins city, then state, then country with ", ", skipping empty parts. For example, city
     * null, state "S" and country "C" gives "S, C"; all empty gives "".
     */
    private String getLocationInfo(String country, String province, String city) {
        StringBuffer sbLocation = new StringBuffer();
        if (!TextUtils.isEmpty(city)) {
            sbLocation.append(city);
        }
        if (!TextUtils.isEmpty(province)) {
            if (!TextUtils.isEmpty(sbLocation.toString())) {
                sbLocation.append(", ");
            }
            sbLocation.append(province);
        }
        if (!TextUtils.isEmpty(country)) {
            if (!TextUtils.isEmpty(sbLocation.toString())) {
                sbLocation.append(", ");
            }
            sbLocation.append(country);
        }
        return sbLocation.toString();
    }

    /**
     * `matchGender` keeps the list from `filterBean`, and `selectGender` later clears and refills
     * that same list object. A saved value that matches none of the tags selects no tile.
     */
    private void initGender() {
        matchGender = filterBean.getMatchGender();
        for (int i = 0; i < matchGender.size(); i++) {
            DataItemBean bean = matchGender.get(i);
            lookingGender += bean.getValue();
            for (int j = 0; j < genderViewList.size(); j++) {
                // Unboxes the Integer tag set by `setTagGender` and compares it with the saved
                // gender value.
                if ((int) genderViewList.get(j).getTag() == bean.getValue()) {
                    genderViewList.get(j).setSelected(true);
                }
            }
        }
    }

    private void setTagGender() {
        for (int i = 0; i < genderViewList.size(); i++) {
            genderViewList.get(i).setTag(genderKeys[i]);
        }
    }

    /**
     * Toggles the tile at `pos`, then rebuilds `matchGender` from every selected tile in list
     * order. For example, male plus FF yields [2, 16] with their labels.
     */
    private void selectGender(int pos) {
        for (int i = 0; i < genderViewList.size(); i++) {
            if (i == pos) {
                if (genderViewList.get(pos).isSelected())
                    genderViewList.get(pos).setSelected(false);
                else
                    genderViewList.get(pos).setSelected(true);
            }
        }
        lookingGender = 0;
        matchGender.clear();
        for (int i = 0; i < genderViewList.size(); i++) {
            if (genderViewList.get(i).isSelected()) {
                DataItemBean bean = new DataItemBean();
                bean.setValue(genderKeys[i]);
                bean.setText(ViewUtils.getString(genderValues[i]));
                matchGender.add(bean);
            }
        }
        filterBean.setMatchGender(matchGender);
    }


    /**
     * The annotation binds these view ids to this handler; the gender cases pass the index of
     * their tile in `genderViewList`.
     */
    @OnClickEvent(ids = {"lnlGenderMale", "lnlGenderFemale", "lnlGenderTS", "lnlGenderMM", "lnlGenderFF", "lnlGenderMF", "ivDone", "lnlLocation", "ivClose", "upgradeVerifyFirst", "upgradeOnlineFirst", "viewDistanceUpgrade"})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lnlGenderMale:
                selectGender(0);
                break;
            case R.id.lnlGenderFemale:
                selectGender(1);
                break;
            case R.id.lnlGenderTS:
                selectGender(2);
                break;
            case R.id.lnlGenderMM:
                selectGender(3);
                break;
            case R.id.lnlGenderFF:
                selectGender(4);
                break;
            case R.id.lnlGenderMF:
                selectGender(5);
                break;

            // Stores the edited bean, tells listeners to refresh through `AdRefreshEvent`, and
            // closes the screen.
            case R.id.ivDone:
                FilterUtils.getInstance().putFilterBean(filterBean);
                EventUtils.post(new AdRefreshEvent());
                finish();
                break;
            case R.id.lnlLocation:
                // Passes the current location and anywhere flag to the picker; the result comes
                // back to `onActivityResult` under `REQUEST_CODE_LOCATION`.
                Intent intent = new Intent(this, ChooseLocationActivity.class);
                intent.putExtra("EXTRA_PROFILE_LOCATION", filterBean.getProfileLocationBean());
                intent.putExtra("EXTRA_PROFILE_IS_ANYWHERE", filterBean.getAnyWhere());
                intent.putExtra("INTENT_LOCATION_SAVE_COUNTRY_ONLY", true);
                startActivityForResult(intent, REQUEST_CODE_LOCATION);
                break;
            // Goes through `onBackPressed`, so closing also restores the snapshot and discards the
            // edits.
            case R.id.ivClose:
                onBackPressed();
                finish();
                break;
            // Every upgrade prompt, sort or distance, opens the payment screen.
            case R.id.upgradeVerifyFirst:
            case R.id.upgradeOnlineFirst:
                goToUpgrade();
                break;
            case R.id.viewDistanceUpgrade:
                goToUpgrade();
                break;
            default:
                break;
        }
    }

    private void goToUpgrade() {
        Intent intent = new Intent(mActivity, PaymentActivity.class);
        startActivity(intent);
    }

    private final static int REQUEST_CODE_LOCATION = 1;

    @Override
    public void onBackPressed() {
        // Puts back the snapshot from `getFilterBean`, undoing the edits that listeners wrote live
        // into `filterBean`.
        FilterUtils.getInstance().putFilterBean(tempFilterBean);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful location pick is handled. Picking a place turns anywhere off, and the
        // location text and colours are then refreshed. Unchecking the box also fires its
        // listener, which writes 0 again.
        if (requestCode == REQUEST_CODE_LOCATION && resultCode == RESULT_OK) {
            ProfileLocationBean bean = (ProfileLocationBean) data.getSerializableExtra("EXTRA_PROFILE_LOCATION");
            filterBean.setProfileLocationBean(bean);
            filterBean.setAnyWhere(0);
            initLocation(filterBean.getProfileLocationBean());
            setLocationAnyWhere();
        }
    }

    /**
     * Refreshes only the sort checkboxes after an upgrade, so a new subscriber can use them
     * without reopening the screen.
     */
    @Subscribe
    public void upgradeSuccess(UpgradeSuccessEvent event) {
        if (event == null)
            return;
        initCheckBox();
    }

    /**
     * Subscribers can use both sort boxes. Everyone else gets them disabled, with the upgrade
     * views shown over them.
     */
    private void initCheckBox() {
         if (ThreeFanApp.getUserInfo().getData().getSubscribe() == 1) {
            cbVerifyFirst.setEnabled(true);
            cbOnlineFirst.setEnabled(true);
            upgradeVerifyFirst.setVisibility(View.GONE);
            upgradeOnlineFirst.setVisibility(View.GONE);
        } else {
            cbVerifyFirst.setEnabled(false);
            cbOnlineFirst.setEnabled(false);
            upgradeVerifyFirst.setVisibility(View.VISIBLE);
            upgradeOnlineFirst.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void getExtraData() {
        super.getExtraData();
        isFromSearch = getIntent().getBooleanExtra("INTENT_FILTER_OPEN_FROM_SEARCH", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the `registerEventBus` call at the end of `initUI`.
        EventUtils.unregisterEventBus(this);
    }
}
