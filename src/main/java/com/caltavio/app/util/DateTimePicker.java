/*
 * Opens date and time pickers limited to a range. The third-party date dialog is built once in the
 * constructor, starting at minDate with its years limited to those of minDate and maxDate; each
 * pickDate call then reinitialises that same instance with the caller's listener and start date.
 * pickTime builds a new platform TimePickerDialog on every call, so only dates share state.
 */
package com.caltavio.app.util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;

public class DateTimePicker {

	private static final String TAG = DateTimePicker.class.getSimpleName();

	private DatePickerDialog datePickerDialog;

	private final Context context;
	private final long maxDate;
	private final long minDate;

	public DateTimePicker(Context context, long maxDate, long minDate) {
		this.context = context;
		this.maxDate = maxDate;
		this.minDate = minDate;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(minDate);
		// The listener starts as null; pickDate supplies the real one through initialize before
		// the dialog is shown.
		datePickerDialog = DatePickerDialog.newInstance(null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);

		Calendar maxCalendar = Calendar.getInstance();
		maxCalendar.setTimeInMillis(maxDate);
		Calendar minCalendar = Calendar.getInstance();
		minCalendar.setTimeInMillis(minDate);
		// Only the year parts reach the dialog: a minDate in June of one year and a maxDate in
		// January two years later allow every day of all three years.
		datePickerDialog.setYearRange(minCalendar.get(Calendar.YEAR), maxCalendar.get(Calendar.YEAR));

	}

	public void pickDate(FragmentManager fm, DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		datePickerDialog.setCloseOnSingleTapDay(true);
		datePickerDialog.initialize(callBack, year, monthOfYear, dayOfMonth, false);
		// The fragment is added under an empty tag.
		datePickerDialog.show(fm, "");
	}

	public void pickTime(TimePickerDialog.OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
		TimePickerDialog timePickerDialog = new TimePickerDialog(context, callBack, hourOfDay, minute, is24HourView);
		timePickerDialog.show();
	}

}
