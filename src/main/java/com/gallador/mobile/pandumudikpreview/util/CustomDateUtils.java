/*
 * Formats millisecond timestamps as Indonesian relative or absolute dates and converts server date
 * strings into timestamps in seconds.
 */
package com.gallador.mobile.pandumudikpreview.util;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomDateUtils {

	/**
	 * Builds the English relative span and swaps English words for Indonesian ones, e.g. 5 minutes
	 * ago becomes 5 menit lalu. Future spans then become Baru saja, and spans containing a comma
	 * become a medium Indonesian date.
	 */
	public static String getRelativeDate(long timeStamp) {

		String enTime = DateUtils.getRelativeTimeSpanString(timeStamp, new Date().getTime(), DateUtils.SECOND_IN_MILLIS).toString();

		System.out.println("EN tIME BARU KIRIM " + enTime + " time stampnya " + timeStamp);

		// Plural forms come before singular ones so that seconds is replaced whole instead of
		// becoming detiks; each entry is a case-sensitive regex used by replaceAll.
		String toBeReplaced[] = { 
				"seconds", "second",
				"minutes", "minute", 
				"hours", "hour", 
				"\\bYesterday", "\\bdays", "\\bday\\b",
				"months", "month", 
				"years", "year", 
				"ago", "\\bin\\b" };

		String indonesianReplacement[] = { 
				"detik", "detik", 
				"menit", "menit", 
				"jam", "jam", 
				"Kemarin", "hari", "hari", 
				"bulan", "bulan", 
				"tahun", "tahun", 
				"lalu", "dalam" };

		for (int i = 0; i < toBeReplaced.length; i++) {
			enTime = enTime.replaceAll(toBeReplaced[i], indonesianReplacement[i]);
		}

		String indoTime = enTime;

		if (indoTime.contains("dalam"))
			indoTime = "Baru saja";

		if (indoTime.contains(",")) {
			indoTime = getExactDateIndonesia(timeStamp);
		}

		return indoTime;

	}

	/**
	 * Uses the default locale for the month name; returns - if formatting throws.
	 */
	public static String getExactDate(long timeStamp) {
		String s = "-";
		try {
			DateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
			Date netDate = (new Date(timeStamp));
			s = sdf.format(netDate);
		} catch (Exception ex) {

		}

		return s;

	}
	
	/**
	 * Returns seconds, not milliseconds, as a string, and "0" when parsing fails; the formatting
	 * methods in this class take milliseconds.
	 */
	public static String createTimestampFromDate(String dateFromServer) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long timestamp = 0;
		try {
			Date date = (Date) formatter.parse(dateFromServer);
			timestamp = date.getTime()/1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return String.valueOf(timestamp);
	}

	public static String getExactDateIndonesia(long timeStamp) {
		String s = "-";
		try {
			Date netDate = (new Date(timeStamp));
			DateFormat sdf = DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale("in"));
			s = sdf.format(netDate);
		} catch (Exception ex) {

		}

		return s;

	}

	/**
	 * Full Indonesian date followed by the time in 24-hour format.
	 */
	public static String getExactDateLongIndonesia(long timeStamp) {
		String s = "-";
		try {

			DateFormat sdfHour = new SimpleDateFormat("HH:mm:ss");

			Date netDate = (new Date(timeStamp));
			DateFormat sdf = DateFormat.getDateInstance(DateFormat.FULL, new Locale("in"));
			s = sdf.format(netDate) + " " + sdfHour.format(netDate);
		} catch (Exception ex) {

		}

		return s;

	}

}
