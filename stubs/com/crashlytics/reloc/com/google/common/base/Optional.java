// Stand-in for the relocated copy of Guava's Optional that the XML library imports; hands on to the
// served Guava.
package com.crashlytics.reloc.com.google.common.base;

/**
 * Lacks Guava's fromNullable, or and transform, and equals is identity, unlike Guava's value
 * equality.
 */
public final class Optional<T> {
    private final com.google.common.base.Optional<T> delegate;

    private Optional(com.google.common.base.Optional<T> delegate) {
        this.delegate = delegate;
    }

    public static <T> Optional<T> absent() {
        return new Optional<T>(com.google.common.base.Optional.<T>absent());
    }

    public static <T> Optional<T> of(T reference) {
        return new Optional<T>(com.google.common.base.Optional.of(reference));
    }

    public boolean isPresent() {
        return delegate.isPresent();
    }

    public T get() {
        return delegate.get();
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
