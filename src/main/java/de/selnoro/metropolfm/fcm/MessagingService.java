/*
 * Receives Firebase Cloud Messaging messages, but the handler is empty, so a received message
 * triggers no action in this code.
 */
package de.selnoro.metropolfm.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessagingService extends FirebaseMessagingService
{
	@Override
	public void onMessageReceived(RemoteMessage message)
	{
	}
}
