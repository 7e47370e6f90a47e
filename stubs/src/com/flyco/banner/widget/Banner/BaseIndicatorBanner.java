/* Stand-in for FlycoBanner (com.flyco.banner), not served in the form the app uses: a banner over an androidx ViewPager
 * whose pages are the views onCreateItemView makes from mDatas, with a row of dots at the bottom marking the current
 * page (the selected dot plays the animation given to setSelectAnimClass). After startScroll it moves on to the next page
 * every few seconds, back to the first after the last. */
package com.flyco.banner.widget.Banner;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseIndicatorBanner<E, T extends BaseIndicatorBanner<E, T>> extends RelativeLayout {
    /**
     * Fixed here, while FlycoBanner lets the period between pages be set.
     */
    private static final long SCROLL_PERIOD_MS = 5000;

    protected List<E> mDatas = new ArrayList<>();
    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Class<? extends Animator> selectAnimClass;
    private boolean scrolling;

    private final Runnable scrollNext = new Runnable() {
        @Override
        public void run() {
            if (mDatas.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % mDatas.size());
            }
            handler.postDelayed(this, SCROLL_PERIOD_MS);
        }
    };

    public BaseIndicatorBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicator, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentIndicator(position);
            }
        });
    }

    /** The page view for mDatas.get(position). */
    public abstract View onCreateItemView(int position);

    public ViewPager getViewPager() {
        return viewPager;
    }

    @SuppressWarnings("unchecked")
    public T setSource(List<E> list) {
        mDatas = new ArrayList<>(list);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mDatas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = onCreateItemView(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        indicator.removeAllViews();
        for (int i = 0; i < mDatas.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = lp.rightMargin = dp(3);
            indicator.addView(dot, lp);
        }
        setCurrentIndicator(viewPager.getCurrentItem());
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setSelectAnimClass(Class<? extends Animator> selectAnimClass) {
        this.selectAnimClass = selectAnimClass;
        setCurrentIndicator(viewPager.getCurrentItem());
        return (T) this;
    }

    public void startScroll() {
        handler.removeCallbacks(scrollNext);
        handler.postDelayed(scrollNext, SCROLL_PERIOD_MS);
        scrolling = true;
    }

    /** Marks dot position as selected (white, animated) and the others as unselected (grey, normal size). */
    private void setCurrentIndicator(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            View dot = indicator.getChildAt(i);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == position ? Color.WHITE : Color.argb(0x88, 0xff, 0xff, 0xff));
            dot.setBackground(shape);
            dot.setScaleX(1f);
            dot.setScaleY(1f);
        }
        if (selectAnimClass != null && position < indicator.getChildCount()) {
            try {
                Animator anim = selectAnimClass.getDeclaredConstructor().newInstance();
                anim.setTarget(indicator.getChildAt(position));
                anim.start();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create " + selectAnimClass, e);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrolling) {
            startScroll();
        }
    }

    /** Stops the automatic scrolling while the banner is off screen, so it does not keep the activity alive. */
    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollNext);
        super.onDetachedFromWindow();
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
