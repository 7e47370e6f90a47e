/*
 * Static helpers for screen size, dp/sp/px conversion, soft keyboard show and hide, touch tests
 * against an EditText and translucent status bar setup, plus a nested store of per-recipient
 * message drafts in SharedPreferences. Most helpers ignore their Context argument and read
 * resources and system services from the ThreeFanApp singleton, so that instance must exist before
 * they run. dip2px and px2dip round to nearest, while pxToDp and dpToPx truncate and read the
 * system Resources rather than the app's.
 */
package com.galbeto.threefan.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.galbeto.threefan.ThreeFanApp;

import java.lang.reflect.Field;

public class ScreenUtils {

    // Reads the system status bar height through the internal dimen resource
    public static int getStatusBarHeight(Context context) {
        int statusHeight = 0;
        try {
            // The class and field are looked up by reflection, and any failure is caught, so
            // callers must accept a height of 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The static field holds a resource id; it is read through its string form and then
            // resolved to pixels.
            int resId = Integer.parseInt(field.get(o).toString());
            statusHeight = ThreeFanApp.getInstance().getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = ThreeFanApp.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 2.625 gives 26.25 +
        // 0.5, which becomes 26.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int dip2px(float dipValue) {
        final float scale = ThreeFanApp.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
    public static int sp2px(Context context, final float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, ThreeFanApp.getInstance().getResources().getDisplayMetrics());
    }

    public static int pxToDp(int px) {
        // The division truncates: 100px at density 2.625 gives 38.09, which becomes 38.
        float dp = px / Resources.getSystem().getDisplayMetrics().density;
        return (int) dp;
    }

    public static int dpToPx(int dp) {
        // The cast truncates: 15dp at density 2.625 gives 39.375, which becomes 39.
        float px = dp * Resources.getSystem().getDisplayMetrics().density;
        return (int) px;
    }

    public static float getDensity(Context context){
        return ThreeFanApp.getInstance().getResources().getDisplayMetrics().density;
    }
    public static int px2dip(Context context, float pxValue) {
        final float scale = ThreeFanApp.getInstance().getResources().getDisplayMetrics().density;
        // 100px at density 3 gives 33.33 + 0.5, which becomes 33.
        return (int) (pxValue / scale + 0.5f);
    }

    public static void hideSoftKeyboardIfShow(Activity activity) {
        if (activity == null) {
            return;
        }
        // isActive only says whether some view is active for input, so this gate does not prove
        // the keyboard is visible.
        boolean isImeShow = isImeShow(activity);
        if (isImeShow) {
            // peekDecorView returns null if the decor view has not been created yet; without its
            // window token there is nothing to hide from.
            View focusView = activity.getWindow().peekDecorView();
            if (null != focusView && null != focusView.getWindowToken()) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != inputMethodManager) {
                    inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
            }
        }
    }

    public static boolean aspectRatioSmallerThan1_7(Context context) {
        // The float cast avoids integer division: 1920/1080 gives 1.78 (false), while 1280/800
        // gives 1.6 (true).
        return ((float)ScreenUtils.getScreenHeight(context))/ScreenUtils.getScreenWidth(context) < 1.7;
    }

