/*
 * Decodes an image file downsampled through Bimp so that it stays at least 480x800.
 */
package com.ixmelia.doting.utils;

import android.graphics.Bitmap;

public class ImageUtils {

    /**
     * 缩小到约 480x800 解码图片文件
     */
    public static Bitmap getimage(String path) {
        return Bimp.decodeSampledBitmapFromFd(path, 480, 800);
    }
}
