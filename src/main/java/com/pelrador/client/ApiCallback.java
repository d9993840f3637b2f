package com.pelrador.client;

import java.util.List;
import java.util.Map;

/**
 * Callback for asynchronous API call.
 *
 * @param <T> The return type
 */
public interface ApiCallback<T> {

    /**
     * Called when the request fails.
     * @param e exception
     * @param statusCode HTTP status code
     * @param responseHeaders Headers of the response
     */
    public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders);

    /**
     * Called when the request succeeds.
     * @param responseBody Response
     * @param statusCode HTTP status code
     * @param responseHeaders Headers of the response
     */
    public void onSuccess(T responseBody, int statusCode, Map<String, List<String>> responseHeaders);

    /**
     * Called when the request is sending data.
     * @param bytesWritten Bytes uploaded
     * @param contentLength Total content length of the request
     * @param done Whether this is the last write
     */
    public void onUploadProgress(long bytesWritten, long contentLength, boolean done);

    /**
     * Called when the response is downloading data.
     * @param bytesRead Bytes downloaded
     * @param contentLength Total content length of the response
     * @param done Whether this is the last read
     */
    public void onDownloadProgress(long bytesRead, long contentLength, boolean done);
}
