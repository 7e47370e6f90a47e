/*
 * Lets the user pick a country, then a state, then a city, and returns the chosen
 * ProfileLocationBean and an anywhere flag to the caller. getExtraData fills the bean and the mode
 * flags from the launching intent, and initUI then shows whichever levels of the bean are already
 * set. Each row click opens a LocationChooseDialog on the shared bean. Its callback stores the
 * returned bean, redraws that level and clears the levels below it. In sign mode the anywhere
 * option is hidden and the done button is enabled only while the required levels are set.
 */
package com.galbeto.threefan.ui.filter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.bean.ProfileLocationBean;
import com.galbeto.threefan.dialog.LocationChooseDialog;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;

@BindLayoutById(layoutId = "activity_choose_location")
public class ChooseLocationActivity extends BaseActivity {

    @BindViewById
    private TextView tvCountry;
    @BindViewById
    private TextView tvState;
    @BindViewById
    private TextView tvCity;
    @BindViewById
    private TextView ivDone;
    @BindViewById
    private LinearLayout lnlOrLayout;
    @BindViewById
    private RelativeLayout rlAnyWhere;
    @BindViewById
    private CheckBox cbAnyWhere;

    /**
     * Location being edited. It is null until the intent passes one in or the first country click
     * creates one, and each dialog callback replaces it.
     */
    private ProfileLocationBean currentLocationBean;
    /**
     * Kept as 1 for checked and 0 for unchecked, because it goes back to the caller as an int
     * extra rather than a boolean.
     */
    private int isAnyWhere = 0;

    /**
     * Read from the intent with a default of true. When set, it hides the anywhere choice and
     * turns on done-button gating.
     */
    private boolean isSign;

    /**
     * Each flag tracks whether its level currently shows a value. initCountry and initState set
     * these flags, and the dialog callbacks clear the lower levels' flags.
     */
    private boolean isCountryOk;
    private boolean isStateOk;
    private boolean isCityOk;
    /**
     * When true, done needs only a country; otherwise it needs both country and state. The value
     * is also passed to the state and city dialogs.
     */
    public boolean isCanSaveCountryOnly;

