package com.ixmelia.doting.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * A single-choice list row: text on the left, a radio mark on the right that follows the list's check
 * state (the row is Checkable).
 */
public class ClockRepeatItemChoiceView extends LinearLayout implements Checkable {
    private final TextView textView;
    private final RadioButton button;

    public ClockRepeatItemChoiceView(Context context) {
        super(context);
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_VERTICAL);
        textView = new TextView(context);
        textView.setTextSize(16);
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        button = new RadioButton(context);
        button.setClickable(false);
        button.setFocusable(false);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Hides the radio mark, for lists whose rows are picked but not marked (the history of clock names).
     */
    public void setEnableButton() {
        button.setVisibility(GONE);
    }

    @Override
    public void setChecked(boolean checked) {
        button.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return button.isChecked();
    }

    @Override
    public void toggle() {
        button.toggle();
    }
}
