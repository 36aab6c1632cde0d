// Stand-in for the chat SDK's SubscribePushStrategy, written from the app's calls.
package com.quickblox.core;

public enum SubscribePushStrategy {
    ALWAYS
}
