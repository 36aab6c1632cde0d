// Stand-in for the chat SDK's Lo logger, written from the app's calls.
package com.quickblox.core.helper;

import android.util.Log;

public class Lo {
    public static void g(Object msg) {
        Log.d("QBLo", String.valueOf(msg));
    }
}
