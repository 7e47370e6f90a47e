package com.galbeto.threefan.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;

import java.util.Date;

/**
 * All toasts share the single mToast, and each new toast cancels the one before it, so at most one
 * of these toasts is on screen at a time.
 */
public class ToastUtils {
	public static int LENGTH_LONG = Toast.LENGTH_LONG;
	private static int LENGTH_SHORT = Toast.LENGTH_SHORT;
	public static int TOAST_LEVEL_SUCCESS = 10;
	public static int TOAST_LEVEL_FAIL = -10;
	private static Toast mToast;

	/**
	 * 取消当前的Toast
	 */
	public static void cancelToast() {
		if (mToast != null){
			mToast.cancel();
			mToast = null;
		}
	}

	/**
	 * 文本提醒 -- 默认显示失败信息toast
	 * 
	 * @param msg 提示信息
	 */
	public static void textToast(Context context, CharSequence msg) {
		if(StringUtils.isEmpty(msg +"")){
			return;
		}
		textToast(context, msg, TOAST_LEVEL_FAIL);
	}

	/**
	 * 文本提醒 -- 短时间显示toast
	 *
	 * @param msg 提示信息
	 * @param level toast等级
	 */
	public static void textToast(Context context, CharSequence msg, int level) {
		if(StringUtils.isEmpty(msg +"")){
			return;
		}
		topToast( context, msg, LENGTH_SHORT, level, 0);
	}

	/**
	 * 文本提醒 -- 默认显示失败信息toast
	 * 
	 * @param msg 提示信息
	 */
	public static void textToast(CharSequence msg) {
		if(StringUtils.isEmpty(msg +"")){
			return;
		}
		textToast(msg, TOAST_LEVEL_FAIL);
	}

	public static void textToast(CharSequence msg, int start, int end) {
		if(StringUtils.isEmpty(msg +"")){
			return;
		}
		textToast(msg,TOAST_LEVEL_FAIL,start,end);
	}

	/**
	 * 文本提醒
	 * @param msg 提示信息
	 * @param level  等级
	 */
	public static void textToast(CharSequence msg, int level) {
		if(StringUtils.isEmpty(msg +"")){
			return;
		}
		// Without a context this overload shows for LENGTH_LONG. The context and start/end
		// overloads use LENGTH_SHORT.
		textToast(ThreeFanApp.getInstance(), msg, LENGTH_LONG, level);
	}

	public static void textToast(CharSequence msg, int level, int start, int end) {
		if(StringUtils.isEmpty(msg +"")){
			return;
		}
		textToast(ThreeFanApp.getInstance(), msg, LENGTH_SHORT, level,start,end);
	}

	/**
	 * 文本提醒
	 * @param context 上下文
	 * @param resid 提示信息
	 */
	public static void textToast(Context context, int resid) {
		// Only negative ids are skipped. An id of 0 still reaches the resource lookup.
		if(resid<0){
			return;
		}
		textToast(context, resid, TOAST_LEVEL_FAIL);
	}

	/**
	 * 文本提醒
	 * @param context 上下文
	 * @param resid 提示信息
	 * @param level  等级
	 */
	public static void textToast(Context context, int resid, int level) {
		if(resid<0){
			return;
		}
		textToast(context, ViewUtils.getString(resid), level);
	}

	/**
	 * 文本提醒
	 * @param resid 提示信息
	 */
	public static void textToast(int resid) {
		if (resid < 0) {
			return;
		}
		textToast(ViewUtils.getString(resid));
	}

	/**
	 * 文本提醒
	 * @param resid 提示信息
	 * @param level  等级
	 */
	public static void textToast(int resid, int level) {
		if (resid < 0) {
			return;
		}
		textToast(ViewUtils.getString(resid), level);
	}

	public static void textToast(Context context, CharSequence msg, int duration, int level){
		topToast(context, msg, duration, level, 0);
	}

	public static void textToast(Context context, CharSequence msg, int duration, int level,int startIndex ,int endIndex){
		topToast(context, msg, duration, level, 0, startIndex, endIndex);
	}
	/**
	 * 文本提醒
	 * @param context 上下文
	 * @param msg 提示信息
	 * @param duration 显示时长
	 * @param level  等级
	 * @param offsetY 竖直顶部偏移(offset > 0: 向下, offset < 0向上)
	 */
	private static void topToast(Context context, CharSequence msg, int duration, int level, int offsetY){
		topToast(context, msg, duration, level, offsetY,0,0);
	}

