// Stand-in for the build tools' DeveloperTools that the XML library logs through: debug lines go to
// java.util.logging at FINE, so they stay silent unless that level is switched on.
package com.crashlytics.tools.android;

import java.util.logging.Logger;

public final class DeveloperTools {
    private static final Logger LOG = Logger.getLogger(DeveloperTools.class.getName());

    public static void logD(String message) {
        LOG.fine(message);
    }
}
