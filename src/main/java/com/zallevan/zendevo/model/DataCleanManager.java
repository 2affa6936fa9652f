/*
 * Measures and empties the app's internal cache directory. It also covers the external cache
 * directory, but only when external storage is mounted. getTotalCacheSize sums both trees with the
 * recursive getFolderSize, then turns the byte count into text with getFormatSize. clearAllCache
 * empties both trees with deleteDir. Both public methods use the same mount check, so the size
 * reported covers the same directories that clearing empties.
 */
package com.zallevan.zendevo.model;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小统计与清理：应用内缓存目录和外部缓存目录
 */
public class DataCleanManager {

    /**
     * 缓存总大小，格式化为 B/KB/MB/GB 文字
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /**
     * 清空两处缓存目录中的内容
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * 删除目录下的全部文件和子目录，目录本身保留
     */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        // listFiles can return null if the directory cannot be read, and then nothing is deleted.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Children are emptied first so the subdirectory itself can then be deleted.
                deleteDir(child);
            }
            child.delete();
        }
    }

    private static long getFolderSize(File file) throws Exception {
        long size = 0;
        if (file == null || !file.exists()) {
            return size;
        }
        File[] fileList = file.listFiles();
        if (fileList == null) {
            // listFiles returns null for a plain file, so its own length is counted.
            return file.length();
        }
        for (File child : fileList) {
            if (child.isDirectory()) {
                size += getFolderSize(child);
            } else {
                size += child.length();
            }
        }
        return size;
    }

    private static String getFormatSize(double size) {
        // Example: 1536 bytes is 1.5 KB, which gives "1.50KB". 500 bytes is below 1 KB and gives
        // "500B".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return (long) size + "B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
