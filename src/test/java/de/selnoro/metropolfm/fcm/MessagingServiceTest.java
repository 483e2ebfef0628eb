/*
 * Robolectric test showing that the app's manifest routes the Firebase messaging and instance-id
 * actions to its two services, and that a started message is handled once and not kept alive.
 */
package de.selnoro.metropolfm.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    /**
     * Resolves the service this package registers for the action; get(0) throws
     * IndexOutOfBoundsException when none is registered, so a missing entry fails the test there.
     */
    private String serviceFor(String action) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        return context.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo.name;
    }

    @Test
    public void deliveredMessageIsAcceptedAndDroppedAndBothServicesAreRegistered() {
        assertEquals(MessagingService.class.getName(), serviceFor("com.google.firebase.MESSAGING_EVENT"));
        assertEquals(IDService.class.getName(), serviceFor("com.google.firebase.INSTANCE_ID_EVENT"));

        // A message intent with one extra, "body", which is passed on as the message data.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("body", "Hallo");
        Service service = Robolectric.buildService(MessagingService.class, message).create().get();
        // START_NOT_STICKY together with stopping itself means the message is handled once and the
        // service is not restarted for it.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(message, 0, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
