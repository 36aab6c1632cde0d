// Stand-in for the chat SDK's QBChatException, written from the app's calls (a parameter type only).
package com.quickblox.chat.exception;

public class QBChatException extends Exception {
}
