// Stand-in for the chat SDK's QBEnvironment, written from the app's calls.
package com.quickblox.messages.model;

public enum QBEnvironment {
    /**
     * The only value here; the SDK also has PRODUCTION.
     */
    DEVELOPMENT
}
