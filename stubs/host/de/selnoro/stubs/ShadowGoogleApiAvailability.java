package de.selnoro.stubs;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Play Services on the device, which the host lacks: a Robolectric shadow of the real
 * GoogleApiAvailability that reports SUCCESS unless a test sets another code.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    private static int availability = ConnectionResult.SUCCESS;

    public static void setAvailability(int code) {
        availability = code;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }
}
