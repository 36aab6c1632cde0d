// Stand-in for the relocated copy of commons-io's IOUtils that the XML library imports; hands on to
// the served commons-io.
package com.crashlytics.reloc.org.apache.commons.io;

import java.io.Closeable;

/**
 * Only closeQuietly(Closeable) exists, unlike commons-io's many IOUtils methods.
 */
public final class IOUtils {
    public static void closeQuietly(Closeable closeable) {
        org.apache.commons.io.IOUtils.closeQuietly(closeable);
    }
}
