/*
 * Static helpers, each building its formatter inside the call, so no formatter is shared between
 * threads. The patterns differ by caller: formatDate puts the day first and then the time,
 * formatBackupDate puts the time first, and formatCallDate goes through Android's DateFormat with
 * its kk hour field.
 */
package com.alnozo.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Durations in minutes and dates in epoch milliseconds as a person reads them.
 */
public class DateFormatter {

    /** 160 gives "2h 40m"; under an hour only the minutes show. */
    public static String formatDuration(int minutes) {
        if (minutes < 60) {
            return minutes + "m";
        }
        // 60 gives "1h 0m"; minutes are never padded.
        return (minutes / 60) + "h " + (minutes % 60) + "m";
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** The date alone, in the given locale's medium style. */
    public static String formatDate(Context context, Locale locale, long millis) {
        // Unlike formatDate(long), the given locale decides the field order and month names, and
        // no time is shown.
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, locale).format(new Date(millis));
    }

    public static String formatBackupDate(long millis) {
        return new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatCallDate(long millis) {
        return DateFormat.format("dd/MM/yyyy kk:mm", millis).toString();
    }
}
