package com.pelrador.client.api;

import com.pelrador.client.ApiClient;
import com.pelrador.client.ApiException;
import com.pelrador.client.Configuration;
import com.pelrador.client.model.AddrBookListResponse;
import com.pelrador.client.model.CommonParameter;
import com.pelrador.client.model.CommonResponse;
import com.pelrador.client.model.DelAuditInfoParameter;
import com.pelrador.client.model.EditUserPicResponse;
import com.pelrador.client.model.GroupListResponse;
import com.pelrador.client.model.UserAddParameter;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Group/* actions: join requests and their approval, contacts, quitting a group, the group logo.
 */
public class GroupApi {

    private final ApiClient apiClient;

    public GroupApi() {
        // Binds the shared client from Configuration; a base path set there later still applies.
        apiClient = Configuration.getDefaultApiClient();
    }

    /**
     * Cancel my join request or ignore someone else's (applyid, type).
     */
    public CommonResponse delAuditInfoById(DelAuditInfoParameter body) throws ApiException {
        // Each call blocks for the network round trip, so it must run off the main thread. The
        // reply may be null when its body is empty.
        return apiClient.postJson("/Group/delAuditInfoById.html", body, CommonResponse.class);
    }

    /**
     * Approve a join request (id = applyid, gid, ruid = approver).
     */
    public CommonResponse docheck(CommonParameter body) throws ApiException {
        return apiClient.postJson("/Group/docheck.html", body, CommonResponse.class);
    }

    /**
     * Change a group's logo; the reply carries the new head.
     */
    public EditUserPicResponse editPicByClass(File file, String gid, String uid) throws ApiException {
        // Insertion order fixes the order of form parts, gid then uid. A null value is dropped
        // from the form, not sent empty.
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("gid", gid);
        fields.put("uid", uid);
        // With a null file only the two fields are sent.
        return apiClient.postMultipart("/Group/editPicByClass.html", file, fields, EditUserPicResponse.class);
    }

    /**
     * Class contacts of the role (uid).
     */
    public AddrBookListResponse getAddrBookListByClass(CommonParameter body) throws ApiException {
        return apiClient.postJson("/Group/getAddrBookListByClass.html", body, AddrBookListResponse.class);
    }

    /**
     * My join requests and the requests I must approve (ruid, p, num).
     */
    public GroupListResponse getlist(CommonParameter body) throws ApiException {
        return apiClient.postJson("/Group/getlist.html", body, GroupListResponse.class);
    }

    /**
     * Leave a group (gid, uid).
     */
    public CommonResponse quit(CommonParameter body) throws ApiException {
        return apiClient.postJson("/Group/quit.html", body, CommonResponse.class);
    }

    /**
     * A student or guardian asks to join a class.
     */
    public CommonResponse studentadd(UserAddParameter body) throws ApiException {
        return apiClient.postJson("/Group/studentadd.html", body, CommonResponse.class);
    }

    /**
     * A teacher or school admin asks to join a class or school.
     */
    public CommonResponse teacheradd(UserAddParameter body) throws ApiException {
        return apiClient.postJson("/Group/teacheradd.html", body, CommonResponse.class);
    }
}
