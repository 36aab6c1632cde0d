// Stand-in for Fabric's start call: the crash-reporting service is outside, so nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Returns nothing, unlike Fabric's, which returns the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
