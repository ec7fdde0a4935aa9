/*
 * Lets the user pick a square region of a bitmap by dragging a frame. setDrawable stores the
 * bitmap and centres the frame. onDraw computes the fit scale and draws both picture and frame.
 * onTouchEvent moves the frame using that scale, and getCropImage cuts and resizes. The scale
 * field links drawing and touch, so drags are converted using the scale from the last draw.
 */
package com.ixmelia.doting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted into the view with a square frame over it; dragging moves the frame. The frame is
 * the largest square of the picture and is kept in picture pixels, so getCropImage works before layout too.
 */
public class CropImageView extends View {
    private Bitmap bitmap;
    /**
     * The output size of getCropImage. The cut region is always square, so unequal values stretch
     * the result.
     */
    private int cropWidth;
    private int cropHeight;
    /** The frame, in picture pixels. */
    private final Rect crop = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * View pixels per picture pixel, set in onDraw. It stays 1 until the first draw.
     */
    private float scale = 1;
    /**
     * The touch point that matches the frame's current position. It advances only by the movement
     * actually applied.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the picture; getCropImage will return a cropWidth x cropHeight bitmap.
     */
    public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
        // Only a BitmapDrawable works here; any other drawable type fails the cast.
        bitmap = ((BitmapDrawable) drawable).getBitmap();
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        // Example: an 800x600 picture gives a side of 600 and the frame (100,0)-(700,600).
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - side) / 2;
        int y = (bitmap.getHeight() - side) / 2;
        crop.set(x, y, x + side, y + side);
        invalidate();
    }

    public Bitmap getCropImage() {
        if (bitmap == null) {
            return null;
        }
        // The frame stays inside the bitmap because onTouchEvent clamps every move, so
        // createBitmap's bounds hold.
        Bitmap part = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
        return Bitmap.createScaledBitmap(part, cropWidth, cropHeight, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // A fit-inside scale. An 800x600 picture in a 400x400 view gives 0.5, drawn as 400x300
        // with a top offset of 50.
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float left = (getWidth() - bitmap.getWidth() * scale) / 2;
        float top = (getHeight() - bitmap.getHeight() * scale) / 2;
        RectF dst = new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, dst, null);
        // Maps the frame from picture pixels to view pixels, using the same scale and offsets as
        // the picture.
        RectF frame = new RectF(left + crop.left * scale, top + crop.top * scale, left + crop.right * scale,
                top + crop.bottom * scale);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Returning true on down is what makes the view receive the following move events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Screen movement is converted to picture pixels and rounded. A 3 px move at scale
                // 0.5 gives 6.
                int dx = Math.round((event.getX() - lastX) / scale);
                int dy = Math.round((event.getY() - lastY) / scale);
                // Clamps dx to the range from -left to width minus right, so the frame never
                // leaves the picture.
                dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
                dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
                crop.offset(dx, dy);
                // Only the applied movement is added back, so rounding remainders carry over. A
                // drag past an edge must return before the frame moves again.
                lastX += dx * scale;
                lastY += dy * scale;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
