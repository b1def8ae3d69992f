// Stand-in for Firebase Instance ID, which needs Firebase's servers: the messaging token is made
// on the device, once per process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.Base64;

public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token;

    private FirebaseInstanceId() {
        byte[] data = new byte[96];
        new SecureRandom().nextBytes(data);
        token = Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Task.forResult(() -> token);
    }
}
