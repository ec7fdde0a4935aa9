/*
 * Shrinks a picture file using Bimp's sampled decoding, then writes it as a JPEG in the JVM temp
 * directory, ready for upload.
 */
package com.ixmelia.doting.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片
 */
public class UpLoadPicBitMapUtil {

    /**
     * 把图片缩小到约 720x1280 后按 quality 存为 JPEG 临时文件
     *
     * @return 压缩后的文件路径，图片无法解码时为 ""
     */
    public static String compressImage(String srcPath, int quality) throws FileNotFoundException {
        Bitmap bitmap = Bimp.decodeSampledBitmapFromFd(srcPath, 720, 1280);
        if (bitmap == null) {
            return "";
        }
        // The output name comes only from the source file name, so two sources with the same name
        // in different folders share one temp file.
        File out = new File(System.getProperty("java.io.tmpdir"), "upload_" + new File(srcPath).getName() + ".jpg");
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } finally {
            try {
                // The stream is closed even if compress throws. A failure to close is only logged,
                // and the path is still returned.
                fos.close();
            } catch (IOException e) {
                LogUtils.e("UpLoadPicBitMapUtil", e.toString());
            }
        }
        return out.getPath();
    }
}