    public static void hideSoftKeyboardIfShow(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        boolean isImeShow = isImeShow(dialog.getContext());
        if (isImeShow) {
            View focusView = dialog.getWindow().peekDecorView();
            if (null != focusView && null != focusView.getWindowToken()) {
                InputMethodManager inputMethodManager = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Unlike the Activity variant, the manager is used without a null check.
                inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
    }

    public static void closeInputMethod(Activity activity) {
        if (activity!=null){
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // When no view has focus, nothing is hidden.
            if (activity.getCurrentFocus()!=null)
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void closeInputMethod(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        // Hides without the isImeShow check that hideSoftKeyboardIfShow(Dialog) makes.
        View focusView = dialog.getWindow().peekDecorView();
        if (null != focusView && null != focusView.getWindowToken()) {
            InputMethodManager inputMethodManager = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }


    public static void showSoftKeyboard(Context context) {
        // The Context parameter is ignored and the app-wide service is used.
        InputMethodManager inputMethodManager = (InputMethodManager) ThreeFanApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            // Each toggleSoftInput call flips the keyboard state. The second call forces a show
            // with HIDE_IMPLICIT_ONLY, so the final state depends on whether the keyboard was up
            // beforehand.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void closeSoftKeyboard(DialogFragment dialogFragment) {
        if(null == dialogFragment){
            return;
        }
        // getDialog can be null, for example before the dialog is created; the called method
        // returns early in that case.
        ScreenUtils.hideSoftKeyboardIfShow(dialogFragment.getDialog());
    }

    public static void showSoftKeyboard(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        View focusView = dialog.getWindow().peekDecorView();
        if (null != focusView && null != focusView.getWindowToken()) {
            InputMethodManager inputMethodManager = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // A single toggle, so if the keyboard is already showing, this call hides it.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean isImeShow(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            return inputMethodManager.isActive();
        }
        return false;
    }

    public static int getScreenWidth(Context context){
    	// The Context argument is ignored.
    	return getScreenWidth();
    }
    
	public static int getScreenWidth(){
           WindowManager wm = (WindowManager) ThreeFanApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
           Display display = wm.getDefaultDisplay();
           Point size = new Point();
           // getSize reports the area available to the app, which can exclude system bars.
           display.getSize(size);
           return size.x;
    }


	public static int getScreenHeight(Context context){
            WindowManager wm = (WindowManager) ThreeFanApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.y;
    }
    
    public static int getScreenHeight(){
    		// Reads heightPixels through DisplayMetrics rather than getSize as the Context
    		// overload does. Both use the default display of the app singleton.
    		DisplayMetrics dm = new DisplayMetrics();
    		((WindowManager) ThreeFanApp.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
    		return dm.heightPixels;
    }
    
    // True when the touch lies outside the given EditText
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        // Views other than EditText never ask for the keyboard to be hidden.
        if (v instanceof EditText) {
            int[] leftTop = {0, 0};
            // The bounds are window coordinates and are compared directly with the event's x and
            // y. The event must therefore be measured in the same window space.
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Strict comparisons mean a touch exactly on an edge counts as outside and returns
            // true.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public static void translucentStatus(Window window) {
        // On KitKat the translucent status flag is set. From Lollipop on it is cleared again, and
        // content is laid out under a status bar that the window draws itself in transparent
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(window, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static void setTranslucentStatus(Window window, boolean on) {
        WindowManager.LayoutParams winParams = window.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Only the translucent-status bit is changed; every other window flag keeps its value.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }


    /**
     * Drafts live in one private preferences file under the key keyPrefix + recipient id. Both
     * fields are public and non-final, so reassigning them redirects all later reads and writes.
     */
    public static class MessageDraftUtils {
        public static String fileName = "millionairematch_message_draft";
        public static String keyPrefix = "message";

        public static void store(String toUserId, String draft) {
            SharedPreferences.Editor editor = ThreeFanApp.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
            editor.putString(keyPrefix + toUserId, draft);
            // commit writes to disk synchronously on the calling thread.
            editor.commit();
        }

        public static String fetch(String toUserId) {
            // A null id returns an empty draft without touching storage; store has no such check
            // and would save under the text "null" appended to the prefix.
            if(toUserId == null){
                return "";
            }
            SharedPreferences preferences = ThreeFanApp.getInstance().getSharedPreferences(fileName,
                    Context.MODE_PRIVATE);
            return preferences.getString(keyPrefix + toUserId, "");
        }


        public static void remove(String toUserId) {
            SharedPreferences.Editor editor = ThreeFanApp.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
            editor.remove(keyPrefix + toUserId);
            editor.commit();
        }

        public static void clear() {
            SharedPreferences.Editor editor = ThreeFanApp.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
            // Wipes every stored draft for all recipients.
            editor.clear();
            editor.commit();
        }
    }

}
