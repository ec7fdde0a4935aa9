/*
 * setAdapter wraps the caller's adapter so that every row comes back as a Row holding the
 * adapter's view and a button strip. Touches run through dispatchTouchEvent, which records the
 * down point and closes an open row elsewhere. onInterceptTouchEvent takes horizontal moves away
 * from child views. onTouchEvent turns the first horizontal move into a swipe: it cancels the
 * list's own handling, opens or closes the Row under the down point, and consumes the rest of the
 * gesture. mOpenRow is the one row whose strip is showing, shared by the touch code and the button
 * clicks.
 */
package com.ixmelia.doting.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose adapter rows carry a menu built by the SwipeMenuCreator. Swiping a row left
 * opens its menu (a strip of buttons over the row's right end), swiping right closes it; tapping
 * a button reports (adapter position, menu, button index) and closes the menu.
 * Each adapter row is a FrameLayout: child 0 is the adapter's view, child 1 the menu strip (a
 * LinearLayout, GONE while closed) whose children are the buttons. Header and footer rows have no
 * menu, and positions in the callbacks do not count them.
 */
public class SwipeMenuListView extends ListView {

    /**
     * position is the wrapped adapter's position and index is the button's place in menu; the row
     * closes after the call whatever it returns.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Both calls happen once per swipe gesture that starts over a Row, with the same position:
     * start at the first horizontal move, end on up or cancel.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;

    /**
     * A move must cover more than this many pixels sideways before it counts as a swipe.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * List position of the down point, header rows included, or INVALID_POSITION when the down
     * hits no row.
     */
    private int mTouchPosition;
    /**
     * True from the first horizontal move until that gesture's up or cancel.
     */
    private boolean mSwiping;
    private Row mSwipeRow;
    /**
     * At most one Row has its strip visible, and this points to it.
     */
    private Row mOpenRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter passes through unwrapped. When headers or footers exist, ListView puts
        // its own header wrapper around MenuAdapter, which is why Row.position does not count
        // header rows.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
            mSwiping = false;
            // A down on any other row, a header or empty space closes the open strip before
            // children see the touch. A down on the open row leaves it alone so its buttons can
            // still be tapped.
            if (mOpenRow != null && rowAt(mTouchPosition) != mOpenRow) {
                mOpenRow.close();
                mOpenRow = null;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture from child views such as row buttons, so the moves that
        // follow reach onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalMove(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Only the first qualifying move decides the swipe. For example, a down at x=300 and a
        // move to x=270 with 5 px of vertical change, with a slop of 24, gives dx 30, which is
        // greater than 24 and greater than 5, so the swipe goes left and opens the row.
        if (!mSwiping && action == MotionEvent.ACTION_MOVE && isHorizontalMove(ev)) {
            mSwiping = true;
            // Ends the list's own handling of this gesture (no scroll, click or long click).
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            // Uses the down position, not the current one. A header, footer or INVALID_POSITION
            // yields null, so the gesture is still consumed but nothing opens and no listener is
            // called.
            mSwipeRow = rowAt(mTouchPosition);
            if (mSwipeRow != null) {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onSwipeStart(mSwipeRow.position);
                }
                if (ev.getX() < mDownX) {
                    // The previously open row is closed first, so only one strip shows.
                    if (mOpenRow != null) {
                        mOpenRow.close();
                    }
                    mSwipeRow.open();
                    mOpenRow = mSwipeRow;
                } else {
                    // A rightward swipe only hides this row's strip.
                    mSwipeRow.close();
                }
            }
        }
        if (mSwiping) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mSwiping = false;
                if (mSwipeRow != null && mOnSwipeListener != null) {
                    mOnSwipeListener.onSwipeEnd(mSwipeRow.position);
                }
                mSwipeRow = null;
            }
            // Every event of a swiping gesture is consumed, so the list does not scroll or click
            // during it.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalMove(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        // Sideways travel must beat both the slop and the vertical travel. With dx 30 and dy 40
        // the move is not horizontal.
        return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }

    private Row rowAt(int position) {
        // The child index is the position minus the first visible position. getChildAt returns
        // null for an index out of range, such as one from INVALID_POSITION, and non-Row children
        // give null too.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof Row ? (Row) child : null;
    }

    /**
     * Runs from a strip button's click: the listener is called first, then the strip hides, and
     * mOpenRow is cleared only if it was this row.
     */
    private void onMenuButtonClick(Row row, int index) {
        if (mOnMenuItemClickListener != null) {
            mOnMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        }
        row.close();
        if (mOpenRow == row) {
            mOpenRow = null;
        }
    }

    /** An adapter row: the adapter's view with the menu strip over its right end. */
    private class Row extends FrameLayout {
        final View content;
        final LinearLayout strip;
        SwipeMenu menu;
        /**
         * Set by getView on every bind, so after recycling it holds the current item's position.
         */
        int position;

        Row(View content) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            addView(content);
            strip = new LinearLayout(getContext());
            strip.setVisibility(GONE);
            // Added after the content, so the strip draws over the content's right end. It is full
            // height, and its width is the sum of the button widths.
            addView(strip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        }

        /**
         * getView calls this only while menu is null, so a recycled Row keeps the buttons built
         * for its first item. The creator is given no position.
         */
        void buildMenu(SwipeMenuCreator creator) {
            menu = new SwipeMenu();
            creator.create(menu);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView button = new ImageView(getContext());
                button.setBackgroundDrawable(item.getBackground());
                // An icon of 0 means the button shows only its background.
                if (item.getIcon() != 0) {
                    button.setImageResource(item.getIcon());
                }
                button.setScaleType(ImageView.ScaleType.CENTER);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuButtonClick(Row.this, index);
                    }
                });
                // The width comes straight from the SwipeMenuItem in pixels; an item whose width
                // was never set gets a width of 0.
                strip.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        void open() {
            strip.setVisibility(VISIBLE);
        }

        void close() {
            strip.setVisibility(GONE);
        }
    }

    /** Wraps each adapter view in a Row; everything else is the wrapped adapter's. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : null;
            // A recycled Row hands its content back to the wrapped adapter as the convertView.
            View content = mAdapter.getView(position, row == null ? null : row.content, parent);
            // If the adapter returns a view other than the Row's content, or there was no Row to
            // reuse, a new Row is built around the returned view.
            if (row == null || row.content != content) {
                row = new Row(content);
            }
            row.position = position;
            // Each bind hides the strip, so a Row that was open does not show its menu on another
            // item.
            row.close();
            // Without a creator the strip stays empty, and swiping shows nothing.
            if (row.menu == null && mMenuCreator != null) {
                row.buildMenu(mMenuCreator);
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        /**
         * View types pass through unchanged, so a recycled Row only comes back to an item of the
         * same type as its content.
         */
        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
