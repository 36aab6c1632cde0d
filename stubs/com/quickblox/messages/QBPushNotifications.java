// Stand-in for the chat SDK's QBPushNotifications, written from the app's calls: created events are kept in
// memory and can be read with getCreatedEvents().
package com.quickblox.messages;

import android.os.Bundle;

import com.quickblox.core.server.Performer;
import com.quickblox.messages.model.QBEvent;

import java.util.ArrayList;
import java.util.List;

public class QBPushNotifications {
    private static final List<QBEvent> events = new ArrayList<>();

    public static Performer<QBEvent> createEvent(final QBEvent event) {
        return new Performer<>(new Performer.Task<QBEvent>() {
            @Override
            public QBEvent run(Bundle params) {
                synchronized (events) {
                    events.add(event);
                }
                // Returns the caller's own object; the SDK returns a new one parsed from the
                // server.
                return event;
            }
        });
    }

    /** The events created so far, oldest first. */
    public static List<QBEvent> getCreatedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
