/*
 * Static string helpers: null-tolerant int parsing and emptiness checks, positional placeholder
 * formatting, regex shape checks for email, username and password, character filters, first-letter
 * case changes, birthday formatting, and cleanup of line breaks and whitespace. The only shared
 * state is maxConsecutive, which caps runs of line breaks in deleteUselessEnter and is also read
 * by its helper solveBlankSpace.
 */
package com.galbeto.threefan.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtils {
	/**
	 * A run of newlines is cut to this many (2), and solveBlankSpace then allows maxConsecutive -
	 * 1 blank lines in a row.
	 */
	private static int maxConsecutive = 2;


	public static int toInt(String str) {
		// Null, empty or whitespace-only input becomes 0 without logging.
		if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim())) {
			str = "0";
		}
		int result = 0;
		try {
			// The string is not trimmed, so " 5" fails to parse. Out-of-range input such as
			// 3000000000 also fails; both log and return 0.
			result = Integer.valueOf(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static int toInt(Integer i) {
		if (i == null) return 0;
		else return i.intValue();
	}


	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim());
	}

	// Replaces {0}, {1}, ... placeholders with the given arguments
	public static String format(String format, Object... args) {
		int k = 0;

		for (Object s : args) {
			// format("{0} of {1}", 3, 10) gives "3 of 10". Every occurrence of a placeholder is
			// replaced, and a null argument throws when toString is called on it.
			String key = "{" + k + "}";
			format = format.replace(key, s.toString());
			k++;
		}
		return format;

	}


	public static String liveWithNoParenthese(String address) {
		if (TextUtils.isEmpty(address)) {
			return address;
		}
		// Removes only the first literal "(G)" and the first "(O)", then collapses gaps of two or
		// more spaces: "Home (G) Road" becomes "Home Road".
		return address.replaceFirst("\\((G)\\)", "")
				.replaceFirst("\\((O)\\)", "")
				.replaceAll("\\s{2,}", " ");
	}

	public static boolean emailFormat(String email) {
		String format = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
		Pattern pattern = Pattern.compile(format);
		Matcher matcher = pattern.matcher(email);
		// With both ^ and $ anchors, find must match the whole string.
		return matcher.find();
	}
	
	public static boolean usernameFormat(String username) {
		// Usernames and passwords share one rule: at least six characters, none of them
		// whitespace.
		String format = "^\\S{6,}$";
		Pattern pattern = Pattern.compile(format);
		Matcher matcher = pattern.matcher(username);
		return matcher.find();
	}
	
	public static boolean passwordFormat(String password) {
		String format = "^\\S{6,}$";
		Pattern pattern = Pattern.compile(format);
		Matcher matcher = pattern.matcher(password);
		return matcher.find();
	}
	
	public static String StringFilterNumAndChar(String str) throws PatternSyntaxException {
        // Keeps only ASCII letters, digits and underscore.
        String regEx = "[^a-zA-Z0-9_]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }
	
	public static String StringFilterNameSpace(String str) throws PatternSyntaxException {
        // Only the plain space character is removed inside the string; tabs survive unless they
        // are at either end, where trim strips them.
        String regEx = "[ ]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }
	
	public static String firstLowerCase(String str){
		if(TextUtils.isEmpty(str)){
			return str;
		}else{
			String firstChar = str.substring(0, 1);
			if(isChar(firstChar)){
				return firstChar.toLowerCase() + str.substring(1);
			}else{
				return str;
			}
		}
	}
	
	public static String firstUpperCase(String str){
		if(TextUtils.isEmpty(str)){
			return str;
		}else{
			String firstChar = str.substring(0, 1);
			if(isChar(firstChar)){
				return firstChar.toUpperCase() + str.substring(1);
			}else{
				return str;
			}
		}
	}
	
	/**
	 * True only for ASCII A-Z and a-z. An empty string throws on charAt(0), which is why both
	 * callers check for empty first.
	 */
	public static boolean isChar(String ch) {  
        char c = ch.charAt(0);  
        if( (c < 'A') || (c > 'Z' && c < 'a') || (c > 'z') ) {  
            return false;  
        }  
        return true;  
    }  
	
    public static String catBirthdayText(int year, int month, int day, String dateFormat) {
        // SimpleDateFormat is lenient by default, so month 13 rolls into the next year. (1990, 3,
        // 7, null) gives "Mar 7, 1990", and a parse failure returns null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");

        String text = null;
        try {
            Date date = sdf.parse(year + "-" + month + "-" + day);
            if (TextUtils.isEmpty(dateFormat)) {
                dateFormat = "MMM d, yyyy";
            }
            text = new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return text;
    }
    
	// Collapses runs of line breaks to at most maxConsecutive
	public static String deleteUselessEnter(String tempString){
		if(TextUtils.isEmpty(tempString)){
			return tempString;
		}
		
		char[] tempChars = tempString.toCharArray();
		StringBuilder tempSb = new StringBuilder();
		// Trace of "a\n\n\n\nb": the first two newlines are kept, count reaches 2 and isMore drops
		// the rest, giving "a\n\nb". Any other character resets the run.
		boolean isMore = false;
		int count = 0;
		for(char c:tempChars){
			if(c == '\n'){
				if(!isMore){
					tempSb.append(c);
					count++;
					if(count>=maxConsecutive){
						isMore = true;
					}
				}
			}else{
				tempSb.append(c);
				isMore = false;
				count=0;
			}
		}
		tempString = solveBlankSpace(tempSb);
		return tempString;
	}
	
	private static String solveBlankSpace(StringBuilder sb){
		// The limit -1 keeps trailing empty strings. Lines holding only whitespace count as blank
		// once trimmed.
		String[] array =  sb.toString().split("\n", -1);
		sb = new StringBuilder();
		boolean isMore = false;
		int blankSpaceCount = 0;
		for(int i=0; i<array.length; i++){
			String temp = array[i].trim();
			if(TextUtils.isEmpty(temp)){
				if(!isMore){
					sb.append('\n');
					blankSpaceCount++;
					if(blankSpaceCount>=(maxConsecutive-1)){
						isMore = true;
					}
				}
			}else{
				// Non-blank lines keep their original spacing and get their newline back. Trace of
				// "a\n\nb": "a\n" + "\n" + "b\n", which the final trim turns into "a\n\nb".
				sb.append(array[i]+"\n");
				isMore = false;
				blankSpaceCount = 0;
			}
		}
		return sb.toString().trim();
	}
	
	public static String deleteBlankSpace(String tempString){
		// Tabs, CRs and LFs become spaces, and whitespace runs collapse to one space. The result
		// is then cut to 40 chars. A null input throws.
		tempString = tempString.replaceAll("\t|\r|\n"," ").replaceAll("\\s{1,}", " ");
		if (!TextUtils.isEmpty(tempString) && tempString.length() > 40) {
			tempString = tempString.substring(0, 40);
		}
		return tempString;
	}

	// Converts camelCase to snake_case
	public static String splitByUpperCase(String camel) {
		// The lookahead splits before each uppercase letter except at the start: "userName" gives
		// "user_name". "userID" gives "user_i_d", and an empty string comes back empty.
		String[] arr = camel.split("(?<!^)(?=[A-Z])");
		String underLine = "";
		for(int i = 0; i < arr.length; i++) {
			underLine += arr[i].toLowerCase() + '_';
		}
		int endindex = underLine.length() - 1;
		underLine = underLine.substring(0, endindex);
		return underLine;
	}
}
