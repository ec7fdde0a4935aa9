// Stand-in for the picker library's OptionsPickerView: a dialog with one NumberPicker over the items (and a label
// beside it); "确定" hands the chosen index to the OnOptionsSelectListener as options1 (option2/options3 are 0).
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

public class OptionsPickerView<T> {
	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final NumberPicker picker;
	private final TextView label;
	private final AlertDialog dialog;
	private OnOptionsSelectListener listener;

	public OptionsPickerView(Context context) {
		picker = new NumberPicker(context);
		label = new TextView(context);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		row.addView(picker);
		row.addView(label);
		dialog = new AlertDialog.Builder(context).setView(row).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) listener.onOptionsSelect(picker.getValue(), 0, 0);
					}
				}).create();
	}

	/**
	 * Only one wheel of items is offered here; the library's setPicker also takes linked second
	 * and third wheels.
	 */
	public void setPicker(ArrayList<T> items) {
		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++) names[i] = String.valueOf(items.get(i));
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(names.length - 1);
		picker.setDisplayedValues(names);
	}

	public void setLabels(String label) {
		this.label.setText(label);
	}

	public void setTitle(String title) {
		dialog.setTitle(title);
	}

	public void setCyclic(boolean cyclic) {
		picker.setWrapSelectorWheel(cyclic);
	}

	public void setSelectOptions(int option1) {
		picker.setValue(option1);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}
}
