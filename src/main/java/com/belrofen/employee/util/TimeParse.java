package com.belrofen.employee.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns a server date into the date shown.
 */
public class TimeParse {

    /**
     * The server sends dates as "yyyy-MM-dd HH:mm:ss" (or the date part alone); the date is shown
     * as e.g. "25 Dec 2015". Text that does not start with such a date is returned unchanged.
     */
    public static String timeParse(String serverDate) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(serverDate);
            return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return serverDate;
        }
    }
}
