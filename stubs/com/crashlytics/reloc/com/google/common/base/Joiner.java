// Stand-in for the relocated copy of Guava's Joiner that the XML library imports; hands on to the
// served Guava.
package com.crashlytics.reloc.com.google.common.base;

/**
 * Unlike Guava's Joiner, it has no on(char), skipNulls, useForNull or appendTo.
 */
public final class Joiner {
    private final com.google.common.base.Joiner delegate;

    private Joiner(com.google.common.base.Joiner delegate) {
        this.delegate = delegate;
    }

    public static Joiner on(String separator) {
        return new Joiner(com.google.common.base.Joiner.on(separator));
    }

    public String join(Iterable<?> parts) {
        return delegate.join(parts);
    }
}
