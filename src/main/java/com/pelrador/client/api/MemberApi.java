package com.pelrador.client.api;

import com.pelrador.client.ApiCallback;
import com.pelrador.client.ApiClient;
import com.pelrador.client.ApiException;
import com.pelrador.client.Configuration;
import com.pelrador.client.model.CommonResponse;
import com.pelrador.client.model.EditUserInfoParameter;
import com.pelrador.client.model.EditUserPicResponse;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Member/* actions: the push device token and the role's avatar.
 */
public class MemberApi {

    private final ApiClient apiClient;

    public MemberApi() {
        apiClient = Configuration.getDefaultApiClient();
    }

    /**
     * Register the push device token (uid, deviceToken) on a background thread.
     */
    public void editUserInfoAsync(EditUserInfoParameter body, ApiCallback<CommonResponse> callback) throws ApiException {
        // Nothing is thrown here. Failures reach callback.onFailure on the worker thread, and
        // callback must not be null.
        apiClient.postJsonAsync("/Member/editUserInfo.html", body, CommonResponse.class, callback);
    }

    /**
     * Upload a new avatar for the role uid on a background thread; the reply carries the new head.
     */
    public void editUserPicAsync(File file, String uid, ApiCallback<EditUserPicResponse> callback) throws ApiException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        // A null uid is left out of the form.
        fields.put("uid", uid);
        apiClient.postMultipartAsync("/Member/editUserPic.html", file, fields, EditUserPicResponse.class, callback);
    }
}
