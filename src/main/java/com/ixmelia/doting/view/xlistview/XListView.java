/*
 * Drives its header and footer from its own touch handling. Each move at the top of the list grows
 * or shrinks the header's inner layout by a damped share of the finger's travel. On release, the
 * header either starts a refresh and is held at the trigger height, or collapses. mRefreshing and
 * mLoading are the busy flags that stopRefresh and stopLoadMore clear. startLoadMore is shared by
 * the footer's click and the upward swipe, and the list's own scrolling still receives every
 * event.
 */
package com.ixmelia.doting.view.xlistview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header (list position 0) and a load-more footer (the last
 * position). Pulling down at the top past the trigger and letting go calls onRefresh; tapping the
 * footer, or swiping up while it is in view, calls onLoadMore (only once setPullLoadEnable(true)).
 * Each stays busy, and is not called again, until stopRefresh / stopLoadMore.
 * The header's first child is a LinearLayout of two TextViews (hint, time); the footer's first
 * child is the footer TextView.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * HINT_PULL shows while the pulled header is at or under the trigger and HINT_RELEASE above
     * it. HINT_LOADING is the header's text while refreshing and the footer's text while loading.
     */
    private static final String HINT_PULL = "下拉刷新";
    private static final String HINT_RELEASE = "松开刷新数据";
    private static final String HINT_LOADING = "正在加载...";
    private static final String FOOTER_NORMAL = "查看更多";

    private IXListViewListener mListener;
    private final LinearLayout mHeaderContent;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private final TextView mFooter;
    /**
     * 60 dp in pixels, which is 120 at density 2; the header must exceed this on release to start
     * a refresh.
     */
    private final int mTrigger;
    private final int mTouchSlop;

    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable;
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * Mirrors the inner layout's height and is never negative.
     */
    private int mHeaderHeight;
    private float mDownY;
    private float mLastY;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = context.getResources().getDisplayMetrics().density;
        mTrigger = (int) (60 * dp);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeaderHint = new TextView(context);
        mHeaderHint.setText(HINT_PULL);
        mHeaderTime = new TextView(context);
        mHeaderTime.setVisibility(GONE);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderContent.addView(mHeaderHint);
        mHeaderContent.addView(mHeaderTime);
        LinearLayout header = new LinearLayout(context);
        // The inner layout starts 0 pixels high, so the header takes no space until pulled.
        // setHeaderHeight later edits these layout params.
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added as a non-selectable header in the constructor, so it holds list position 0.
        addHeaderView(header, null, false);

        mFooter = new TextView(context);
        mFooter.setText(FOOTER_NORMAL);
        mFooter.setGravity(Gravity.CENTER);
        int pad = (int) (15 * dp);
        mFooter.setPadding(pad, pad, pad, pad);
        // Hidden until setPullLoadEnable(true); startLoadMore also checks that flag.
        mFooter.setVisibility(GONE);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        LinearLayout footer = new LinearLayout(context);
        footer.addView(mFooter, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
        if (!enable) {
            // Disabling collapses a header that is already pulled open but leaves mRefreshing as
            // it is.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooter.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderHint.setText(HINT_PULL);
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            mFooter.setText(FOOTER_NORMAL);
        }
    }

    /** Shown under the header's hint; an empty time hides the line. */
    public void setRefreshTime(String time) {
        // A null time gives a text ending in "null", but TextUtils.isEmpty treats null as empty,
        // so the line is hidden.
        mHeaderTime.setText("上次更新：" + time);
        mHeaderTime.setVisibility(TextUtils.isEmpty(time) ? GONE : VISIBLE);
    }

    private void setHeaderHeight(int height) {
        // Negative heights clamp to 0, so pushing the header back past its top simply closes it.
        mHeaderHeight = Math.max(height, 0);
        mHeaderContent.getLayoutParams().height = mHeaderHeight;
        mHeaderContent.requestLayout();
    }

    private void startLoadMore() {
        if (mPullLoadEnable && !mLoading) {
            mLoading = true;
            mFooter.setText(HINT_LOADING);
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Raw screen Y is kept both for the whole-gesture delta (mDownY) and for the per-move
            // delta (mLastY).
            mDownY = ev.getRawY();
            mLastY = mDownY;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The delta is measured from the previous event, not from the down, so the header
                // follows the finger step by step.
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // A pull counts only at the top of the list and while not refreshing. It must move
                // down, or the header must already be open, so an upward move first shrinks an
                // open header.
                if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
                        && (mHeaderHeight > 0 || dy > 0)) {
                    // Travel is damped by 1.8: 36 px of finger movement adds 20 px. A header at 10
                    // px moved up 36 px gives -10, which clamps to 0.
                    setHeaderHeight(mHeaderHeight + (int) (dy / 1.8f));
                    mHeaderHint.setText(mHeaderHeight > mTrigger ? HINT_RELEASE : HINT_PULL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mRefreshing && mHeaderHeight > 0) {
                    // Above the trigger on release, a refresh starts and the header stays at
                    // exactly the trigger height until stopRefresh. At or under the trigger, the
                    // header closes.
                    if (mHeaderHeight > mTrigger) {
                        mRefreshing = true;
                        mHeaderHint.setText(HINT_LOADING);
                        setHeaderHeight(mTrigger);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                        && ev.getRawY() - mDownY < -mTouchSlop
                        && getLastVisiblePosition() == getCount() - 1) {
                    // This runs only on an up, not a cancel, after the whole gesture moved up by
                    // more than the touch slop while the last position, the footer, is in view.
                    // getCount includes the header and the footer.
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        // The list scrolls normally for every event, including pulls.
        return super.onTouchEvent(ev);
    }
}
