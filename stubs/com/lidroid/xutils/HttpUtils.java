// Stand-in for xUtils 2's HttpUtils: sends a request with HttpURLConnection on a background thread and
// reports onStart, then onSuccess (UTF-8 body) or onFailure, on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    public static final HttpCache sHttpCache = new HttpCache();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });

    private int timeout = 15000;

    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * The count is ignored and no request is retried, unlike xUtils, which retries a failed
     * request up to this count.
     */
    public HttpUtils configRequestRetryCount(int count) {
        return this;
    }

    /**
     * The expiry is ignored, as are the arguments of the next two methods: this stub caches no
     * responses, where xUtils keeps GET responses in its HttpCache.
     */
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        return this;
    }

    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        return this;
    }

    public HttpUtils configHttpCacheSize(int size) {
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, RequestParams params,
                         final RequestCallBack<T> callBack) {
        final HttpEntity entity = params != null ? params.getBodyEntity() : null;
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(callBack::onStart);
        // The callback's onLoading is never called here, unlike xUtils, which reports upload and
        // download progress through it.
        EXECUTOR.execute(() -> {
            try {
                final String body = request(method, url, entity);
                main.post(() -> {
                    ResponseInfo<T> info = new ResponseInfo<>();
                    @SuppressWarnings("unchecked")
                    T result = (T) body;
                    info.result = result;
                    callBack.onSuccess(info);
                });
            } catch (final Exception e) {
                main.post(() -> callBack.onFailure(new HttpException(e.toString(), e), e.toString()));
            }
        });
    }

    private String request(HttpRequest.HttpMethod method, String url, HttpEntity entity) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            if (entity != null && method == HttpRequest.HttpMethod.POST) {
                conn.setDoOutput(true);
                if (entity.getContentType() != null) {
                    conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                OutputStream out = conn.getOutputStream();
                try {
                    entity.writeTo(out);
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            if (status >= 300) {
                throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return new String(buffer.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
