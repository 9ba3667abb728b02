/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid; nothing of
 * Firebase is served): the source of the device's push token. getInstance() takes no Context,
 * so the token is a random UUID made once per process and the same for every call in it.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
