package com.Renrivo.android.slitte.dialog;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.util.Calendar;

/**
 * Time picker beside {@link SlitteDatePicker}. It reports the chosen time in seconds since the
 * epoch, or -1 when the dialog is cancelled. A period above 1 offers only minutes in steps of it.
 */
public class SlitteTimePicker implements TimePickerDialog.OnTimeSetListener {

    private final IValueCallback<Long> m_callback;
    private final Calendar m_calendar = Calendar.getInstance();
    private final long m_minDate;
    private final long m_maxDate;

    public SlitteTimePicker(Activity activity, long currentValue,
                            IValueCallback<Long> callback, boolean resetDate,
                            long minDate, long maxDate,
                            String title, String message, int period) {
        m_callback = callback;
        m_minDate = minDate;
        m_maxDate = maxDate;

        // currentValue is in milliseconds; 0 or less starts at the current time.
        if (currentValue > 0) {
            m_calendar.setTimeInMillis(currentValue);
        }
        // resetDate puts the time on today's date instead of the date of currentValue.
        if (resetDate) {
            Calendar today = Calendar.getInstance();
            m_calendar.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        }
        m_calendar.set(Calendar.SECOND, 0);
        m_calendar.set(Calendar.MILLISECOND, 0);

        int hour = m_calendar.get(Calendar.HOUR_OF_DAY);
        int minute = m_calendar.get(Calendar.MINUTE);
        boolean is24Hour = DateFormat.is24HourFormat(activity);
        TimePickerDialog dialog = period > 1
                ? new SlittePeriodTimeDialog(activity, this, hour, minute, is24Hour, period)
                : new TimePickerDialog(activity, this, hour, minute, is24Hour);

        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        dialog.setOnCancelListener(d -> {
            if (m_callback != null) {
                m_callback.callback(-1L);
            }
        });
        dialog.show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (m_callback == null) {
            return;
        }
        m_calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        m_calendar.set(Calendar.MINUTE, minute);
        long time = m_calendar.getTimeInMillis();
        // minDate and maxDate are in milliseconds; 0 or less leaves that bound unset.
        if (m_minDate > 0 && time < m_minDate) {
            time = m_minDate;
        }
        if (m_maxDate > 0 && m_maxDate >= m_minDate && time > m_maxDate) {
            time = m_maxDate;
        }
        m_callback.callback(time / 1000);
    }
}
