// Stand-in for the chat SDK's QBProgressCallback, written from the app's calls.
package com.quickblox.core;

public interface QBProgressCallback {
    void onProgressUpdate(int progress);
}
