package com.galbeto.threefan.view.rangebar;

public interface OnRangeChangedListener {

    /**
     * leftValue is the single thumb's value when the bar has one thumb.
     */
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
