// Stand-in for firebase-iid's FirebaseInstanceIdService, which the served firebase-iid 19 no longer
// has: a plain service whose onTokenRefresh the app overrides.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Nothing in this stub ever calls onTokenRefresh, unlike the real service.
 */
public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
