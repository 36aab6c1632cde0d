// Stand-in for the chat SDK's ServiceZone, written from the app's calls.
package com.quickblox.core;

public enum ServiceZone {
    PRODUCTION
}
