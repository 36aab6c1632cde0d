// Stand-in for the chat SDK's QBDialogType, written from the app's calls.
package com.quickblox.chat.model;

/**
 * Unlike the real enum, these constants carry no REST type code (1 public group, 2 group, 3
 * private).
 */
public enum QBDialogType {
    PRIVATE,
    GROUP,
    PUBLIC_GROUP
}
