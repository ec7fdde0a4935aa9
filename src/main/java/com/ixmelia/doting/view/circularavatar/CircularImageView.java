package com.ixmelia.doting.view.circularavatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.ixmelia.doting.view.CircleImageView;

import java.util.List;

/**
 * Round group avatar. The list holds one bitmap (the group icon), which is shown.
 */
public class CircularImageView extends CircleImageView {

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmaps(List<Bitmap> bitmaps) {
        setImageBitmap(bitmaps.get(0));
    }
}
