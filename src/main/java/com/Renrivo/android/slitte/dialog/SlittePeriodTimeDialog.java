package com.Renrivo.android.slitte.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Time picker whose minute spinner offers only multiples of the interval. The spinner holds an
 * index, not the minute itself.
 */
public class SlittePeriodTimeDialog extends TimePickerDialog {

    /**
     * The callback received when the user "sets" the time in the dialog.
     */
    private final OnTimeSetListener mTimeSetListener;

    /**
     * The {@link TimePicker} shown by this dialog, looked up when it is attached to the window.
     */
    private TimePicker mTimePicker;

    /**
     * Step in minutes between the selectable minute values.
     */
    private int TIME_PICKER_INTERVAL;

    /**
     * @param context
     *            The context this dialog is to run in.
     * @param listener
     *            How the parent is notified that the time is set.
     * @param hourOfDay
     *            The initial hour.
     * @param minute
     *            The initial minute.
     * @param is24HourView
     *            Whether this is a 24 hour view, or AM/PM.
     * @param interval
     *            Setup interval for this TimeDialog
     */
    public SlittePeriodTimeDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
            boolean is24HourView, int interval) {
        // The listener passed up is null, so only onClick here reports the time. The minute
        // becomes a spinner index: minute 37 with interval 15 gives index 2, shown as 30. interval
        // must be non-zero.
        super(context, android.app.AlertDialog.THEME_HOLO_DARK, null, hourOfDay, minute / interval,
                is24HourView);
        mTimeSetListener = listener;
        TIME_PICKER_INTERVAL = interval;
    }


    @Override
    public void updateTime(int hourOfDay, int minuteOfHour) {
        mTimePicker.setCurrentHour(hourOfDay);
        // mTimePicker is only set in onAttachedToWindow, so call this only after the dialog is
        // attached.
        mTimePicker.setCurrentMinute(minuteOfHour / TIME_PICKER_INTERVAL);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                if (mTimeSetListener != null) {
                    // The index is turned back into minutes: index 2 with interval 15 reports 30.
                    mTimeSetListener.onTimeSet(mTimePicker,
                            mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
                }
                break;

            case BUTTON_NEGATIVE:
                cancel();
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            // The picker and its minute spinner are found through internal ids by reflection. On
            // any failure the stack trace is printed and the picker falls back to plain minutes.
            Class<?> classForName = Class.forName("com.android.internal.R$id");
            Field timePickerField = classForName.getField("timePicker");
            mTimePicker = (TimePicker) findViewById(timePickerField.getInt(null));
            Field field = classForName.getField("minute");

            NumberPicker mMinuteSpinner = (NumberPicker) mTimePicker.findViewById(field.getInt(null));
            mMinuteSpinner.setMinValue(0);
            // With interval 15 the spinner runs from 0 to 3 with labels 00, 15, 30 and 45.
            mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
            List<String> displayedValues = new ArrayList<>();
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }
            mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));

        } catch (Exception e) {
            e.printStackTrace();
            if (mTimePicker == null) {
                mTimePicker = findTimePicker(getWindow().getDecorView());
            }
            if (mTimePicker != null) {
                mTimePicker.setCurrentMinute(mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
            }
            TIME_PICKER_INTERVAL = 1;
        }
    }

    private static TimePicker findTimePicker(View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TimePicker found = findTimePicker(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
