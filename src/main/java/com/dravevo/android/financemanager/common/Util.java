/*
 * Static helpers for date and number formatting, decimal rounding, padding or cutting text to a
 * fixed column width, and whole-day differences between dates. The default and month-year date
 * formatters delegate to formatDate with a pattern, and the two fixed-decimal formatters delegate
 * to formatNumber.
 */
package com.dravevo.android.financemanager.common;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Util {

	
	/**
	 * Any nonzero value, negatives included, gives true.
	 */
	public static boolean parseBoolean(int val){
		return val == 0 ? false : true;
	}
	
	public static String formatDate(final Date date) {
		return formatDate(date,"dd/MM/yyyy");
	}
	
	/**
	 * A null date gives null instead of an exception; a new formatter is built on each call.
	 */
	public static String formatDate(final Date date,String format) {
		String formatedVal = null;
		if ( date != null ){
			final DateFormat formatter =  new SimpleDateFormat(format);
			formatedVal = formatter.format(date);
		}
		return formatedVal;
	}

	/**
	 * Scales by 10^precision, rounds to the nearest whole number with Math.round and scales back:
	 * round(1.256, 2) gives 125.6, then 126, then 1.26.
	 */
	public static double round(final double unrounded, final int precision) {
	    double mulFactor = Math.pow(10,precision);
		return Math.round(unrounded * mulFactor) / mulFactor;
	}
	
	/**
	 * Packs year and month as year * 100 + month, so values compare in calendar order; a null date
	 * reaches parseInt as null, which throws NumberFormatException.
	 */
	public static int formatMonthYearFromDate(final Date date){
		return Integer.parseInt(formatDate(date, "yyyyMM"));
	}
	
	public static String formatTwoDecimalNumber(final double num) {
		return formatNumber("#0.00",num);
	}
	
	public static String formatZeroDecimalNumber(final double num) {
		return formatNumber("#0", num);
	}
	
	public static String formatNumber(final String format,final double num) {
		DecimalFormat formatter = new DecimalFormat(format);
		return formatter.format(num);
	}
	
	/**
	 * Too-long text keeps its first size - 1 characters; otherwise half the padding goes on each
	 * side and an odd extra space on the left: "abc" at size 8 gets 5 spaces, two per side plus
	 * one, giving "   abc  ".
	 */
	public static  String formatForCenterDisplay(String val,final int size) {
		
		if (val.length() > size) {
			val = val.substring(0, size - 1);
		} else {
			int spaceCount = size - val.length();
			for (int i = 0; i < (spaceCount / 2); i++) {
				val = " " + val + " ";
			}
			if ((spaceCount % 2) != 0) {
				val = " " + val;
			}
		}
		return val;
	}
	
	/**
	 * Each loop pass prepends two spaces and an odd count adds one more, so all spaceCount spaces
	 * end up on the left: "42" at size 7 gets 4 + 1.
	 */
	public static  String formatForRightDisplay(String val,final int size) {
		
		if (val.length() > size) {
			val = val.substring(0, size - 1);
		} else {
			int spaceCount = size - val.length();
			for (int i = 0; i < (spaceCount / 2); i++) {
				val = "  " + val;
			}
			if ((spaceCount % 2) != 0) {
				val = " " + val;
			}
		}
		return val;
	}
	
	public static  String formatForLeftDisplay(String val , final int size) {
		
		if (val.length() > size) {
			val = val.substring(0, size - 1);
		} else {
			int spaceCount = size - val.length();
			for (int i = 0; i < spaceCount; i++) {
				val = val + " ";
			}
		}
		return val;
	}
	
	public static long getDiffInDays(final Date startDate,final Date endDate){
		// Whole days from the millisecond gap (86,400,000 per day), truncated toward zero;
		// negative when endDate is before startDate. Both times are taken on the local clock, so a
		// daylight saving change does not cut a day short.
		TimeZone timeZone = TimeZone.getDefault();
		return ((endDate.getTime() + timeZone.getOffset(endDate.getTime()))
				- (startDate.getTime() + timeZone.getOffset(startDate.getTime())))/(24 * 60 * 60 * 1000);
	}
}
