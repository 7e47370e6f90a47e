/*
 * Static view and resource helpers: a click debouncer with shared timestamp state, generic view
 * lookup, image sizing against screen height, font selection by integer code, an EditText scroll
 * check, and resource lookups that all resolve through the application instance rather than a
 * caller-supplied context.
 */
package com.galbeto.threefan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.config.TypefaceConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewUtils implements TypefaceConfig {
	private static long lastClickTime;

	public static synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		long delay = time - lastClickTime;
		//true if clicked within 400ms of the last accepted click
		if (delay < 400 && delay > 0) {
			return true;
		}
		// Only accepted clicks move the timestamp: after one accepted at 1000 ms, a click at 1300
		// returns true and keeps 1000, while one at 1500 is accepted. A delay of zero or less also
		// counts as accepted.
		lastClickTime = time;
		return false;
	}

	/**
	 * T is inferred from the assignment target with an unchecked cast, so a mismatched view type
	 * surfaces as ClassCastException at the caller, not here.
	 */
	public static <T> T findViewById(Activity parent, int id) {
		@SuppressWarnings("unchecked")
		T view = (T) parent.findViewById(id);
		return view;
	}

	public static <T> T findViewById(View parent, int id) {
		@SuppressWarnings("unchecked")
		T view = (T) parent.findViewById(id);
		return view;
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param limitWidth
	 *            限制图片宽度
	 * @param limitHeight
	 *            限制图片高度
	 * @param viewNeedAdjust
	 *            需要调节尺寸的View
	 * @Param leftRightMargin 左右外边距之和
	 */
	public static void adjustImageWidth2Height(final Context context, int limitWidth, int limitHeight,
			View viewNeedAdjust, float leftRightMargin) {
		// Usable height is the screen height minus 150 dp; zero for limitWidth or limitHeight
		// means use the margin-reduced screen width or this usable height.
		int screenContentHeight = ScreenUtils.getScreenHeight(context) - ScreenUtils.dip2px(context, 150);
		if (limitWidth == 0) {
			limitWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, leftRightMargin);
		}

		if (limitHeight == 0) {
			limitHeight = screenContentHeight;
		}

		int finalHeight = screenContentHeight < limitHeight ? screenContentHeight : limitHeight;

		ViewGroup.LayoutParams lp = viewNeedAdjust.getLayoutParams();
		lp.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, leftRightMargin);
		// Height keeps the limit aspect ratio at full width with integer math, so limitWidth must
		// not be zero: width 1080, limitWidth 800 and finalHeight 600 give 810, then clamped to
		// the usable height.
		lp.height = (lp.width * finalHeight) / limitWidth;

		if (lp.height > screenContentHeight) {
			lp.height = screenContentHeight;
		}

		viewNeedAdjust.setLayoutParams(lp);
	}

	/**
	 * Codes 1 and 7 both load the Roman font and any code outside 0 to 8 keeps the default; asset
	 * fonts are read from assets on every call.
	 */
	public static void setTypeface(Context context, int type, TextView textView) {
		Typeface typeface = Typeface.DEFAULT;
		if (type == 0) {
			typeface = Typeface.DEFAULT;
		} else if (type == 1) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Roman.ttf");
		} else if (type == 2) {
			typeface = Typeface.SANS_SERIF;
		} else if (type == 3) {
			typeface = Typeface.SERIF;
		} else if (type == 4) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Book.ttf");
		} else if (type == 5) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Light.ttf");
		} else if (type == 6) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Medium.ttf");
		} else if (type == 7) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Roman.ttf");
		} else if (type == 8) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Heavy.ttf");
		}
		textView.setTypeface(typeface);
	}

	/**
	 * Same mapping as the TextView overload except code 8 is absent here, so it falls back to the
	 * default typeface.
	 */
	public static void setTypeface(Context context, int type, Button button) {
		Typeface typeface = Typeface.DEFAULT;
		if (type == 0) {
			typeface = Typeface.DEFAULT;
		} else if (type == 1) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Roman.ttf");
		} else if (type == 2) {
			typeface = Typeface.SANS_SERIF;
		} else if (type == 3) {
			typeface = Typeface.SERIF;
		} else if (type == 4) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Book.ttf");
		} else if (type == 5) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Light.ttf");
		} else if (type == 6) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Medium.ttf");
		} else if (type == 7) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Roman.ttf");
		}
		button.setTypeface(typeface);
	}

	/**
	 * getLayout is dereferenced directly, so this must run after the EditText has been laid out.
	 */
	public static boolean canVerticalScroll(EditText editText) {
		// 滚动的距离
		int scrollY = editText.getScrollY();
		// 控件内容的总高度
		int scrollRange = editText.getLayout().getHeight();
		// 控件实际显示的高度
		int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
		// 控件内容总高度与实际显示高度的差值
		int scrollDifference = scrollRange - scrollExtent;

		if (scrollDifference == 0) {
			return false;
		}

		// With 500 px of content in a 300 px viewport, scrollDifference is 200, so scrollY 0
		// returns true through the second test; content shorter than the view gives a negative
		// difference and false at scrollY 0.
		return (scrollY > 0) || (scrollY < scrollDifference - 1);
	}

	/**
	 * Separates single-click and double-click callbacks for the same view.
	 */
	public interface OnDoubleClickListener {
		abstract void OnSingleClick(View v);

		abstract void OnDoubleClick(View v);
	}

	public static int getInteger(int id) {
		return ThreeFanApp.getInstance().getResources().getInteger(id);
	}

	public static String getString(int resId) {
		return ThreeFanApp.getInstance().getResources().getString(resId);
	}

	public static String[] getStringArray(int resId) {
		return ThreeFanApp.getInstance().getResources().getStringArray(resId);
	}

	/**
	 * Integer arguments above 0x7f000000 are replaced by the string resource with that ID before
	 * formatting; other values, including small integers such as 5, reach String.format unchanged.
	 */
	public static String getString(int resId, Object... formatArgs) {
		Resources res = ThreeFanApp.getInstance().getResources();
		Object[] newFormatArgs = new Object[formatArgs.length];
		int i = 0;
		for (Object arg : formatArgs) {
			if (arg instanceof Integer) {
				int argint = (Integer) arg;
				if (argint > 0x7f000000) {
					newFormatArgs[i] = getString(argint);
				} else {
					newFormatArgs[i] = arg;
				}
			} else {
				newFormatArgs[i] = arg;
			}
			i++;
		}
		return String.format(res.getString(resId), newFormatArgs);
	}

	public static int getColor(int resId) {
		return ContextCompat.getColor(ThreeFanApp.getInstance(), resId);
	}

	public static int getResourceIDByName(String variableName) {
		return ThreeFanApp.getInstance().getResources().getIdentifier(variableName, "drawable", ThreeFanApp.getInstance().getPackageName());
	}

	public static ColorStateList getColorStateList(int resId) {
		return ContextCompat.getColorStateList(ThreeFanApp.getInstance(), resId);
	}

	public static Drawable getDrawable(int resId) {
		return ContextCompat.getDrawable(ThreeFanApp.getInstance(), resId);
	}

	/**
	 * Builds an android.resource URI from the package name and the numeric ID, without checking
	 * that the ID exists.
	 */
	public static String getDrawableUri(int resId) {
		return "android.resource://" + ThreeFanApp.getInstance().getPackageName() + "/" + resId;
	}

	public static int getDimensionPixelSize(int resId) {
		return ThreeFanApp.getInstance().getResources().getDimensionPixelSize(resId);
	}

	public static boolean getBoolean(int resId) {
		return ThreeFanApp.getInstance().getResources().getBoolean(resId);
	}

	// 获取系统密度
	public static float getDensity() {
		return ThreeFanApp.getInstance().getResources().getDisplayMetrics().density;
	}

	/**
	 * 根据 resource id 获取 bitmap
	 * 
	 * @param resId
	 * @return
	 */
	public static Bitmap getBitmap(int resId) {
		return BitmapFactory.decodeResource(ThreeFanApp.getInstance().getResources(), resId);
	}

	/**
	 * getIdentifier returns 0 when no resource matches the name and type, so callers should treat
	 * 0 as not found.
	 */
	public static int getResId(String name, String type) {
		Resources res = ThreeFanApp.getInstance().getResources();
		return res.getIdentifier(name, type, ThreeFanApp.getInstance().getPackageName());
	}

	/**
	 * username 格式大长度
	 * @param: String
	 * @return: true,符合格式；false，不符合格式
	 */
	public static boolean usernameFormat(String account) {
		// find with both anchors must match the whole input: "abcdef" passes, while "abc de" fails
		// on the space and "abc12" fails on length.
		String strPattern = "^\\S{6,}$";	//用户名6或者以上字符
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(account);
		return m.find();
	}
}