    /**
     * Reads fields set by getExtraData, so it relies on that method having run first. The listener
     * is attached before setChecked, so restoring the saved value passes through it and leaves
     * isAnyWhere unchanged.
     */
    @Override
    protected void initUI() {
        initCountry();
        initState();
        initCity();

        cbAnyWhere.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    isAnyWhere = 1;
                } else {
                    isAnyWhere = 0;
                }
            }
        });

        if (isAnyWhere == 1) {
            cbAnyWhere.setChecked(true);
        } else {
            cbAnyWhere.setChecked(false);
        }

        if(isSign) {
            rlAnyWhere.setVisibility(View.GONE);
            lnlOrLayout.setVisibility(View.GONE);
            // Outside sign mode, nothing here changes the done button's enabled state.
            checkSaveEnable();
        } else {
            rlAnyWhere.setVisibility(View.VISIBLE);
            lnlOrLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * City never counts toward enabling done. For example, with isCanSaveCountryOnly false, a
     * country set and no state yet, isCountryOk is true but isStateOk is false, so done is
     * disabled.
     */
    private void checkSaveEnable() {
        if(isCanSaveCountryOnly) {
            if(isCountryOk) {
                ivDone.setEnabled(true);
            } else {
                ivDone.setEnabled(false);
            }
        } else {
            if(isCountryOk && isStateOk) {
                ivDone.setEnabled(true);
            } else {
                ivDone.setEnabled(false);
            }
        }
    }

    /**
     * Fills the row and marks it set only when the bean has a country. Otherwise the row keeps its
     * placeholder text and the flag is left as it was.
     */
    private void initCountry() {
        if (currentLocationBean != null && currentLocationBean.getCountry() != null) {
            tvCountry.setText(currentLocationBean.getCountry().getText());
            tvCountry.setTextColor(ViewUtils.getColor(R.color.theme_primary_text_color));
            isCountryOk = true;
        }
    }

    private void initState() {
        if (currentLocationBean != null && currentLocationBean.getState() != null) {
            tvState.setText(currentLocationBean.getState().getText());
            tvState.setTextColor(ViewUtils.getColor(R.color.theme_primary_text_color));
            isStateOk = true;
        }
    }

    private void initCity() {
        if (currentLocationBean != null && currentLocationBean.getCity() != null) {
            tvCity.setText(currentLocationBean.getCity().getText());
            tvCity.setTextColor(ViewUtils.getColor(R.color.theme_primary_text_color));
            isCityOk = true;
        }
    }

    /**
     * The OnClickEvent annotation binds these ids. Each row click opens a dialog whose callback
     * runs after the user picks an item.
     */
    @Override
    @OnClickEvent(ids = {"lnlCountry", "lnlState", "lnlCity",
            "ivDone", "ivBack"})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lnlCountry:
                // The dialog fills the bean it is given, so a caller with no place yet starts an empty one.
                if (currentLocationBean == null) {
                    currentLocationBean = new ProfileLocationBean();
                }
                LocationChooseDialog countryDialog = new LocationChooseDialog(this, LocationChooseDialog.CHOOSE_TYPE_COUNTRY, currentLocationBean, false);
                countryDialog.setOnLocationItemClickListener(new LocationChooseDialog.OnLocationItemClickListener() {
                    @Override
                    public void onItemClick(ProfileLocationBean bean) {
                        // Clears state and city both on screen and in the bean, so a state or city
                        // picked under the previous country is never kept. Both placeholders
                        // return to the grey color.
                        currentLocationBean = bean;
                        initCountry();
                        tvState.setText(ViewUtils.getString(R.string.label_State));
                        tvState.setTextColor(ViewUtils.getColor(R.color.color_747474));
                        currentLocationBean.setState(null);
                        isStateOk = false;

                        tvCity.setText(ViewUtils.getString(R.string.label_City));
                        tvCity.setTextColor(ViewUtils.getColor(R.color.color_747474));
                        currentLocationBean.setCity(null);
                        isCityOk = false;

                        if(isSign) {
                            checkSaveEnable();
                        }
                    }
                });
                countryDialog.show();
                break;

            case R.id.lnlState:
                // a state can only be picked once a country is set
                if(currentLocationBean == null || currentLocationBean.getCountry() == null) {
                    return;
                }
                // Unlike the country dialog, this one receives isCanSaveCountryOnly as its last
                // argument.
                LocationChooseDialog stateDialog = new LocationChooseDialog(this, LocationChooseDialog.CHOOSE_TYPE_STATE, currentLocationBean, isCanSaveCountryOnly);
                stateDialog.setOnLocationItemClickListener(new LocationChooseDialog.OnLocationItemClickListener() {
                    @Override
                    public void onItemClick(ProfileLocationBean bean) {
                        // Picking a state resets only the city and leaves the chosen country in
                        // place.
                        currentLocationBean = bean;
                        initState();
                        tvCity.setText(ViewUtils.getString(R.string.label_City));
                        tvCity.setTextColor(ViewUtils.getColor(R.color.color_747474));
                        currentLocationBean.setCity(null);
                        isCityOk = false;

                        if(isSign) {
                            checkSaveEnable();
                        }

                    }
                });
                stateDialog.show();
                break;

            case R.id.lnlCity:
                if(currentLocationBean == null || currentLocationBean.getCountry() == null) {
                    return;
                }
                // A city needs a state as well as a country, so clicks before both are set are
                // ignored.
                if(currentLocationBean.getState() == null) {
                    return;
                }
                LocationChooseDialog cityDialog = new LocationChooseDialog(this, LocationChooseDialog.CHOOSE_TYPE_CITY, currentLocationBean, isCanSaveCountryOnly);
                cityDialog.setOnLocationItemClickListener(new LocationChooseDialog.OnLocationItemClickListener() {
                    @Override
                    public void onItemClick(ProfileLocationBean bean) {
                        // City is the lowest level, so nothing below it is cleared.
                        currentLocationBean = bean;
                        initCity();
                        if(isSign) {
                            checkSaveEnable();
                        }
                    }
                });
                cityDialog.show();
                break;

            case R.id.ivDone:
                Intent resultIntent = new Intent();
                // The bean can be null here if no location came in and no country was picked,
                // since done is not gated outside sign mode.
                resultIntent.putExtra("EXTRA_PROFILE_LOCATION", currentLocationBean);
                resultIntent.putExtra("EXTRA_PROFILE_IS_ANYWHERE", isAnyWhere);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
                break;

            case R.id.ivBack:
                // Back finishes without calling setResult, so the caller receives no OK result and
                // none of the edits.
                finish();
                break;
        }
    }

    @Override
    protected void getExtraData() {
        super.getExtraData();
        // May be null when the caller passes no location; each init method checks for that case.
        currentLocationBean = (ProfileLocationBean) getIntent().getSerializableExtra("EXTRA_PROFILE_LOCATION");
        isAnyWhere = getIntent().getIntExtra("EXTRA_PROFILE_IS_ANYWHERE", 0);
        // When these extras are absent, sign mode defaults to on and country-only saving defaults
        // to off.
        isSign = getIntent().getBooleanExtra("EXTRA_PROFILE_IS_SIGN", true);
        isCanSaveCountryOnly = getIntent().getBooleanExtra("INTENT_LOCATION_SAVE_COUNTRY_ONLY", false);
    }
}
