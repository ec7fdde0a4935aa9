// Stand-in for the picker library's WheelTime: NumberPickers for year/month/day or hour/minute, built into the
// given container (any ViewGroup); getTime() gives "y-M-d H:m", which dateFormat parses.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.TimePickerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WheelTime {
	public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private final NumberPicker year, month, day, hour, minute;

	/**
	 * Adds its own NumberPickers to the given view, whereas the library finds its wheels inside
	 * that view's layout.
	 */
	public WheelTime(View view, TimePickerView.Type type) {
		Context context = view.getContext();
		year = picker(context, 1900, 2100);
		month = picker(context, 1, 12);
		day = picker(context, 1, 31);
		hour = picker(context, 0, 23);
		minute = picker(context, 0, 59);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		// Any other type shows only hour and minute here, whereas the library picks wheels by
		// type; the hidden wheels still feed getTime.
		if (type == TimePickerView.Type.YEAR_MONTH_DAY) {
			row.addView(year);
			row.addView(month);
			row.addView(day);
		} else {
			row.addView(hour);
			row.addView(minute);
		}
		((ViewGroup) view).addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		NumberPicker.OnValueChangeListener days = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		year.setOnValueChangedListener(days);
		month.setOnValueChangedListener(days);
	}

	private static NumberPicker picker(Context context, int min, int max) {
		NumberPicker p = new NumberPicker(context);
		p.setMinValue(min);
		p.setMaxValue(max);
		return p;
	}

	/** The day wheel ends at the chosen month's last day. */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** month is 0-based, as Calendar.MONTH. */
	public void setPicker(int year, int month, int day, int hour, int minute) {
		this.year.setValue(year);
		this.month.setValue(month + 1);
		updateDays();
		this.day.setValue(day);
		this.hour.setValue(hour);
		this.minute.setValue(minute);
	}

	public void setCyclic(boolean cyclic) {
		for (NumberPicker p : new NumberPicker[] { year, month, day, hour, minute }) p.setWrapSelectorWheel(cyclic);
	}

	public String getTime() {
		return year.getValue() + "-" + month.getValue() + "-" + day.getValue() + " " + hour.getValue() + ":"
				+ minute.getValue();
	}
}
