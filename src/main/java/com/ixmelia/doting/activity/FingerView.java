/*
 * Captures one closed finger-drawn loop and reports its outline points through an
 * OnDrawAreaListener. onTouchEvent records thinned points in mPosArray while extending mPath with
 * quadratic curves, and each new segment is tested against earlier ones through getIntersectPos,
 * isIntersect and multiply. A crossing during a move trims the points before the crossing and
 * completes the loop. Lifting the finger completes it only if the closing segment from the last
 * point back to the first crosses nothing; otherwise it cancels. rebuildPath redraws the stored
 * points as a closed curve, and mComplete gates further moves and what getArea returns.
 */
package com.ixmelia.doting.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixmelia.doting.interfacer.OnDrawAreaListener;

import java.util.ArrayList;

/****************	自定义手写板	************************/
public class FingerView extends View {

    /**
     * Set once a loop is accepted; later moves and the finger lift are ignored until the next
     * press clears it.
     */
    private boolean mComplete;
    Paint mPaint = new Paint();

    private Path mPath = new Path();
    private final int MIN_DP_FOR_MOVE = 5;
    /**
     * Static, so every instance shares the pixel threshold computed from MIN_DP_FOR_MOVE by the
     * most recently constructed view.
     */
    public static int MIN_LENGTH_FOR_MOVE;

    /**
     * Stroke width in dp, converted to pixels in the constructor.
     */
    private static int LINE_WIDTH = 4;
    private static int LINE_COLOR = 0xffff0000;

    public class Position {
        public int x = 0;
        public int y = 0;

        public Position() {
            this(0, 0);
        }

        public Position(int X, int Y) {
            x = X;
            y = Y;
        }

        /**
         * Compares coordinates, not identity; handleTouchMove uses it to reject a point equal to
         * the one stored two steps back.
         */
        public boolean equal(Position pos) {
            return ((pos.x == x) && (pos.y == y));
        }

        public boolean equal(int x, int y) {
            return ((this.x == x) && (this.y == y));
        }
    }

    private ArrayList<Position> mPosArray = new ArrayList<Position>();

    public FingerView(Context context) {
        super(context);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(LINE_COLOR);
        // Example: at density 2.0, 4 dp gives 4 * 2.0 + 0.5 = 8.5 in dp2px, truncated to 8 px.
        mPaint.setStrokeWidth(dp2px(LINE_WIDTH));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        setMinLengthForMove();    // 设置系数
        mEnable = false;        // default is not enable touch event
    }

    /**
     * Once a loop is accepted this returns the live point list itself; while drawing or after a
     * cancel it returns a new empty list, so callers only see finished outlines.
     */
    public ArrayList<Position> getArea() {
        return mComplete ? mPosArray : new ArrayList<Position>(0);
    }

    public void setOnDrawAreaListener(OnDrawAreaListener l) {
        drawListener = l;
    }

    /**
     * Touches are only handled while enabled, and the background switches between a colour and
     * transparent to match.
     */
    public void setEnable(boolean enable) {
        mEnable = enable;
        if (enable) {
            setBackgroundColor(0x3ff8770c);
        } else {
            setBackgroundColor(0x00000000); // 透明色
        }
    }

