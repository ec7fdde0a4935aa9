/*
 * Passes dip-to-pixel conversion to Utils.dipToPixel unchanged.
 */
package com.ixmelia.doting.utils;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, int dip) {
        return Utils.dipToPixel(context, dip);
    }
}
