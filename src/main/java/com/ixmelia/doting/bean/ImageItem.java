/*
 * Holds a picked image's path, thumbnail path and bitmap, and decodes the bitmap from the path the
 * first time it is requested.
 */
package com.ixmelia.doting.bean;

import android.graphics.Bitmap;

import com.ixmelia.doting.utils.Bimp;

/**
 * 选中的图片
 */
public class ImageItem {
    private String imagePath;//图片路径
    private String thumbnailPath;//缩略图路径
    private Bitmap bitmap;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /** 相册选来的图片只有路径，第一次取时按路径解码缩略图 */
    public Bitmap getBitmap() {
        // Decodes once and caches the result. A bitmap given through setBitmap is returned as is,
        // and null comes back when both the bitmap and the path are null.
        if (bitmap == null && imagePath != null) {
            bitmap = Bimp.decodeSampledBitmapFromFd(imagePath, 100, 100);
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
