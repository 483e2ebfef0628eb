/*
 * Declares an empty subclass of the Firebase instance ID service, so all its behaviour comes from
 * the Firebase base class.
 */
package de.selnoro.metropolfm.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class IDService extends FirebaseInstanceIdService
{
}
