/*
 * Sends a JSON body by HTTP POST and returns the whole reply as UTF-8 text. The connection is
 * always closed in finally, even when a step throws.
 */
package com.pelrador.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

    /**
     * 15,000 ms, used for both connecting and each read.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * 以 POST 方式发送 json 文本，返回服务器应答（UTF-8 文本）
     */
    public static String accessNetworkByPost(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // A null body is sent as zero bytes.
            byte[] data = (body == null ? "" : body).getBytes("UTF-8");
            // Sends the exact byte count as Content-Length instead of buffering or chunking the
            // body.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            // For an HTTP error status, HttpURLConnection throws an IOException here instead of
            // returning the error body.
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                // Decoding after the loop keeps multi-byte UTF-8 characters that span two
                // 4096-byte reads intact.
                return new String(bos.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
