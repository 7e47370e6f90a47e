/*
 * Formats times for display. A past Date gets a relative label: just now, clock time, yesterday,
 * week day, or month and day. Week-day and month names come from string-array resources, and there
 * are helpers for US-locale month-day text and second counts as clock text. transformTimeInside
 * picks its label from whole days elapsed plus calendar day checks, and formats through static
 * SimpleDateFormat instances shared by every call.
 */
package com.galbeto.threefan.utils;

import android.annotation.SuppressLint;
import android.net.ParseException;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class TimeUtils {

	public static String getTimeStamp(long millis) {
		// Integer division drops milliseconds: 1500 gives "1".
		return String.valueOf(millis / 1000);
	}

	public static Date parseServerTime(String time, String inputFormat){
		if (inputFormat == null || inputFormat.isEmpty())
			inputFormat = "MM/dd/yyyy";

		// Uses the device's default locale; any parse failure, including a null time, returns
		// null.
		SimpleDateFormat sdf = new SimpleDateFormat(inputFormat);
		Date date = null;
		try {
			date = sdf.parse(time);
		}catch (Exception e){

		}

		return date;
	}

	public static String transformTimeInside(Date date){
	    if (date == null)
	        return "";

	    String timeItem = "";

		try {
			Date now = new Date();

			// A future date gives a negative elapsed value. For example, -1000 divided by a day is
			// 0 and is under three minutes, so it shows as just now.
			long elapsed = now.getTime() - date.getTime();
			// A quotient of 0 means less than 24 hours have passed.
			if (elapsed / (1000 * 60 * 60 * 24) == 0) {
				if (elapsed < 3 * 60 * 1000) {
					timeItem = ThreeFanApp.getInstance().getResources().getString(R.string.Message_Just_Now);
				} else {
					Calendar c1 = Calendar.getInstance();
					c1.setTime(date);
					int consultDay = c1.get(Calendar.DAY_OF_MONTH);

					c1.setTimeInMillis(System.currentTimeMillis());
					int nowDay = c1.get(Calendar.DAY_OF_MONTH);

					// Within 24 hours, a different day of month means yesterday
					if (nowDay != consultDay) {
						timeItem = ThreeFanApp.getInstance().getResources().getString(R.string.Yesterday) + " " + sdf2.format(date);
					} else {
						timeItem = sdf1.format(date);
					}
				}
			} else if (elapsed / (1000 * 60 * 60 * 24) == 1) {
				Calendar c1 = Calendar.getInstance();
				c1.setTime(date);
				c1.add(Calendar.DAY_OF_MONTH, 1);
				// Between 24 and 48 hours old, it is yesterday only if the day after it is today;
				// else it is two days ago and is shown by week day, as older times are.
				if (c1.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
					timeItem = ThreeFanApp.getInstance().getResources().getString(R.string.Yesterday) + " " + sdf2.format(date);
				} else {
					timeItem = getWeekOfDate(date) + " " + sdf3.format(date);
				}
			} else if (elapsed / (1000 * 60 * 60 * 24) <= 6) {
				// Two to six whole days old: week day plus clock time.
				timeItem = getWeekOfDate(date) + " " + sdf3.format(date);
			} else {

				Date date1 = new Date();
				Calendar c = Calendar.getInstance();
				c.setTime(date1);
				// Subtracting 1900 on both sides cancels out; only the equality of the two years
				// matters.
				int year1 = c.get(Calendar.YEAR) - 1900;

				Calendar c1 = Calendar.getInstance();
				c1.setTime(date);
				int year2 = c1.get(Calendar.YEAR) - 1900;

				if (year2 == year1) {
					// sdf4 yields "M/d h:mm a", so parts[1] is the day plus clock time, such as "7
					// 2:05 PM", placed after the resource month name.
					String[] parts = sdf4.format(date).split("/");
					timeItem = getMonthOfDate(date) + " " + parts[1];
				} else {
					// With the sdf12 pattern, parts[1] holds the day, the year and the clock time,
					// so dates from other years show their year.
					String[] parts = sdf12.format(date).split("/");
					timeItem = getMonthOfDate(date) + " " + parts[1];
				}
			}
		}catch (ParseException e){
			e.printStackTrace();
		}

        return timeItem;
	}

    public static String getWeekOfDate(Date dt) {

        String[] weekDays = ThreeFanApp.getInstance().getResources().getStringArray(R.array.week);

        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7, giving indexes 0 to 6. R.array.week must
        // therefore start at Sunday and hold seven entries.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;

        if (w < 0){
            w = 0;
        }
        return weekDays[w];
    }

	public static String getMonthOfDate(Date dt) {

		String[] monthDays = ThreeFanApp.getInstance().getResources().getStringArray(R.array.month);

		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);

		// MONTH is zero-based (January is 0), so R.array.month needs twelve entries starting at
		// January.
		int w = cal.get(Calendar.MONTH);

		if (w < 0){
			w = 0;
		}
		return monthDays[w];
	}

	private static String time_format1 = "h:mm a";
	/**
	 * sdf1, sdf2 and sdf3 share the same pattern and are not thread-confined.
	 */
	private static SimpleDateFormat sdf1 = new SimpleDateFormat(time_format1, Locale.US);

	private static String time_format2 = "h:mm a";
	private static SimpleDateFormat sdf2 = new SimpleDateFormat(time_format2, Locale.US);

	private static String time_format3 = "h:mm a";
	private static SimpleDateFormat sdf3 = new SimpleDateFormat(time_format3, Locale.US);

	private static String time_format4 = "M/d h:mm a";
	private static SimpleDateFormat sdf4 = new SimpleDateFormat(time_format4, Locale.US);


	private static String time_format12 = "M/d, yyyy h:mm a";
	private static SimpleDateFormat sdf12 = new SimpleDateFormat(time_format12, Locale.US);


    public static String getDateForMMMMTime(long date) {
        Date d = new Date(date);
        // Locale.US keeps month names in English whatever the device locale. MMMM gives the full
        // name, and MMM below gives the short form.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d", Locale.US);
        return sdf.format(d);
    }

	public static String getDateForMMMTime(long date) {
		Date d = new Date(date);
		SimpleDateFormat sdf = new SimpleDateFormat("MMM d", Locale.US);
		return sdf.format(d);
	}
	
	// Formats seconds as [hh:]mm:ss
	public static String transformSecond(int sec){
		String ret = "";
		
		// 3725 gives hour 1, min 2, second 5, shown as "01:02:05". 125 gives "02:05". Hours of 100
		// or more print all their digits.
		int hour = sec / 3600;
		
		int min = (sec % 3600)/60;
		
		int second = sec % 60;
		
		if(hour > 0){
			ret = (hour<10?("0" + hour):hour) + ":" + (min<10?("0" + min):min) + ":" + (second<10?("0" + second):second);
		}else{
			ret = (min<10?("0" + min):min) + ":" + (second<10?("0" + second):second);
		}
		
		return ret;
	}
}
