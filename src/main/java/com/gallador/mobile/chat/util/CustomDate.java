/*
 * Turns timestamps into display strings, mostly in Indonesian. getRelativeDate takes Unix seconds
 * and asks Android for an English relative phrase. It then swaps that phrase word by word into
 * Indonesian and falls back to getExactDateIndonesia when the result holds a comma. The other
 * formatters take milliseconds and return "-" if formatting throws, while
 * createNewTimestampFromDate gives the current time in seconds.
 */
package com.gallador.mobile.chat.util;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomDate {
    public static String getRelativeDate(long timeStamp) {
        // The input is in seconds, so it is scaled to milliseconds for DateUtils and Date; for
        // example, 1000 becomes 1,000,000.
        long dateTime = timeStamp * 1000L;

        String enTime = (String) DateUtils.getRelativeTimeSpanString(dateTime, new Date().getTime(), DateUtils.SECOND_IN_MILLIS);

        // English relative-time words and their Indonesian equivalents
        String[] toBeReplaced  = new String[]{
                "seconds", "second", "minutes", "minute", "hours", "hour",
                "\\bYesterday", "\\bdays", "\\bday\\b",
                "months", "month", "years", "year", "ago", "\\bin\\b"};

        String[] replacement = new String[]{
                "detik", "detik", "menit", "menit", "jam", "jam", "Kemarin",
                "hari", "hari", "bulan", "bulan", "tahun", "tahun", "lalu",
                "dalam"};

        // Pairs match by index, and plurals run before singulars, so "5 minutes ago" becomes "5
        // menit lalu" rather than "5 menits lalu".
        for (int i = 0; i < toBeReplaced .length; i++)
            enTime = enTime.replaceAll(toBeReplaced [i], replacement[i]);

        String indoTime = enTime;

        // A "dalam" (future) or seconds phrase collapses to "Baru saja", whatever the number.
        if (indoTime.contains("dalam") || indoTime.contains("detik"))
            indoTime = "Baru saja";

        // Output holding a comma is replaced by the medium Indonesian date of the same instant.
        if (indoTime.contains(","))
            indoTime = getExactDateIndonesia(dateTime);

        return indoTime;
    }

    public static String getExactDate(long timeStamp) {

        String s = "-";
        try {
            // The pattern uses the default locale and time zone.
            DateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
            Date netDate = (new Date(timeStamp));
            s = sdf.format(netDate);
        }
        catch (Exception e) {}
        return s;
    }

    public static String createNewTimestampFromDate() {
        // Formatting and then parsing drops the milliseconds, so 12:00:00.750 yields the seconds
        // value of 12:00:00.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = formatter.format(new Date());

        // This stays 0 if parsing fails, so "0" is returned.
        long timestamp = 0L;

        try {
            Date date = formatter.parse(currentDateandTime);
            timestamp = date.getTime() / 1000L;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return String.valueOf(timestamp);
    }

    public static String getExactDateIndonesia(long timeStamp) {
        String s = "-";
        try {
            Date netDate = (new Date(timeStamp));
            // This gives a medium-length date with no time of day.
            DateFormat sdf = DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale("in"));
            s = sdf.format(netDate);

        }
        catch (Exception e) {
        }
        return s;
    }

    public static String getExactDateLongIndonesia(long timeStamp) {
        String s = "-";
        try {
            DateFormat sdfHour = new SimpleDateFormat("HH:mm:ss");

            Date netDate = (new Date(timeStamp));
            DateFormat sdf = DateFormat.getDateInstance(DateFormat.FULL, new Locale("in"));

            // This joins the full Indonesian date and a 24-hour time with a space.
            s = sdf.format(netDate) + " " + sdfHour.format(netDate);
        }
        catch (Exception e) {
        }
        return s;
    }
}
