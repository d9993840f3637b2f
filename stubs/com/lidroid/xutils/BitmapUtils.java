// Stand-in for xUtils 2's BitmapUtils: loads an image from a URL (kept in a disk cache) or a file path off the
// main thread, scaled to the max size, into a view; shows the loading and failed images. The executor and caches
// are process-wide, because the app makes a new BitmapUtils for each list row; the last display on a view wins.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "BitmapUtils");
        t.setDaemon(true);
        return t;
    });
    private static final LruCache<String, Bitmap> MEMORY_CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    // The last uri asked for on each view; read and written on the main thread only.
    private static final Map<View, String> LAST_URI = new WeakHashMap<>();
    private static final Object PAUSE_LOCK = new Object();
    private static boolean paused;

    private final Context context;
    private int loadingImage;
    private int loadFailedImage;
    private BitmapSize maxSize;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    public BitmapUtils configDefaultBitmapMaxSize(BitmapSize maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, BitmapLoadCallBack<T> callBack) {
        final BitmapLoadCallBack<T> cb = callBack != null ? callBack : new DefaultBitmapLoadCallBack<T>();
        LAST_URI.put(container, uri);
        if (uri == null || uri.length() == 0) {
            cb.onLoadFailed(container, uri, drawable(loadFailedImage));
            return;
        }
        Bitmap cached = MEMORY_CACHE.get(uri);
        if (cached != null) {
            // Passes null as the display config, where xUtils passes the BitmapDisplayConfig in
            // use.
            cb.onLoadCompleted(container, uri, cached, null, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        Drawable loading = drawable(loadingImage);
        if (loading != null) {
            if (container instanceof ImageView) {
                ((ImageView) container).setImageDrawable(loading);
            } else {
                container.setBackgroundDrawable(loading);
            }
        }
        final BitmapSize max = maxSize != null ? maxSize : BitmapCommonUtils.getScreenSize(context);
        final File cacheDir = diskCacheDir();
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            waitWhilePaused();
            BitmapLoadFrom from = BitmapLoadFrom.URI;
            Bitmap bitmap = null;
            try {
                File file;
                if (uri.startsWith("http://") || uri.startsWith("https://")) {
                    file = new File(cacheDir, key(uri));
                    if (file.exists()) {
                        from = BitmapLoadFrom.DISK_CACHE;
                    } else {
                        // No onLoading progress calls are made while downloading, unlike xUtils,
                        // which reports progress through the callback.
                        download(uri, file);
                    }
                } else {
                    file = new File(uri);
                }
                bitmap = decode(file, max);
            } catch (Exception e) {
                Log.w(TAG, "cannot load " + uri, e);
            }
            final Bitmap result = bitmap;
            final BitmapLoadFrom loadedFrom = from;
            main.post(() -> {
                if (!uri.equals(LAST_URI.get(container))) {
                    return;
                }
                if (result != null) {
                    MEMORY_CACHE.put(uri, result);
                    cb.onLoadCompleted(container, uri, result, null, loadedFrom);
                } else {
                    cb.onLoadFailed(container, uri, drawable(loadFailedImage));
                }
            });
        });
    }

    public File getBitmapFileFromDiskCache(String uri) {
        if (uri == null) {
            return null;
        }
        File file = new File(diskCacheDir(), key(uri));
        return file.exists() ? file : null;
    }

    public void clearDiskCache() {
        File[] files = diskCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void pause() {
        synchronized (PAUSE_LOCK) {
            paused = true;
        }
    }

    public void resume() {
        synchronized (PAUSE_LOCK) {
            paused = false;
            PAUSE_LOCK.notifyAll();
        }
    }

    private static void waitWhilePaused() {
        synchronized (PAUSE_LOCK) {
            while (paused) {
                try {
                    PAUSE_LOCK.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private Drawable drawable(int resId) {
        return resId != 0 ? context.getResources().getDrawable(resId) : null;
    }

    private File diskCacheDir() {
        File dir = new File(context.getCacheDir(), "xBitmapCache");
        dir.mkdirs();
        return dir;
    }

    private static String key(String uri) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return Integer.toHexString(uri.hashCode());
        }
    }

    private static void download(String uri, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        File tmp = new File(file.getPath() + ".tmp");
        try {
            if (conn.getResponseCode() >= 300) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + uri);
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            tmp.delete();
            conn.disconnect();
        }
    }

    private static Bitmap decode(File file, BitmapSize max) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        if (max.getWidth() > 0 && max.getHeight() > 0) {
            while (options.outWidth / sample > max.getWidth() || options.outHeight / sample > max.getHeight()) {
                sample *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
