/*
 * Holds static image-selection state that every screen shares, and decodes bitmaps at reduced
 * size. Both decode methods make two passes. The first decodes bounds only to learn the image
 * size. The second decodes for real with the power-of-two sample size that sampleSize derives.
 */
package com.ixmelia.doting.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixmelia.doting.bean.ImageItem;

import java.util.ArrayList;

/**
 * 选中的图片（界面之间共用）和按尺寸缩小解码
 */
public class Bimp {
    /**
     * Static and shared by every screen, with no synchronisation, so these are meant to be
     * accessed from one thread.
     */
    public static int max = 0;//已加载的图片数
    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();//选中的图片

    /**
     * 不小于 reqWidth x reqHeight 的最大 2 的幂缩小倍数
     */
    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int size = 1;
        // For 4000x3000 requested at 480x800: size 1 passes (2000x1500), size 2 fails because 750
        // < 800, so the result is 2. Each step halves only while both sides stay at or above the
        // request.
        while (options.outWidth / (size * 2) >= reqWidth && options.outHeight / (size * 2) >= reqHeight) {
            size *= 2;
        }
        return size;
    }

    public static Bitmap decodeSampledBitmapFromFd(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass returns no bitmap; it only fills outWidth and outHeight for sampleSize.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