	private static void topToast(Context context, CharSequence msg, int duration, int level, int offsetY, int startIndex ,int endIndex) {
		// Null or empty messages and any message containing "Session expired" are never shown.
		// This filter applies to every textToast overload.
		if(msg != null && !StringUtils.isEmpty(msg.toString()) && !msg.toString().contains("Session expired")) {
			if (context == null) return;
			View layout = LayoutInflater.from(context).inflate(R.layout.popup_snack_top, null);
			LinearLayout contentLayout = layout.findViewById(R.id.content_layout);	
			TextView text = layout.findViewById(R.id.tvPrompt);
			setToastBoldTextView(text,msg,startIndex,endIndex);

			// Only TOAST_LEVEL_SUCCESS changes the look. Any other level, including
			// TOAST_LEVEL_FAIL, keeps the layout's default background.
			if (level == TOAST_LEVEL_SUCCESS) {
				contentLayout.setBackground(ViewUtils.getDrawable(R.drawable.shape_toast_bg_success));
			}

			// cancelToast always leaves mToast null, so the check below is always true and a fresh
			// Toast is built for every message. This also replaces any toast started by
			// textToastOnce.
			cancelToast();
			if (mToast == null) {
				mToast = new Toast(context);
			}
			// The toast is pinned to the top and stretched to full width. offsetY moves it down
			// when positive and up when negative.
			mToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, offsetY);
			mToast.setDuration(duration);

			mToast.setView(layout);
			mToast.show();
		}
	}

	/**
	 * 设置toast加粗，连接字符串的后段
	 * @param textView 内容文本textView
	 * @param msg String
	 * @param startIndex startIndex
	 * @param endIndex endIndex
	 */
	private static void setToastBoldTextView(TextView textView, CharSequence msg, int startIndex, int endIndex) {
		// Only endIndex is clamped to the message length. For example, "Hello world" (length 11)
		// with start 6 and end 20 bolds 6..11, "world". With start equal to end, such as the
		// default 0,0, no bold is applied.
		SpannableString message = new SpannableString(msg);
		if (endIndex - startIndex > 0) {
			endIndex = endIndex > msg.length() ? msg.length() : endIndex;
			if(endIndex - startIndex > 0)
				message.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(message);
	}

	/**
	 * Shared by every textToastOnce call, whatever the message. textToast never updates it, so it
	 * does not throttle textToast.
	 */
	private static long timeOfLastToast = 0;
	private static long MIN_INTERVAL_BETWEEN_TWO_TOAST = 2000;
	/**
	 * 文本提醒（两次在2s内弹，则只弹一次）
	 * 
	 * @param context 上下文
	 * @param msg 提示信息
	 */
	public static void textToastOnce(Context context, CharSequence msg) {
		textToastOnce(context, msg, TOAST_LEVEL_FAIL);
	}

	/**
	 * 文本提醒（两次在2s内弹，则只弹一次）
	 *
	 * @param context 上下文
	 * @param msg 提示信息
	 * @param level 等级
	 */
	public static void textToastOnce(Context context, CharSequence msg, int level) {
		if(StringUtils.isEmpty(msg +"")){
			return;
		}
		textToastOnce(context, msg, LENGTH_SHORT, level);
	}

	/**
	 * 文本提醒（两次在2s内弹，则只弹一次）
	 * 
	 * @param context 上下文
	 * @param resid 提示信息
	 */
	public static void textToastOnce(Context context, int resid) {
		textToastOnce(context, resid, TOAST_LEVEL_FAIL);
	}

	/**
	 * 文本提醒（两次在2s内弹，则只弹一次）
	 * 
	 * @param context 上下文
	 * @param resid 提示信息
	 * @param level 等级
	 */
	public static void textToastOnce(Context context, int resid, int level) {
		if(resid<0){
			return;
		}
		textToastOnce(context, ViewUtils.getString(resid), LENGTH_SHORT, level);
	}

	/**
	 * 文本提醒（两次在2s内弹，则只弹一次）
	 * 
	 * @param resid 提示信息
	 */
	public static void textToastOnce(int resid) {
		textToastOnce(resid, TOAST_LEVEL_FAIL);
	}

	/**
	 * 文本提醒（两次在2s内弹，则只弹一次）
	 * 
	 * @param resid 提示信息
	 * @param level 等级
	 */
	public static void textToastOnce(int resid, int level) {
		textToastOnce(ThreeFanApp.getInstance(), resid, level);
	}

	/**
	 * 文本提醒（两次在2s内弹，则只弹一次）
	 * 
	 * @param context 上下文
	 * @param msg 提示信息
	 * @param duration 未使用，始终长时间显示
	 * @param level  等级
     */
	public static void textToastOnce(Context context, CharSequence msg, int duration, int level) {
		// This checks the application instance, but the layout below is inflated with the passed
		// context.
		if (null == ThreeFanApp.getInstance() || TextUtils.isEmpty(msg)
				|| msg.toString().contains("Session expired")) return;
		long timeOfCurrentToast = DateUtils.getTimestampMillis(new Date());

		// A call within 2000 ms of the last shown toast is dropped, not queued. For example, last
		// at 10000 and now 11500 gives 1500 < 2000, so it is dropped. The timestamp moves only
		// when a toast is actually shown.
		if(timeOfCurrentToast - timeOfLastToast < MIN_INTERVAL_BETWEEN_TWO_TOAST){
			return;
		}

		timeOfLastToast = timeOfCurrentToast;

		View layout = LayoutInflater.from(context).inflate(R.layout.popup_snack_top, null);
		LinearLayout contentLayout = layout.findViewById(R.id.content_layout);
		TextView text = layout.findViewById(R.id.tvPrompt);
		text.setText(msg);

		if (level == TOAST_LEVEL_SUCCESS) {
			// The success style here uses a colour resource, while topToast uses a drawable shape.
			contentLayout.setBackgroundResource(R.color.wait_for_approval_color);
		}
		// Cancelling first means a throttled toast replaces any toast already showing from
		// textToast.
		cancelToast();
		if (mToast == null) {
			mToast = new Toast(context);
		}
		mToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		mToast.setDuration(Toast.LENGTH_LONG);

		mToast.setView(layout);
		mToast.show();
	}
}
