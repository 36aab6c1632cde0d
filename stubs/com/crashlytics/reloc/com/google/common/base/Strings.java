// Stand-in for the relocated copy of Guava's Strings that the XML library imports; hands on to the
// served Guava.
package com.crashlytics.reloc.com.google.common.base;

/**
 * Only repeat exists here; Guava's Strings has further helpers.
 */
public final class Strings {
    public static String repeat(String string, int count) {
        return com.google.common.base.Strings.repeat(string, count);
    }
}
