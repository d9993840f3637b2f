package com.pelrador.client.api;

import com.pelrador.client.ApiCallback;
import com.pelrador.client.ApiClient;
import com.pelrador.client.ApiException;
import com.pelrador.client.Configuration;
import com.pelrador.client.model.UploadFileResponse;

import java.io.File;

/**
 * Public/uploadFile: upload an attachment or an option image.
 */
public class PublicApi {

    private final ApiClient apiClient;

    public PublicApi() {
        apiClient = Configuration.getDefaultApiClient();
    }

    public UploadFileResponse uploadFile(File file) throws ApiException {
        // There are no extra fields, so the form holds only the "file" part and its closing
        // boundary.
        return apiClient.postMultipart("/Public/uploadFile.html", file, null, UploadFileResponse.class);
    }

    /**
     * Upload on a background thread; callback.onUploadProgress follows the upload and ends with done=true.
     */
    public void uploadFileAsync(File file, ApiCallback<UploadFileResponse> callback) throws ApiException {
        // Progress, success and failure callbacks all run on the worker thread; callback must not
        // be null.
        apiClient.postMultipartAsync("/Public/uploadFile.html", file, null, UploadFileResponse.class, callback);
    }
}
