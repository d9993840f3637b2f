package com.pelrador.client;

import java.util.List;
import java.util.Map;

/**
 * Thrown for a transport error or a reply whose HTTP status is not 2xx.
 */
public class ApiException extends Exception {

    private final int code;
    private final Map<String, List<String>> responseHeaders;
    /**
     * Holds the error text of a non-2xx reply, or null for transport and parse failures. Headers
     * are null when no reply arrived.
     */
    private final String responseBody;

    public ApiException(String message, Throwable throwable, int code, Map<String, List<String>> responseHeaders, String responseBody) {
        super(message, throwable);
        this.code = code;
        this.responseHeaders = responseHeaders;
        this.responseBody = responseBody;
    }

    /**
     * HTTP status code, 0 when no reply was received.
     */
    public int getCode() {
        return code;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
