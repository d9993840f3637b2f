package com.pelrador.client;

/**
 * Holds the ApiClient shared by every API class.
 */
public class Configuration {

    /**
     * Created once at class load. Every API class shares it, so setBasePath here changes them all.
     */
    private static final ApiClient defaultApiClient = new ApiClient();

    /**
     * Get the default API client, which is used when creating API instances without an explicit client.
     */
    public static ApiClient getDefaultApiClient() {
        return defaultApiClient;
    }
}
