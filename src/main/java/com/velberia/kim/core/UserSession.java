package com.velberia.kim.core;

import com.velberia.kim.core.util.PrefsCache;

/**
 * The signed-in IM user: session id, user id and the two halves of the connect token. Kept in the
 * "com.velberia.kim" store so a later start can reconnect with the stored session.
 */
public final class UserSession {
    private static final String STORE = "com.velberia.kim";

    private UserSession() {
    }

    private static String get(String key) {
        return PrefsCache.getInstance(STORE).getString(key, "");
    }

    private static void put(String key, String value) {
        PrefsCache.getInstance(STORE).edit().putString(key, value).apply();
    }

    public static void setSid(String sid) {
        put("session_sid", sid);
    }

    public static String getSession() {
        return get("session_sid");
    }

    public static String getSessionId() {
        return getSession();
    }

    /** The session id is the token HTTP calls and the connection are made with. */
    public static String getToken() {
        return getSession();
    }

    public static String getUserId() {
        return get("session_user_id");
    }

    public static void setUserId(String userId) {
        put("session_user_id", userId);
    }

    public static String getUserKey() {
        return get("session_user_key");
    }

    public static void setUserKey(String userKey) {
        put("session_user_key", userKey);
    }

    /** The user key from the connect token is the access key calls are signed with. */
    public static String getAccessKey() {
        return getUserKey();
    }

    public static void setBizUid(String bizUid) {
        put("session_biz_uid", bizUid);
    }

    /** This user's member id in chats (the biz uid from the connect token). */
    public static String getMid() {
        return get("session_biz_uid");
    }
}
