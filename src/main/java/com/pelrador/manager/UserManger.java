/*
 * Holds the signed-in state (user, selected profile, profile list and login flag) as fields
 * mirrored into a private SharedPreferences file as Gson JSON, so the state outlives the process.
 * Getters return the field and reread storage only while it is null, or false for the login flag.
 * setCurrentUser resets the profile and the profile list both in memory and in storage and marks
 * the login, so a newly set user starts with no selection. The current city lives in memory only.
 * Writes use the editor opened by getSharedPreferences.
 */
package com.pelrador.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrador.ec.CrashApplication;
import com.pelrador.model.Profile;
import com.pelrador.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户管理
 */
public class UserManger {
    private static UserManger instance_;
    private User currentUser;
    private Profile currentProfile;
    private String currentCity;
    private ArrayList<Profile> profiles;
    private Gson GSON;
    private boolean isLogin;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;

    private UserManger() {
        GSON = new Gson();
        getSharedPreferences(); // the setters write through the editor it opens
    }

    public static UserManger getInstance() {
        if (instance_ == null) {
            instance_ = new UserManger();
        }
        return instance_;
    }

    public boolean isLogin() {
        // Storage is read only while the flag is false; once true, it stays cached in memory until
        // logout.
        if (!isLogin) {
            isLogin = getSharedPreferences().getBoolean("IS_LOGIN", false);
        }
        return isLogin;
    }

    public void logout() {
        // Only the flag is cleared; the stored user and profiles remain until setCurrentUser
        // overwrites them.
        isLogin = false;
        editor.putBoolean("IS_LOGIN", false);
        editor.commit();
    }

    public void setCurrentUser(User user) {
        currentUser = user;
        currentProfile = null;
        profiles = null;
        editor.putString("CURRENT_USER", GSON.toJson(user));
        // Stored as "", which Gson decodes to null, so getCurrentProfile returns null until a
        // profile is set.
        editor.putString("CURRENT_PROFILE", "");
        editor.putString("CURRENT_PROFILES", "");
        editor.putBoolean("IS_LOGIN", true);
        editor.commit();
    }

    public User getCurrentUser() {
        if (currentUser == null) {
            // With nothing stored, Gson returns null, so the field stays null and storage is read
            // again on the next call.
            currentUser = GSON.fromJson(getSharedPreferences().getString("CURRENT_USER", ""), User.class);
        }
        return currentUser;
    }

    public void setCurrentProfile(Profile profile) {
        currentProfile = profile;
        if (profile == null) {
            // A null profile is saved as "" so that the getter later decodes it back to null.
            editor.putString("CURRENT_PROFILE", "");
        } else {
            editor.putString("CURRENT_PROFILE", GSON.toJson(profile));
        }
        editor.commit();
    }

    public Profile getCurrentProfile() {
        if (currentProfile == null) {
            currentProfile = GSON.fromJson(getSharedPreferences().getString("CURRENT_PROFILE", ""), Profile.class);
        }
        return currentProfile;
    }

    public void setProfiles(ArrayList<Profile> value) {
        profiles = value;
        editor.putString("CURRENT_PROFILES", GSON.toJson(value));
        editor.commit();

    }

    public ArrayList<Profile> getProfiles() {
        if (profiles == null) {
            // The TypeToken supplies the generic List<Profile> type, which a plain class literal
            // cannot express.
            profiles = GSON.fromJson(getSharedPreferences().getString("CURRENT_PROFILES", ""), new TypeToken<List<Profile>>() {
            }.getType());
        }
        // When nothing is stored, callers get a fresh empty list that is not kept, so changes to
        // it are not persisted.
        return profiles == null ? new ArrayList<Profile>() : profiles;
    }

    public void setCurrentCity(String value) {
        // Kept in memory only, so it is lost when the process ends.
        currentCity = value;
    }

    public String getCurrentCity() {
        return currentCity;
    }

    protected SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = CrashApplication.getApplication().getSharedPreferences("muguo", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
        }
        return sharedPreferences;
    }
}
