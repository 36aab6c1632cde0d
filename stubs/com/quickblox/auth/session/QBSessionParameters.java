// Stand-in for the chat SDK's QBSessionParameters, written from the app's calls (a parameter type only).
package com.quickblox.auth.session;

public class QBSessionParameters {
}
