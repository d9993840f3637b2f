package com.pelrador.client.api;

import com.pelrador.client.ApiClient;
import com.pelrador.client.ApiException;
import com.pelrador.client.Configuration;
import com.pelrador.client.model.CommonParameter;
import com.pelrador.client.model.VoteDetailResponse;

/**
 * Vote/showInfo: a vote with its results.
 */
public class VoteApi {

    private final ApiClient apiClient;

    public VoteApi() {
        apiClient = Configuration.getDefaultApiClient();
    }

    /**
     * Vote detail and results (id = vote id, uid).
     */
    public VoteDetailResponse showInfo(CommonParameter body) throws ApiException {
        // Blocks for the round trip. The reply is null when the body is empty, so check it before
        // reading.
        return apiClient.postJson("/Vote/showInfo.html", body, VoteDetailResponse.class);
    }
}
