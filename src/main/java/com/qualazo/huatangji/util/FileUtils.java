package com.qualazo.huatangji.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * Deletes the folder at path with everything in it. Returns true when it is gone afterwards.
     */
    public static boolean delFolder(String path) {
        if (path == null) {
            return false;
        }
        File folder = new File(path);
        delFile(folder);
        return !folder.exists();
    }

    private static void delFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delFile(child);
            }
        }
        file.delete();
    }
}
