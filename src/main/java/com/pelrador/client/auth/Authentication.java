package com.pelrador.client.auth;

import com.pelrador.client.Pair;

import java.util.List;
import java.util.Map;

/**
 * Strategy applied to a request's parameters; implementations add their credentials by mutating
 * the lists they are passed.
 */
public interface Authentication {

    /**
     * Apply authentication settings to header and query params.
     *
     * @param queryParams List of query parameters
     * @param headerParams Map of header parameters
     */
    void applyToParams(List<Pair> queryParams, Map<String, String> headerParams);
}
