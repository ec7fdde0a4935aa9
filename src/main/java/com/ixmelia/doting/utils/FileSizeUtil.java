/*
 * Sums file sizes recursively through directories and formats a byte count with 1024-based units
 * and two decimals.
 */
package com.ixmelia.doting.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件大小
 */
public class FileSizeUtil {

    /**
     * 如 "512B"、"1.50KB"、"2.00MB"、"1.00GB"
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Counts below 1024 print as whole bytes. Each larger tier divides by another 1024, so
        // 1536 gives 1.50KB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        // Every size from 1024³ bytes up is shown in GB, however large.
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 文件或文件夹（含子文件夹）的大小，自动换算单位
     */
    public static String getAutoFileOrFilesSize(String path) {
        return formatFileSize(getSize(new File(path)));
    }

    public static long getSize(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, and then the file's own
        // length is used; a missing path gives 0.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }
}
