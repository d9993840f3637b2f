/*
 * Keeps a process-wide key/value cache: an in-memory map sits in front of a private
 * SharedPreferences file, writes go to both, and reads try the map first and fall back to the
 * stored text. Objects are stored as JSON produced by the JSON helper and decoded on read into a
 * Type the caller supplies. Writes use the editor that getSharedPreferences opens, which the
 * constructor calls.
 */
package com.pelrador.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrador.client.Configuration;
import com.pelrador.client.JSON;
import com.pelrador.ec.CrashApplication;
import com.pelrador.util.StringUtil;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 缓存管理
 */
public class CacheManger {
    private static CacheManger instance_;
    /**
     * Holds values as they were passed in, so a hit returns the caller's own object rather than a
     * decoded copy.
     */
    private HashMap<String, Object> cachedObjs;
    private JSON JSON;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;

    private CacheManger() {
        JSON = new JSON(Configuration.getDefaultApiClient());
        cachedObjs = new HashMap<String, Object>();
        getSharedPreferences();
    }

    public static CacheManger getInstance() {
        if (instance_ == null) {
            instance_ = new CacheManger();
        }
        return instance_;
    }

    public void cacheString(String key, String string) {
        cachedObjs.put(key, string);
        editor.putString(key, string);
        editor.commit();
    }

    public String getString(String key) {
        String s;
        if (cachedObjs.containsKey(key)) {
            s = (String) cachedObjs.get(key);
        } else {
            // An absent key reads as the default "", so a missing entry comes back as "" and not
            // null.
            String content = getSharedPreferences().getString(key, "");
            s = StringUtil.isEmpty(content) ? "" : content;
        }
        return s;
    }

    public void cache(String key, Object object) {
        cachedObjs.put(key, object);
        editor.putString(key, JSON.serialize(object));
        editor.commit();
    }

    /**
     * 获得缓存数据
     *
     * @param returnType e.g. new TypeToken<List<Price>>() {}.getType()<br>...Price.class
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Type returnType) {
        Object result = null;
        // A hit returns whatever was cached under the key, whatever its class; the unchecked cast
        // means a type mismatch only surfaces at the caller's assignment.
        if (cachedObjs.containsKey(key)) {
            result = cachedObjs.get(key);
        } else {
            String content = getSharedPreferences().getString(key, "");
            if (!StringUtil.isEmpty(content)) {
                try {
                    // The decoded result is not put into the map, so every miss decodes the stored
                    // text again.
                    result = JSON.deserialize(content, returnType);
                } catch (Exception e) {
                    // Blanks an entry that fails to decode, so later reads find "" and return null
                    // without trying again.
                    editor.putString(key, "");
                    editor.commit();
                }
            }
        }
        return (T) result;
    }

    public void clear() {
        // Empties only the memory map; stored values stay, and the next read reloads them from
        // preferences.
        cachedObjs.clear();
    }

    protected SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = CrashApplication.getApplication().getSharedPreferences("muguo_cache", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
        }
        return sharedPreferences;
    }
}
