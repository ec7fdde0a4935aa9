/*
 * Draws a horizontal progress bar for a value clamped to 0..100. Its height comes from the text
 * size. Each draw lays out a filled line, the percentage label and a grey remainder. The listener
 * is told of every setProgress call.
 */
package com.ixmelia.doting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixmelia.doting.interfacer.OnProgressBarListener;

/**
 * A horizontal bar out of 100 with the percentage written at the end of the filled part.
 */
public class NumberProgressBar extends View {
    private static final int MAX = 100;
    private int progress;
    private OnProgressBarListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, so 130 becomes 100 and -5 becomes 0. The listener
        // receives the clamped value.
        this.progress = Math.max(0, Math.min(progress, MAX));
        invalidate();
        if (listener != null) {
            listener.onProgressChange(this.progress, MAX);
        }
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height is twice the text size, limited by the parent's spec through
        // resolveSize.
        int height = (int) (paint.getTextSize() * 2);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = paint.measureText(text);
        float gap = paint.getTextSize() / 3;
        // Line length left once the label and a gap on each side are reserved, so the label still
        // fits at 100%.
        float free = getWidth() - textWidth - 2 * gap;
        // Example: width 300, text width 30 and gap 4 give free 262. At 50%, reached is 131 and
        // the label starts at 135.
        float reached = free * progress / MAX;
        float middle = getHeight() / 2f;
        paint.setStrokeWidth(paint.getTextSize() / 4);
        paint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
        if (reached > 0) {
            canvas.drawLine(0, middle, reached, middle, paint);
        }
        // Subtracting half of descent plus ascent centres the text vertically on the line.
        canvas.drawText(text, reached + gap, middle - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
        if (progress < MAX) {
            // The grey remainder starts after the label and its gaps, and is skipped at 100%.
            canvas.drawLine(reached + textWidth + 2 * gap, middle, getWidth(), middle, paint);
        }
    }
}
