/*
 * Shows a date-only picker dialog as soon as it is constructed and reports the result through an
 * IValueCallback<Long>. The constructor seeds the dialog from currentValue in milliseconds, or
 * from the current time when that is zero or less. It limits the range to the days of minDate and
 * maxDate and registers itself as the date listener. onDateSet writes the chosen day into the same
 * Calendar, keeping the start hour and minute, and passes seconds; cancelling passes -1.
 */
package com.Renrivo.android.slitte.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.renrivo.javaLogger.Log;

import java.util.Calendar;

public class SlitteDatePicker implements DatePickerDialog.OnDateSetListener {
    private static final String TAG = SlitteDatePicker.class.getCanonicalName();

    private IValueCallback<Long> m_callback;
    private Calendar m_calendar;
    /**
     * Hour and minute of the start value, kept so a cancel can put them back. They stay -1 only
     * until the constructor assigns them.
     */
    private int m_currentHour = -1;
    private int m_currentMinute = -1;

    public SlitteDatePicker(Activity activity, long currentValue,
                            IValueCallback<Long> callback,
                            long minDate, long maxDate,
                            String title, String message) {

        m_callback = callback;

        m_calendar = Calendar.getInstance();

        // A value of zero or less means none was given, so the picker starts at the current time.
        if (currentValue > 0) {
            m_calendar.setTimeInMillis(currentValue);
        }

        int year = m_calendar.get(Calendar.YEAR);
        int month = m_calendar.get(Calendar.MONTH);
        int day = m_calendar.get(Calendar.DAY_OF_MONTH);

        m_currentHour = m_calendar.get(Calendar.HOUR_OF_DAY);
        m_currentMinute = m_calendar.get(Calendar.MINUTE);
        DatePickerDialog dialog = new DatePickerDialog(activity, this, year, month, day);

        if (minDate > 0) {
            Calendar minimumCal = Calendar.getInstance();
            minimumCal.setTimeInMillis(minDate);

            // Truncating to the start of the day makes the bound a whole day rather than a moment
            // inside it.
            minimumCal.set(Calendar.HOUR_OF_DAY, 0);
            minimumCal.set(Calendar.MINUTE, 0);
            minimumCal.set(Calendar.SECOND, 0);
            minimumCal.set(Calendar.MILLISECOND, 0);

            dialog.getDatePicker().setMinDate(minimumCal.getTimeInMillis());
        }

        // The upper bound is applied only when set and not earlier than minDate. Otherwise no
        // maximum is set here, which avoids a range ending before it starts.
        if (maxDate > 0 && maxDate >= minDate) {
            Calendar maximumCal = Calendar.getInstance();
            maximumCal.setTimeInMillis(maxDate);

            maximumCal.set(Calendar.HOUR_OF_DAY, 0);
            maximumCal.set(Calendar.MINUTE, 0);
            maximumCal.set(Calendar.SECOND, 0);
            maximumCal.set(Calendar.MILLISECOND, 0);

            dialog.getDatePicker().setMaxDate(maximumCal.getTimeInMillis());
        }

        if (title != null) {
            dialog.setTitle(title);
        }

        if (message != null) {
            dialog.setMessage(message);
        }

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Backcommand. Return -1

                if (m_callback != null) {
                    // Restore current time
                    m_calendar.set(Calendar.HOUR_OF_DAY, m_currentHour);
                    m_calendar.set(Calendar.MINUTE, m_currentMinute);
                    m_callback.callback(-1L);
                }
            }
        });

        // Will only display year/month/day
        dialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Log.v(TAG, "onDateSet");
        if (m_callback != null) {
            // The callback runs only while the picker is shown, so it does not fire when the
            // picker is not visible.
            if (view.isShown()) {
                m_calendar.set(Calendar.YEAR, year);
                m_calendar.set(Calendar.MONTH, month);
                m_calendar.set(Calendar.DAY_OF_MONTH, day);
                // The result is in seconds, while the inputs are in milliseconds. For example, a
                // chosen day carrying the start time 09:15 is sent as its millisecond time divided
                // by 1000.
                m_callback.callback(m_calendar.getTimeInMillis() / 1000);
            }
        }
    }

}
