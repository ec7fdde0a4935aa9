/*
 * Draws 27 index characters evenly down the view and maps a touch position to one of them. The
 * touched character appears in an optional text view. It is also passed as a section number to the
 * list's SectionIndexer to jump the list. Both the list and the text view are set after
 * construction and may be absent.
 */
package com.ixmelia.doting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * A–Z index down the side of a list. Touching a letter shows it in the text view and, when the list's
 * adapter is a SectionIndexer (the letter's char is the section), scrolls to the first row of that letter.
 */
public class SideBar extends View {
    /**
     * Index 0 is '#'. Each character's code is used as its section number.
     */
    private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private ListView listView;
    private TextView textView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each character gets an equal slot and is centred in it.
        float row = (float) getHeight() / LETTERS.length();
        for (int i = 0; i < LETTERS.length(); i++) {
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f,
                    row * (i + 0.5f) - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Lifting or cancelling hides the letter overlay; the list stays where it scrolled.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (textView != null) {
                textView.setVisibility(INVISIBLE);
            }
            return true;
        }
        // Maps y to a slot. At height 540, y = 45 gives 45 * 27 / 540 = 2, which is 'B'.
        int index = (int) (event.getY() * LETTERS.length() / getHeight());
        // Clamped because a drag can leave the view, giving a negative y or a y past the height.
        char letter = LETTERS.charAt(Math.max(0, Math.min(index, LETTERS.length() - 1)));
        if (textView != null) {
            textView.setText(String.valueOf(letter));
            textView.setVisibility(VISIBLE);
        }
        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            // A list with header or footer views wraps its adapter, so the indexer is looked up on
            // the wrapped adapter.
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof SectionIndexer) {
                // The character itself serves as the section, so the adapter must index sections
                // by character code.
                int position = ((SectionIndexer) adapter).getPositionForSection(letter);
                if (position >= 0) {
                    // The adapter position excludes headers, so their count is added before
                    // calling setSelection.
                    listView.setSelection(position + listView.getHeaderViewsCount());
                }
            }
        }
        // Consuming every event keeps move events arriving throughout a drag.
        return true;
    }
}
