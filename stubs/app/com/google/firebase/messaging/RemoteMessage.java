package com.google.firebase.messaging;

import android.os.Bundle;

/** Stand-in for Firebase's RemoteMessage: wraps the extras Bundle of a delivered intent. */
public final class RemoteMessage {

    /**
     * Unlike Firebase's RemoteMessage, this exposes no getData or other accessors.
     */
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }
}
