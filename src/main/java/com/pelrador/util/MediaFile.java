package com.pelrador.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 按扩展名判断文件类型
 */
public class MediaFile {
    private static final Set<String> IMAGE_TYPES = new HashSet<String>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "wbmp", "webp"));
    private static final Set<String> VIDEO_TYPES = new HashSet<String>(Arrays.asList(
            "mp4", "m4v", "3gp", "3gpp", "3g2", "3gpp2", "avi", "wmv", "mkv", "mov", "flv", "webm"));

    public static boolean isImageFileType(String path) {
        return IMAGE_TYPES.contains(getExtension(path));
    }

    public static boolean isVideoFileType(String path) {
        return VIDEO_TYPES.contains(getExtension(path));
    }

    private static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.US);
    }
}
