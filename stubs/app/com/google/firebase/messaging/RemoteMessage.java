package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Firebase's RemoteMessage: wraps the extras Bundle of a delivered intent. */
public final class RemoteMessage {

    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }

    /** Returns the bundle's string extras; values of other types are left out. */
    @SuppressWarnings("deprecation")
    public Map<String, String> getData() {
        Map<String, String> map = new HashMap<>();
        for (String key : data.keySet()) {
            Object value = data.get(key);
            if (value instanceof String) {
                map.put(key, (String) value);
            }
        }
        return map;
    }
}
