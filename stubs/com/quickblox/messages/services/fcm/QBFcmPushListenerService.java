// Stand-in for the chat SDK's QBFcmPushListenerService, written from the app's calls: the base of the app's
// FCM service.
package com.quickblox.messages.services.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Empty, unlike the SDK's, which handles incoming pushes.
 */
public class QBFcmPushListenerService extends FirebaseMessagingService {
}
