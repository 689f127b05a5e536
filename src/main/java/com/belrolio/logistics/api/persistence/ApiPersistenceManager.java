/*
 * Stores the device's API credentials and user identity as string preferences through PrefsStore,
 * each under a fixed key from the private Key enum. Getters return an empty string when nothing
 * was stored, and setters reject null. isAuthorized treats the device as authorized only when the
 * device id, auth token and account code are all non-empty. The two clear methods remove only the
 * email and user token, so the other credentials survive them.
 */
package com.belrolio.logistics.api.persistence;

import com.google.common.base.Preconditions;
import com.belrolio.logistics.operations.PrefsStore;

public class ApiPersistenceManager {
    
    private static final String tag = ApiPersistenceManager.class.getSimpleName();
    
    public String getAccountCode() {
        return getPersistedString(Key.ACCOUNT_CODE.toString());
    }
    
    public String getAuthToken() {
        return getPersistedString(Key.AUTH_TOKEN.toString());
    }
    
    public String getDeviceId() {
        return getPersistedString(Key.DEVICE_ID.toString());
    }
    
    public String getEmail() {
        return getPersistedString(Key.EMAIL.toString());
    }
    
    public String getUserToken() {
        return getPersistedString(Key.USER_TOKEN.toString());
    }
    
    public void setAccountCode(String accountCode) {
        setPersistedString(accountCode, Key.ACCOUNT_CODE.toString());
    }
    
    public void setAuthToken(String authToken) {
        setPersistedString(authToken, Key.AUTH_TOKEN.toString());
    }
    
    public void setDeviceId(String deviceId) {
        setPersistedString(deviceId, Key.DEVICE_ID.toString());
    }
    
    public void setEmail(String email) {
        setPersistedString(email, Key.EMAIL.toString());
    }
    
    public void setUserToken(String userToken) {
        setPersistedString(userToken, Key.USER_TOKEN.toString());
    }

    public static void clearUserEmail() {
        PrefsStore.removePref(Key.EMAIL.toString());
    }

    public static void clearUserToken() {
        PrefsStore.removePref(Key.USER_TOKEN.toString());
    }
    
    /**
     * Checks device id, auth token and account code only; email and user token are not consulted,
     * so a device can count as authorized with no user token stored.
     */
    public static boolean isAuthorized() {
        return !(getPersistedString(Key.DEVICE_ID.toString()).isEmpty() ||
                 getPersistedString(Key.AUTH_TOKEN.toString()).isEmpty() ||
                 getPersistedString(Key.ACCOUNT_CODE.toString()).isEmpty());
    }
    
    /**
     * A missing key reads as "", so callers and isAuthorized test for emptiness rather than null.
     */
    private static String getPersistedString(String keyString) {
        return PrefsStore.getStringPref(keyString, "");
    }
    
    private static void setPersistedString(String value, String keyString) {
        // Null values are rejected rather than written, so removing an entry has to go through
        // PrefsStore.removePref as the clear methods do.
        Preconditions.checkNotNull(value);
        Preconditions.checkNotNull(keyString);
        PrefsStore.putStringPref(keyString, value);
    }
    
    /**
     * Maps each stored field to its preference key, and toString returns that key, which is what
     * every accessor passes. Changing a key string leaves values already saved under the old key
     * unreadable through this class.
     */
    private enum Key {
        EMAIL           ("auth_email"),
        DEVICE_ID       ("auth_deviceId"),
        AUTH_TOKEN      ("auth_token"),
        USER_TOKEN      ("user_token"),
        ACCOUNT_CODE    ("auth_accountId");
        
        private String keyString;
        
        Key(String keyString) {
            this.keyString = keyString;
        }

        @Override
        public String toString() {
            return this.keyString;
        }
    }
    
}
