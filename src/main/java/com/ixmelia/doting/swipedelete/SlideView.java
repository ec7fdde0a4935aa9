/*
 * Tracks one gesture at a time using the down point and scroll offset recorded on ACTION_DOWN. A
 * move that passes the touch slop and is more horizontal than vertical starts a drag. The drag
 * takes the events from the children and blocks the parent list from intercepting. While dragging,
 * the scroll offset follows the finger, kept within 0 to holderWidth. On release the row snaps
 * open or shut at the halfway mark and the listener is told the result.
 */
package com.ixmelia.doting.swipedelete;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

/**
 * A list row that slides left to show buttons. The content view is laid out HOLDER_DP wider than the row, so
 * its last HOLDER_DP (e.g. an edit and a delete button of 60dp each after a row part of weight 1 in a
 * horizontal LinearLayout) start off the right edge. A horizontal drag moves the content; on release it
 * opens fully or closes. A tap that no child takes is passed on as the list's item click.
 */
public class SlideView extends ViewGroup {
    /**
     * Status values passed to OnSlideListener. Because they are private, a listener outside this
     * class sees only the ints 0, 1 and 2.
     */
    private static final int SLIDE_STATUS_OFF = 0;
    private static final int SLIDE_STATUS_START_SCROLL = 1;
    private static final int SLIDE_STATUS_ON = 2;
    private static final int HOLDER_DP = 120;

    private final int holderWidth;
    private final int touchSlop;
    private OnSlideListener onSlideListener;
    private float downX;
    private float downY;
    private int downScrollX;
    private boolean dragging;

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    public SlideView(Context context) {
        super(context);
        // Converts dp to pixels and truncates to int: at density 2.0, 120dp becomes 240 px.
        holderWidth = (int) (HOLDER_DP * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View view) {
        // Only one child is kept, and measure and layout look only at child 0.
        removeAllViews();
        addView(view);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /** Closes the row at once. */
    public void shrink() {
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            // The child is measured at exactly the row width plus holderWidth, for example 1080 +
            // 240 = 1320 px, so its extra part starts past the right edge.
            content.measure(MeasureSpec.makeMeasureSpec(width + holderWidth, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT));
            height = content.getMeasuredHeight();
        }
        // The row keeps the width it was given and takes its height from the child.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startTouch(event);
            // Down is never intercepted, so children still receive taps. The start point is
            // recorded here because a child may consume the rest of the gesture.
            return false;
        }
        // Intercepts only once a move qualifies as a horizontal drag; after that the events go to
        // onTouchEvent.
        return event.getAction() == MotionEvent.ACTION_MOVE && startDragIfHorizontal(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDragIfHorizontal(event)) {
                    // Moving the finger left increases the scroll. Starting closed at 0 and moving
                    // 100 px left gives x = 100, which shows 100 px of the buttons.
                    int x = downScrollX + (int) (downX - event.getX());
                    scrollTo(Math.max(0, Math.min(x, holderWidth)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // With holderWidth 240, a release at 121 opens to 240, while a release at 120
                    // closes to 0.
                    boolean open = getScrollX() > holderWidth / 2;
                    scrollTo(open ? holderWidth : 0, 0);
                    if (onSlideListener != null) {
                        onSlideListener.onSlide(this, open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) getParent();
                    int position = list.getPositionForView(this);
                    list.performItemClick(this, position, list.getItemIdAtPosition(position));
                }
                // Reset so the next gesture starts in the non-dragging state.
                dragging = false;
                break;
        }
        // Consumes every event so that the moves and the up that follow a down keep arriving here.
        return true;
    }

    private void startTouch(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        downScrollX = getScrollX();
        dragging = false;
    }

    private boolean startDragIfHorizontal(MotionEvent event) {
        float dx = Math.abs(event.getX() - downX);
        // The horizontal distance must exceed the slop and also the vertical distance, so vertical
        // list scrolls are left to the list. Once set, dragging stays true until UP, CANCEL or the
        // next DOWN.
        if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
            dragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                // Stops the list from intercepting for the rest of this gesture, so it cannot
                // scroll while the row slides.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            if (onSlideListener != null) {
                // Later moves short-circuit on dragging in onTouchEvent, so this notice is sent at
                // the start of a drag.
                onSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
            }
        }
        return dragging;
    }
}
