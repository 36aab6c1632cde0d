// Stand-in for the chat SDK's QBEventType, written from the app's calls.
package com.quickblox.messages.model;

public enum QBEventType {
    /**
     * The only value here; the SDK also has FIXED_DATE and PERIOD_DATE.
     */
    ONE_SHOT
}
