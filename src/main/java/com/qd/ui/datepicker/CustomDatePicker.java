/*
 * Wraps the platform DatePickerDialog. The constructor parses the first and last times to
 * milliseconds; show clamps the opening time into that range and limits the picker to it. The
 * chosen day goes to the callback as midnight in the default time zone. Each show builds a new
 * dialog, which getDialog returns afterwards.
 */
package com.qd.ui.datepicker;

import android.app.DatePickerDialog;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date between a first and a last time (both written yyyy-MM-dd HH:mm) and hands the
 * chosen day's start to the callback as a timestamp.
 */
public class CustomDatePicker {
    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final Context context;
    private final Callback callback;
    private final long begin;
    private final long end;
    private boolean cancelable = true;
    private DatePickerDialog dialog;

    public CustomDatePicker(Context context, Callback callback, String beginTime, String endTime) {
        this.context = context;
        this.callback = callback;
        this.begin = parse(beginTime);
        this.end = parse(endTime);
    }

    /**
     * A bad text such as "2020/01/01" becomes an IllegalArgumentException that carries it, so both
     * the constructor and show fail fast.
     */
    private static long parse(String time) {
        try {
            return FORMAT.parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
    }

    public void setScrollLoop(boolean canLoop) {
    }

    public void setCanShowAnim(boolean canShowAnim) {
    }

    public void onlyShowYearMonthDay() {
    }

    /** Opens on the given time. */
    public void show(String time) {
        Calendar shown = Calendar.getInstance();
        // Clamps into begin..end: with the end at 2020-12-31 23:59, a time of 2021-03-05 08:00
        // opens on 2020-12-31.
        shown.setTimeInMillis(Math.max(begin, Math.min(end, parse(time))));
        dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // clear drops the current hour, minute and second, so 31 Jan 2020 gives that day's
            // 00:00; the month arrives zero-based, as Calendar expects.
            picked.clear();
            picked.set(year, month, day);
            callback.onTimeSelected(picked.getTimeInMillis());
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(begin);
        dialog.getDatePicker().setMaxDate(end);
        // Read at show time, so setCancelable only affects dialogs shown afterwards.
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public DatePickerDialog getDialog() {
        return dialog;
    }
}
