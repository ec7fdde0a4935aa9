package com.ixmelia.doting.view;

import android.graphics.drawable.Drawable;

/**
 * Only the type of an unused field in UpdateBadyInfoActivity; nothing creates one.
 */
public abstract class WaveDrawable extends Drawable {
}
