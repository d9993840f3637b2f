package com.pelrador.client.api;

import com.pelrador.client.ApiClient;
import com.pelrador.client.ApiException;
import com.pelrador.client.Configuration;
import com.pelrador.client.model.AddInfoParameter;
import com.pelrador.client.model.CommonDataResponse;
import com.pelrador.client.model.CommonParameter;
import com.pelrador.client.model.CommonResponse;
import com.pelrador.client.model.EditGroupBgPicResponse;
import com.pelrador.client.model.HitListResponse;
import com.pelrador.client.model.MessageDetailResponse;
import com.pelrador.client.model.MessageListResponse;
import com.pelrador.client.model.MessagesListResponse;
import com.pelrador.client.model.NewMessageListResponse;
import com.pelrador.client.model.NewMessageParameter;
import com.pelrador.client.model.SelectClassResponse;
import com.pelrador.client.model.UpdateRemindParameter;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Message/* actions: message streams, detail, likes, posting, deleting, reminders, group background.
 */
public class MessageApi {

    private final ApiClient apiClient;

    public MessageApi() {
        // Binds the shared client from Configuration, so its base path applies to every call here.
        apiClient = Configuration.getDefaultApiClient();
    }

    /**
     * Post a message into the groups of scale.
     */
    public CommonResponse addInfo(AddInfoParameter body) throws ApiException {
        // Each call blocks for the network round trip and must run off the main thread. The reply
        // is null when its body is empty.
        return apiClient.postJson("/Message/addInfo.html", body, CommonResponse.class);
    }

    /**
     * Delete a message or vote (mid, uid).
     */
    public CommonResponse deleteMessageById(CommonParameter body) throws ApiException {
        return apiClient.postJson("/Message/deleteMessageById.html", body, CommonResponse.class);
    }

    /**
     * Change a group's background; the reply carries the new bg.
     */
    public EditGroupBgPicResponse editGroupBgPic(File file, String uid, String gid) throws ApiException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        // Form parts go out in insertion order, uid then gid. A null value is left out, and a null
        // file sends only the fields.
        fields.put("uid", uid);
        fields.put("gid", gid);
        return apiClient.postMultipart("/Message/editGroupBgPic.html", file, fields, EditGroupBgPicResponse.class);
    }

    /**
     * Messages of a group with new replies.
     */
    public NewMessageListResponse getMessageListByNew(NewMessageParameter body) throws ApiException {
        return apiClient.postJson("/Message/getMessageListByNew.html", body, NewMessageListResponse.class);
    }

    /**
     * Home tab: the role's groups and followed schools (uid, p, num).
     */
    public MessagesListResponse getMessagesAndAttentionsList(CommonParameter body) throws ApiException {
        return apiClient.postJson("/Message/getMessagesAndAttentionsList.html", body, MessagesListResponse.class);
    }

    /**
     * Who liked a message (mid).
     */
    public HitListResponse getUserListByHit(CommonParameter body) throws ApiException {
        return apiClient.postJson("/Message/getUserListByHit.html", body, HitListResponse.class);
    }

    /**
     * A group's message stream (p, num, uid, gid, catid).
     */
    public MessageListResponse messageListByGroup(CommonParameter body) throws ApiException {
        return apiClient.postJson("/Message/messageListByGroup.html", body, MessageListResponse.class);
    }

    /**
     * A followed school's news (p, num, uid, sid).
     */
    public MessageListResponse messageListBySchool(CommonParameter body) throws ApiException {
        return apiClient.postJson("/Message/messageListBySchool.html", body, MessageListResponse.class);
    }

    /**
     * Message categories; data is the JSON text of the list.
     */
    public CommonDataResponse messagetype(CommonParameter body) throws ApiException {
        // getData() on the reply gives the category list as JSON text, whether the server sends it
        // as a string or as an array.
        return apiClient.postJson("/Message/messagetype.html", body, CommonDataResponse.class);
    }

    /**
     * The groups a notice, vote or schedule can go to (ruid).
     */
    public SelectClassResponse selectClass(CommonParameter body) throws ApiException {
        return apiClient.postJson("/Message/selectClass.html", body, SelectClassResponse.class);
    }

    /**
     * Reminders on or off for a group (uid, gid, isremind).
     */
    public CommonResponse setRemind(UpdateRemindParameter body) throws ApiException {
        // The path is spelled setremind, unlike the method name; the request goes to it exactly as
        // written.
        return apiClient.postJson("/Message/setremind.html", body, CommonResponse.class);
    }

    /**
     * Message detail (id, ruid).
     */
    public MessageDetailResponse showInfo(CommonParameter body) throws ApiException {
        // This has the same path name as VoteApi.showInfo, but under Message, for messages rather
        // than votes.
        return apiClient.postJson("/Message/showInfo.html", body, MessageDetailResponse.class);
    }
}
