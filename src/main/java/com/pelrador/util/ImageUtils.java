package com.pelrador.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;

import muguo.mygrowth.R;

/**
 * 图片加载（Universal-Image-Loader，在 CrashApplication 中初始化）
 */
public class ImageUtils {
    // 服务器返回的相对路径（如 /Uploads/a.jpg）加上图片服务器地址
    private static final String MEDIA_HOST = "http://media-host.example";

    private static DisplayImageOptions avatarOptions;

    public static void load(Context context, String url, ImageView imageView) {
        if (url == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(toUri(url), imageView);
    }

    public static void load(Context context, String url, ImageView imageView, int width, int height) {
        if (url == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(toUri(url), imageView, new ImageSize(width, height));
    }

    /**
     * 头像，加载中/失败时显示默认头像
     */
    public static void loadAvatar(Context context, String url, ImageView imageView) {
        if (url == null) {
            return;
        }
        if (avatarOptions == null) {
            avatarOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.people)
                    .showImageForEmptyUri(R.drawable.people)
                    .showImageOnFail(R.drawable.people)
                    .build();
        }
        ImageLoader.getInstance().displayImage(toUri(url), imageView, avatarOptions);
    }

    /**
     * 绝对地址原样使用；本地文件用 file://；服务器相对路径加上图片服务器地址
     */
    private static String toUri(String url) {
        if (url.length() == 0 || url.contains("://")) {
            return url;
        }
        if (url.startsWith("/")) {
            if (new File(url).isFile()) {
                return "file://" + url;
            }
            return MEDIA_HOST + url;
        }
        return MEDIA_HOST + "/" + url;
    }
}
