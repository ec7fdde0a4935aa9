// Stand-in for the picker library's TimePickerView: a dialog holding a WheelTime; "确定" hands the chosen time
// to the OnTimeSelectListener (on the main thread), "取消" just closes it.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.view.WheelTime;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
	/**
	 * This stub offers only two layouts, while the library's enum also has others, such as ALL.
	 */
	public enum Type {
		YEAR_MONTH_DAY, HOURS_MINS
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final WheelTime wheelTime;
	private final AlertDialog dialog;
	private OnTimeSelectListener listener;

	public TimePickerView(Context context, Type type) {
		FrameLayout box = new FrameLayout(context);
		wheelTime = new WheelTime(box, type);
		setTime(new Date());
		dialog = new AlertDialog.Builder(context).setView(box).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener == null) return;
						try {
							listener.onTimeSelect(WheelTime.dateFormat.parse(wheelTime.getTime()));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}).create();
	}

	public void setTime(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		wheelTime.setPicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	public void setCyclic(boolean cyclic) {
		wheelTime.setCyclic(cyclic);
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}
}
