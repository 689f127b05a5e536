// Stand-in for FirebaseInstanceId (push registration): one token, made once per process.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null here; FirebaseInstanceId can give null before its token is made.
     */
    public String getToken() {
        return token;
    }
}
