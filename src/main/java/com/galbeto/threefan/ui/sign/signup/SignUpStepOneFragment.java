/*
 * Sign-up step where the user picks their own gender, the genders they are looking for, their age
 * and, for couples, a partner age, with each choice written straight into the shared
 * RegisterInfoBean singleton. Own gender is single-choice and drives whether the partner-age row
 * shows. Sought genders toggle freely and are summed into one flag value that also decides whether
 * the next button is enabled. The next button only forwards to the OnStepListener set through
 * setOnNextClickListener.
 */
package com.galbeto.threefan.ui.sign.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.base.BaseFragment;
import com.galbeto.threefan.bean.RegisterInfoBean;
import com.galbeto.threefan.ui.sign.listener.OnStepListener;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.rangebar.OnRangeChangedListener;
import com.galbeto.threefan.view.rangebar.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

public class SignUpStepOneFragment extends BaseFragment {
    @BindViewById
    private TextView tvAge; // 本人年龄
    @BindViewById
    private TextView tvHerAge;
    @BindViewById
    private TextView tvHisAge; // 伴侣年龄

    @BindViewById
    private View lnlGenderMale; // 男
    @BindViewById
    private View lnlGenderFemale; // 女
    @BindViewById
    private View lnlGenderTS;
    @BindViewById
    private View lnlGenderMM;
    @BindViewById
    private View lnlGenderFF;
    @BindViewById
    private View lnlGenderMF;

    @BindViewById
    private View lnlLookingGenderMale; // 男
    @BindViewById
    private View lnlLookingGenderFemale; // 女
    @BindViewById
    private View lnlLookingGenderTS;
    @BindViewById
    private View lnlLookingGenderMM;
    @BindViewById
    private View lnlLookingGenderFF;
    @BindViewById
    private View lnlLookingGenderMF;


    @BindViewById
    private RangeSeekBar ageSeekbar;
    @BindViewById
    private RangeSeekBar hisAgeSeekbar;
    @BindViewById
    private TextView ivNext;
    @BindViewById
    private View lnlHisAge;

