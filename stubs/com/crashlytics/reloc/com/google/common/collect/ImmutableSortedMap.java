// Stand-in for the relocated copy of Guava's ImmutableSortedMap.Builder that the XML library imports;
// hands on to the served Guava.
package com.crashlytics.reloc.com.google.common.collect;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;

public final class ImmutableSortedMap {
    public static class Builder<K, V> {
        private final com.google.common.collect.ImmutableSortedMap.Builder<K, V> delegate;

        public Builder(Comparator<? super K> comparator) {
            delegate = new com.google.common.collect.ImmutableSortedMap.Builder<K, V>(comparator);
        }

        public Builder<K, V> putAll(Map<? extends K, ? extends V> map) {
            delegate.putAll(map);
            return this;
        }

        /**
         * Declared as a plain SortedMap, where Guava's build returns ImmutableSortedMap.
         */
        public SortedMap<K, V> build() {
            return delegate.build();
        }
    }
}