    public boolean getEnable() {
        return mEnable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * Only the drawn path is reset; mPosArray and mComplete keep their values, so getArea can
     * still return the last accepted loop.
     */
    public void clear() {
        mPath.reset();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        boolean result = true;
        Position pos = new Position((int) ev.getX(), (int) ev.getY());

        // Returning false while disabled lets the touch pass to views below.
        if (!mEnable) {
            return false;
        }

        switch (ev.getAction()) {
            // A press starts a new stroke: the old outline and points are dropped and the press
            // point becomes point 0. drawListener is called here and below without a null check,
            // so a listener must be set before touches are enabled.
            case MotionEvent.ACTION_DOWN:
                mComplete = false;
                mPath.reset();
                mPath.moveTo(x, y);
                if (mPosArray == null) {
                    mPosArray = new ArrayList<Position>();
                } else {
                    mPosArray.clear();
                }
                mPosArray.add(new Position(x, y));
                drawListener.onDrawStart();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mComplete) {
                    handleTouchMove(pos);
                    invalidate();
                }
                break;
            // The closing segment runs from the last stored point back to point 0. A press with no
            // accepted moves leaves one point, getIntersectPos then has no segments to test, and
            // the single point is accepted.
            case MotionEvent.ACTION_UP:
                if (!mComplete) {
                    Position firstPos = mPosArray.get(0);
                    Position lastPos = mPosArray.get(mPosArray.size() - 1);
                    int IntersectIdx = getIntersectPos(firstPos, lastPos, true);
                    // The path is closed in both outcomes, so a cancelled loop stays visible while
                    // getArea stays empty.
                    rebuildPath();
                    if (IntersectIdx == -1) {
                        mComplete = true;
                        drawListener.onDrawEnd(mPosArray);
                        invalidate();
                    } else {
                        Log.w("m_tag", "================ Draw Cancel ================");
                        drawListener.onDrawCancel();
                        invalidate();
                    }
                }
                break;
        }
        return result;
    }

    /**
     * Each stored point is used as a control point, and its curve ends at the midpoint to the next
     * point; the final point curves back to point 0, closing the outline. At least one point must
     * be stored.
     */
    private void rebuildPath() {
        int posCount = mPosArray.size();
        if (posCount == 0) {
            Log.e("m_tag", "mPosArray is empty");
        }

        mPath.reset();
        mPath.moveTo(mPosArray.get(0).x, mPosArray.get(0).y);

        for (int i = 0; i < posCount; i++) {
            Position prevPos = mPosArray.get(i);
            if (i == posCount - 1) {
                Position nextPos = mPosArray.get(0);
                mPath.quadTo(prevPos.x, prevPos.y, nextPos.x, nextPos.y);
            } else {
                Position nextPos = mPosArray.get(i + 1);
                mPath.quadTo(prevPos.x, prevPos.y, (nextPos.x + prevPos.x) / 2, (nextPos.y + prevPos.y) / 2);
            }
        }
    }

    OnDrawAreaListener drawListener;

    private boolean mEnable;

    // 处理touch move事件
    private boolean handleTouchMove(Position pos) {
        // Returns true when the point was stored or closed the loop, and false when it was
        // ignored.
        int posArraySize = mPosArray.size();
        if (posArraySize == 0) {
            return false;
        }
        Position lastPos = mPosArray.get(posArraySize - 1);

        // Thins the input: a point is taken only if it moved at least MIN_LENGTH_FOR_MOVE px on
        // either axis from the last stored point, and only if it does not return exactly to the
        // point stored before that.
        if ((Math.abs(pos.x - lastPos.x) >= MIN_LENGTH_FOR_MOVE || Math.abs(pos.y - lastPos.y) >= MIN_LENGTH_FOR_MOVE) &&
                (posArraySize < 2 || !pos.equal(mPosArray.get(posArraySize - 2)))) {

            int IntersectIdx = getIntersectPos(pos, lastPos, false);
            if (IntersectIdx == -1) { // no intersect
                addToPath(pos, lastPos);
                mPosArray.add(pos);
            } else { // intersect
                // A crossing of segment k (points k to k+1) removes points 0..k, so the loop
                // starts at point k+1. Example: a crossing at k=2 with 8 points leaves points
                // 3..7, and the new point itself is not stored.
                int firstPositionIdx = IntersectIdx;
                Position position = mPosArray.get(firstPositionIdx);
                for (int i = 0; i <= firstPositionIdx; i++) {
                    mPosArray.remove(0);
                }
                rebuildPath();
                mComplete = true;
                drawListener.onDrawEnd(mPosArray);
            }
        } else {
            return false;
        }
        return true;
    }

