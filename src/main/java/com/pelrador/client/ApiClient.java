/*
 * Sends every request as a POST whose body is built lazily by a Body, then hands the reply text to
 * JSON for parsing into the requested type. postJson and postMultipart run execute on the calling
 * thread and return only the parsed data. The Async variants run the same execute on a new thread
 * and report through an ApiCallback, which also receives upload progress. Transport failures,
 * non-2xx replies and parse errors all surface as ApiException.
 */
package com.pelrador.client;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP client behind the API classes: POSTs a JSON body or a multipart form to
 * basePath + path over HttpURLConnection and parses the reply with JSON.
 */
public class ApiClient {

    private static final String CHARSET = "UTF-8";
    private static final int TIMEOUT_MILLIS = 10000;
    private static final int CHUNK_SIZE = 8192;

    /**
     * Joined to each path by plain concatenation, so paths start with a slash, e.g.
     * "/Group/quit.html".
     */
    private String basePath = "http://appserver.example/index.php/Api";
    private final JSON json;

    public ApiClient() {
        json = new JSON(this);
    }

    /**
     * Returns this so the call can be chained; it changes the target of every later request on
     * this client, including requests from API classes that share it.
     */
    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    /**
     * POST the model as JSON and parse the reply into returnType.
     */
    public <T> T postJson(String path, Object body, Type returnType) throws ApiException {
        // With no progress callback there are no onUploadProgress calls; the status code and
        // headers are dropped.
        Result<T> result = execute(path, "application/json; charset=utf-8", jsonBody(body), returnType, null);
        return result.data;
    }

    /**
     * Asynchronous postJson: runs on a background thread and reports through callback.
     */
    public <T> void postJsonAsync(String path, Object body, Type returnType, ApiCallback<T> callback) {
        executeAsync(path, "application/json; charset=utf-8", jsonBody(body), returnType, callback);
    }

    /**
     * POST multipart/form-data: one part "file" holding the file, plus each non-null field as a form field.
     */
    public <T> T postMultipart(String path, File file, Map<String, String> fields, Type returnType) throws ApiException {
        // The boundary is a random UUID, which the body must not contain; the same string goes
        // into both the Content-Type header and the body.
        String boundary = newBoundary();
        Result<T> result = execute(path, "multipart/form-data; boundary=" + boundary,
                multipartBody(boundary, file, fields), returnType, null);
        return result.data;
    }

    /**
     * Asynchronous postMultipart; callback.onUploadProgress follows the upload and ends with done=true.
     */
    public <T> void postMultipartAsync(String path, File file, Map<String, String> fields, Type returnType, ApiCallback<T> callback) {
        String boundary = newBoundary();
        executeAsync(path, "multipart/form-data; boundary=" + boundary,
                multipartBody(boundary, file, fields), returnType, callback);
    }

    private static class Result<T> {
        int statusCode;
        Map<String, List<String>> headers;
        T data;
    }

    /** Builds the request body; may fail while reading a file. */
    private interface Body {
        byte[] bytes() throws IOException;
    }

    private Body jsonBody(final Object body) {
        return new Body() {
            @Override
            public byte[] bytes() throws IOException {
                return json.serialize(body).getBytes(CHARSET);
            }
        };
    }

    private static String newBoundary() {
        return UUID.randomUUID().toString();
    }

    /**
     * Writes each non-null field in the map's iteration order, then the file part, then the
     * closing boundary. For fields {uid: "7"} and no file, the body is --B, the uid header, a
     * blank line, 7, then --B--, with each line ending in CRLF.
     */
    private static Body multipartBody(final String boundary, final File file, final Map<String, String> fields) {
        return new Body() {
            @Override
            public byte[] bytes() throws IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (fields != null) {
                    for (Map.Entry<String, String> field : fields.entrySet()) {
                        if (field.getValue() == null) {
                            continue;
                        }
                        write(out, "--" + boundary + "\r\n");
                        write(out, "Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n");
                        write(out, field.getValue() + "\r\n");
                    }
                }
                if (file != null) {
                    // Takes the part's type from the file name's extension and falls back to
                    // application/octet-stream when the name gives none.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    if (type == null) {
                        type = "application/octet-stream";
                    }
                    write(out, "--" + boundary + "\r\n");
                    write(out, "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
                    write(out, "Content-Type: " + type + "\r\n\r\n");
                    // The whole file is copied into memory, because the full byte array is needed
                    // before the request starts.
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[CHUNK_SIZE];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    write(out, "\r\n");
                }
                write(out, "--" + boundary + "--\r\n");
                return out.toByteArray();
            }
        };
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(CHARSET));
    }

    /**
     * Each call starts its own thread, and both callbacks run on that thread, not the caller's;
     * callback is used without a null check, so it must be non-null.
     */
    private <T> void executeAsync(final String path, final String contentType, final Body body, final Type returnType, final ApiCallback<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result<T> result;
                try {
                    result = execute(path, contentType, body, returnType, callback);
                } catch (ApiException e) {
                    callback.onFailure(e, e.getCode(), e.getResponseHeaders());
                    return;
                }
                callback.onSuccess(result.data, result.statusCode, result.headers);
            }
        }).start();
    }

    /**
     * Builds the full body before opening the connection, because fixed-length streaming mode
     * needs its exact size. An ApiException raised inside the try is neither an IOException nor a
     * RuntimeException, so it passes the catch blocks unchanged.
     */
    private <T> Result<T> execute(String path, String contentType, Body body, Type returnType, ApiCallback<?> progress) throws ApiException {
        HttpURLConnection conn = null;
        int statusCode = 0;
        Map<String, List<String>> headers = null;
        try {
            byte[] bytes = body.bytes();
            conn = (HttpURLConnection) new URL(basePath + path).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("Accept", "application/json");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                // Writes in 8192-byte steps and reports progress after each step except the last.
                // For example, 20000 bytes give (8192, 20000, false) and (16384, 20000, false),
                // then (20000, 20000, true) after the stream closes; an empty body reports only
                // (0, 0, true).
                for (int offset = 0; offset < bytes.length; offset += CHUNK_SIZE) {
                    int n = Math.min(CHUNK_SIZE, bytes.length - offset);
                    out.write(bytes, offset, n);
                    if (progress != null && offset + n < bytes.length) {
                        progress.onUploadProgress(offset + n, bytes.length, false);
                    }
                }
            } finally {
                out.close();
            }
            if (progress != null) {
                progress.onUploadProgress(bytes.length, bytes.length, true);
            }

            statusCode = conn.getResponseCode();
            headers = conn.getHeaderFields();
            // A status of 400 or above puts the body on the error stream, which can be null; a
            // null stream is read as an empty body.
            InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String responseBody = in == null ? "" : readAll(in);
            // Any status outside 200-299, such as a 3xx reply, fails with the reply text kept on
            // the exception.
            if (statusCode < 200 || statusCode >= 300) {
                throw new ApiException(conn.getResponseMessage(), null, statusCode, headers, responseBody);
            }
            Result<T> result = new Result<T>();
            result.statusCode = statusCode;
            result.headers = headers;
            // An empty reply body gives null data without an error.
            result.data = json.deserialize(responseBody, returnType);
            return result;
        } catch (IOException e) {
            throw new ApiException(e.getMessage(), e, statusCode, headers, null);
        } catch (RuntimeException e) {
            // a reply that does not parse as the expected model
            throw new ApiException(e.getMessage(), e, statusCode, headers, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Decodes the bytes as UTF-8 whatever charset the reply declares, and closes the stream even
     * if reading fails.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(CHARSET);
        } finally {
            in.close();
        }
    }
}
