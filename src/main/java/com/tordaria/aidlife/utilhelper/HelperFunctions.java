package com.tordaria.aidlife.utilhelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HelperFunctions {

    /**
     * The date as dd-MMM-yyyy in the default locale, the text the date fields show and send.
     * The month is zero-based, as DatePicker gives it.
     */
    public static String formatDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(calendar.getTime());
    }
}
