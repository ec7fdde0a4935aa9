package com.ixmelia.doting.bean;

import android.graphics.Bitmap;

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

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
