/*
 * Keeps an activity's content view sized to the visible window so the soft keyboard does not cover
 * bottom input fields. assistActivity hooks a global layout listener onto the first child of
 * android.R.id.content. On each layout pass, when the visible frame's bottom has changed, the
 * child either shrinks to the visible area or returns to its tallest recorded height with bottom
 * padding for the on-screen navigation keys. It must be called after setContentView, because the
 * constructor reads child 0.
 */
package com.galbeto.threefan.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

/**
 * 解决键盘遮挡底部EditView
 */
public class AndroidBug5497Workaround {

    /**
     * The instance is not stored anywhere; the layout listener it registers keeps it alive.
     */
    public static void assistActivity (final Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;
    /**
     * The tallest height the content child has had, used as its full height whenever the keyboard
     * is hidden.
     */
    private int                  initheight;
    /**
     * The last visible-frame bottom. Resizing happens only when this value changes, so the
     * resize's own layout pass does not trigger another.
     */
    private int                  usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround (final Activity activity) {
        FrameLayout content      = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent(activity);
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent (Activity activity) {
        int childHeight = mChildOfContent.getHeight();
        if (initheight < childHeight) {
            initheight = childHeight;
        }
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int rootViewHeight      = mChildOfContent.getRootView().getHeight();
            int heightDifference    = rootViewHeight - usableHeightNow;
            // A gap larger than a quarter of the root height is treated as the keyboard being
            // shown. For example, root 2000 and visible bottom 1200 give a gap of 800, which is
            // over 500, so the height becomes 1200. A gap of 100 counts as hidden.
            int usableHeightSansKeyboard = rootViewHeight/4;//这里主要是为了获取键盘是否弹出。

            if (heightDifference > usableHeightSansKeyboard) {
                frameLayoutParams.height = rootViewHeight - heightDifference;
                mChildOfContent.setPadding(0, 0, 0, 0);
            } else {
                frameLayoutParams.height = initheight;
                mChildOfContent.setPadding(0,0,0,
                        getVirtualKeyHeight(activity));//键盘折叠的时候底部会有虚拟键。
            }

            mChildOfContent.requestLayout();
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }


    // 底部虚拟按键的高度
    public static int getVirtualKeyHeight(Activity activity) {

        // The real display height comes from getRealMetrics, called through reflection.
        // Subtracting getHeight, which excludes the navigation bar, leaves the bar's height: for
        // example 2340 − 2214 = 126.
        int realHeight = 0;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            // The real display height in pixels.
            realHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        return realHeight - screenHeight;
    }


    /**
     * The bottom edge of the visible window frame serves as the usable height, and it moves up
     * when the keyboard opens.
     */
    private int computeUsableHeight() {//试图大小改变时回调计算大小
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom);
    }
}
