/* Stand-in for FlycoBanner (com.flyco.banner), not served in the form the app uses: the animation of the indicator dot
 * that becomes selected. It zooms the dot (the target) in from its normal size to 1.5 times, where it stays. */
package com.flyco.banner.anim.select;

import android.animation.ValueAnimator;
import android.view.View;

public class ZoomInEnter extends ValueAnimator {
    private View target;

    public ZoomInEnter() {
        setFloatValues(1f, 1.5f);
        setDuration(200);
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                target.setScaleX(scale);
                target.setScaleY(scale);
            }
        });
    }

    @Override
    public void setTarget(Object target) {
        this.target = (View) target;
    }
}
