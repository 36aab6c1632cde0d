// Stand-in for the chat SDK's SubscribeService, written from the app's calls: a subscription is created at
// once and QBPushManager's listeners are told on the main thread.
package com.quickblox.messages.services;

import android.content.Context;

import com.quickblox.core.server.InMemoryServer;

public class SubscribeService {
    public static void subscribeToPushes(Context context, boolean requestNewToken) {
        // Ignores both arguments and never reports onSubscriptionError, unlike the SDK.
        for (final QBPushManager.QBSubscribeListener listener : QBPushManager.getInstance().listeners) {
            InMemoryServer.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSubscriptionCreated();
                }
            });
        }
    }
}
