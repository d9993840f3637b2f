package com.pelrador.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Gson serialization of the request and response models (null fields are left out).
 */
public class JSON {

    private final Gson gson;

    /**
     * The client is not needed by this implementation; the constructor keeps the form the callers use.
     */
    public JSON(ApiClient apiClient) {
        // No serializeNulls, so null model fields are omitted from the request JSON.
        gson = new GsonBuilder().create();
    }

    /**
     * Serialize the given Java object into a JSON string.
     */
    public String serialize(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * Deserialize the given JSON string into a Java object of the given type.
     * Returns null for a null or empty string. Malformed JSON raises Gson's unchecked JsonParseException.
     */
    public <T> T deserialize(String body, Type returnType) {
        // An empty reply body gives null, so postJson callers must handle a null model.
        if (body == null || body.length() == 0) {
            return null;
        }
        return gson.fromJson(body, returnType);
    }
}