    private List<View> genderViewList;
    private List<View> lookingGenderViewList;
    // Bit flags per gender option, summed for the "seeking" value
    private int[] genderKeys = {2, 1, 4, 8, 16, 32};
    private OnStepListener onNextClickListener;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_step_one, null);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        genderViewList = new ArrayList<>();
        genderViewList.add(lnlGenderMale);
        genderViewList.add(lnlGenderFemale);
        genderViewList.add(lnlGenderTS);
        genderViewList.add(lnlGenderMM);
        genderViewList.add(lnlGenderFF);
        genderViewList.add(lnlGenderMF);
        // Defaults to male. This hides the partner-age row and already stores gender key 2 in the
        // bean.
        selectGender(0);
        RegisterInfoBean.getInstance().setGender(genderKeys[0]);


        lookingGenderViewList = new ArrayList<>();
        lookingGenderViewList.add(lnlLookingGenderMale);
        lookingGenderViewList.add(lnlLookingGenderFemale);
        lookingGenderViewList.add(lnlLookingGenderTS);
        lookingGenderViewList.add(lnlLookingGenderMM);
        lookingGenderViewList.add(lnlLookingGenderFF);
        lookingGenderViewList.add(lnlLookingGenderMF);
        // Age 18, for both ages, is stored before any seekbar callback and stays in the bean unless
        // the user moves the bar.
        RegisterInfoBean.getInstance().setAge(18);
        RegisterInfoBean.getInstance().setPartnerAge(18);

        // The float left thumb is truncated, so 25.7 shows and stores as 25. The right thumb and
        // isFromUser are ignored, so changes made in code are stored too.
        ageSeekbar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvAge.setText("" + (int) leftValue);
                RegisterInfoBean.getInstance().setAge((int) leftValue);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });


        // The partner age stays at 18, or at the last value moved to, even while the row is
        // hidden, because selectGender never resets it.
        hisAgeSeekbar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvHisAge.setText("" + (int) leftValue);
                RegisterInfoBean.getInstance().setPartnerAge((int)leftValue);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
    }


    /**
     * Toggles only the tapped option, then rebuilds the sum from every looking view rather than
     * adjusting the old value. For example, tapping female (1) then MF (32) gives 33; tapping
     * female again gives 32. Next is enabled only while the sum is above zero, and the bean gets
     * the sum as a decimal string, so 0 is stored as "0".
     */
    private void selectLookGender(int position) {
        for (int i = 0; i < lookingGenderViewList.size(); i++) {
            if (i == position) {
                if (lookingGenderViewList.get(position).isSelected()) {
                    lookingGenderViewList.get(position).setSelected(false);
                } else {
                    lookingGenderViewList.get(position).setSelected(true);
                }
            }
        }

        int look = 0;
        for (int i = 0; i < lookingGenderViewList.size(); i++) {
            if (lookingGenderViewList.get(i).isSelected()) {
                look += genderKeys[i];
            }
        }

        if (look > 0) {
            ivNext.setEnabled(true);
        } else {
            ivNext.setEnabled(false);
        }

        RegisterInfoBean.getInstance().setSeeking(look + "");

    }

    /**
     * Single choice: the tapped view is selected, all others are cleared, and its key is stored as
     * the gender. Positions 0 to 2 hide the partner-age row. Position 3 shows it with the "his
     * age" label, and positions 4 and 5 with the "her age" label, both in tvHerAge. Any other
     * value deselects everything, stores nothing and leaves visibility as it was.
     */
    private void selectGender(int position) {
        for (int i = 0; i < genderViewList.size(); i++) {
            if (i == position) {
                genderViewList.get(position).setSelected(true);
                RegisterInfoBean.getInstance().setGender(genderKeys[i]);
            } else {
                genderViewList.get(i).setSelected(false);
            }
        }
        switch (position) {
            case 0:
            case 1:
            case 2:
                lnlHisAge.setVisibility(View.GONE);
                break;
            case 3:
                lnlHisAge.setVisibility(View.VISIBLE);
                tvHerAge.setText((ViewUtils.getString(R.string.label_his_age)));
                break;
            case 4:
            case 5:
                lnlHisAge.setVisibility(View.VISIBLE);
                tvHerAge.setText((ViewUtils.getString(R.string.label_her_age)));
                break;
        }
    }

    /**
     * Each gender id maps to the index of its view in the matching list, so the order here must
     * follow the order the lists were built in.
     */
    @OnClickEvent(ids = {"lnlGenderMale", "lnlGenderFemale", "lnlGenderTS", "lnlGenderMM",
            "lnlGenderFF", "lnlGenderMF",
            "lnlLookingGenderMale", "lnlLookingGenderFemale", "lnlLookingGenderTS", "lnlLookingGenderMM",
            "lnlLookingGenderFF", "lnlLookingGenderMF",
            "ivNext",})
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lnlGenderMale) {
            selectGender(0);

        } else if (id == R.id.lnlGenderFemale) {
            selectGender(1);


        } else if (id == R.id.lnlGenderTS) {
            selectGender(2);


        } else if (id == R.id.lnlGenderMM) {
            selectGender(3);


        } else if (id == R.id.lnlGenderFF) {
            selectGender(4);

        } else if (id == R.id.lnlGenderMF) {
            selectGender(5);

        } else if (id == R.id.lnlLookingGenderMale) {
            selectLookGender(0);

        } else if (id == R.id.lnlLookingGenderFemale) {
            selectLookGender(1);

        } else if (id == R.id.lnlLookingGenderTS) {
            selectLookGender(2);

        } else if (id == R.id.lnlLookingGenderMM) {
            selectLookGender(3);

        } else if (id == R.id.lnlLookingGenderFF) {
            selectLookGender(4);

        } else if (id == R.id.lnlLookingGenderMF) {
            selectLookGender(5);


        } else if (id == R.id.ivNext) {
            // With no listener set, tapping next does nothing.
            if (onNextClickListener != null) {
                onNextClickListener.OnContinueClick();
            }
        }
    }


    public void setOnNextClickListener(OnStepListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    }
}