    // returns the index of the first stored segment crossed by line a1-a2, or -1
    private int getIntersectPos(Position a1, Position a2, boolean isLastLine) {
        // Segment i joins points i and i+1. For a move, the last stored segment is skipped because
        // it shares lastPos: with 5 points, segments 0 to 2 are tested. For the closing segment,
        // segment 0 and the last two segments are skipped: with 6 points, only 1 and 2 are tested.
        // With too few points the range is empty and -1 is returned.
        int lineCount = mPosArray.size() - 1;
        int startPosIdx = 0;
        int endPosIdx = 0;
        startPosIdx = isLastLine ? 1 : 0;
        endPosIdx = isLastLine ? (lineCount - 2) : (lineCount - 1);

        for (int i = startPosIdx; i < endPosIdx; i++) {
            Position b1 = mPosArray.get(i);
            Position b2 = mPosArray.get(i + 1);
            Line L1 = new Line(a1, a2);
            Line L2 = new Line(b1, b2);

            if (isIntersect(L1, L2)) {
                Log.d("m_tag", "================ Line Intersect ================");
                Log.d("m_tag", "Intersect idx = " + i);
                Log.d("m_tag", "a1.x=" + a1.x + "  a1.y=" + a1.y + "  a2.x=" + a2.x + "  a2.y=" + a2.y);
                Log.d("m_tag", "b1.x=" + b1.x + "  b1.y=" + b1.y + "  b2.x=" + b2.x + "  b2.y=" + b2.y);

                return i;
            }
        }

        return -1;
    }

    // add Point to path when touch move
    private void addToPath(Position curPos, Position lastPos) {
        // 贝塞尔曲线
        float dx = Math.abs(curPos.x - lastPos.x);
        // The previous point is the control and the curve ends at the integer midpoint. For
        // example, last (10,20) and current (15,30) end at (12,25). The next move then continues
        // from that midpoint.
        float dy = Math.abs(curPos.y - lastPos.y);
        mPath.quadTo(lastPos.x, lastPos.y, (curPos.x + lastPos.x) / 2, (curPos.y + lastPos.y) / 2);
    }

    // 判断线段相交
    public class Line {
        /**
         * Holds references to the two endpoint Positions, not copies.
         */
        Position a, b;

        public Line(Position x, Position y) {
            a = x;
            b = y;
        }
    }

    /**
     * The first four terms reject segments whose bounding boxes do not overlap. The last two
     * require each segment's endpoints to lie on opposite sides of the other's line, or on it.
     * Because the tests use >=, touching ends and collinear overlap count as crossing.
     */
    boolean isIntersect(Line u, Line v) { // u,v是两条线段
        return (
                Math.max(u.a.x, u.b.x) >= Math.min(v.a.x, v.b.x)
                        && (Math.max(v.a.x, v.b.x) >= Math.min(u.a.x, u.b.x))
                        && (Math.max(u.a.y, u.b.y) >= Math.min(v.a.y, v.b.y))
                        && (Math.max(v.a.y, v.b.y) >= Math.min(u.a.y, u.b.y))
                        && (multiply(v.a, u.b, u.a) * multiply(u.b, v.b, u.a) >= 0)  // v1u1 方向相同，m1>0
                        && (multiply(u.a, v.b, v.a) * multiply(v.b, u.b, v.a) >= 0 )); //u1v1 方向相同，m2 >0
    }

    /**
     * Cross product of p1 - origin and p2 - origin; its sign tells which side of the line from
     * origin through p1 the point p2 lies on. Example: p1 (1,0), p2 (0,1), origin (0,0) gives 1.
     */
    float multiply(Position p1, Position p2, Position origin) {
        return ((p1.x - origin.x) * (p2.y - origin.y) - (p2.x - origin.x) * (p1.y - origin.y));
    }

    // dp to px
    private int dp2px(float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 is 7.5 +
        // 0.5 = 8 px.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void setMinLengthForMove() {
        MIN_LENGTH_FOR_MOVE = dp2px(MIN_DP_FOR_MOVE);
    }
}
