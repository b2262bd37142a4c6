/*
 * Stores a time picked in a TimePicker dialog. onSetInitialValue and a confirmed dialog both go
 * through setTime, which parses "H:mm" into hour and minute and writes the 12-hour summary.
 * onBindDialogView loads those two fields back into the picker each time the dialog opens.
 */
package com.peltario.mobilesecurity;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

/**
 * Preference that picks a time of day in a dialog. The value is stored as 24-hour "H:mm" text and
 * shown in 12-hour form ("hh:mm AM"), which is also left in NPScanSet.strTimeShare1 for the change
 * listener.
 */
public class TimePreference extends DialogPreference {
	/**
	 * Noon is the starting value until onSetInitialValue runs.
	 */
	private int hour = 12, minute = 0;
	private TimePicker picker;

	public TimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPositiveButtonText("Set");
		setNegativeButtonText("Cancel");
	}

	static String toTwelveHour(int hour, int minute) {
		// Example: hour 0 and minute 5 give 12:05 AM, hour 12 gives 12:05 PM, and hour 13 gives
		// 01:05 PM.
		return String.format("%02d:%02d %s", hour % 12 == 0 ? 12 : hour % 12, minute, hour < 12 ? "AM" : "PM");
	}

	@Override
	protected View onCreateDialogView() {
		picker = new TimePicker(getContext());
		return picker;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		picker.setHour(hour);
		picker.setMinute(minute);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// The hour is not padded: 9:05 is stored as "9:05" and 21:05 as "21:05", the form
			// setTime splits at the colon.
			String time = picker.getHour() + ":" + String.format("%02d", picker.getMinute());
			// Set on every confirmed dialog, before the change listener is asked and whether or
			// not it accepts the value.
			NPScanSet.strTimeShare1 = toTwelveHour(picker.getHour(), picker.getMinute());
			// A false from the change listener leaves the stored value and the summary unchanged.
			if (callChangeListener(time)) {
				persistString(time);
				setTime(time);
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// With nothing stored and no XML default, 12:00 is used; a default comes from
		// onGetDefaultValue as the raw attribute string.
		setTime(restorePersistedValue ? getPersistedString("12:00") : (defaultValue == null ? "12:00" : defaultValue.toString()));
	}

	private void setTime(String time) {
		String[] parts = time.split(":");
		hour = Integer.parseInt(parts[0]);
		minute = Integer.parseInt(parts[1]);
		setSummary(toTwelveHour(hour, minute));
	}
}
