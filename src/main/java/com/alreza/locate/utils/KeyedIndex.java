package com.alreza.locate.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list whose elements can also be found by one or more named keys. Each KeyExtractor names a
 * key and reads it from an element. Keys are read at lookup time, so an element whose key field
 * changed after add is found under its new key.
 */
public class KeyedIndex<T> {
    private final List<T> items = new ArrayList<T>();
    private final Map<String, KeyExtractor<T>> extractors = new HashMap<String, KeyExtractor<T>>();

    @SafeVarargs
    public KeyedIndex(KeyExtractor<T>... keyExtractors) {
        for (KeyExtractor<T> extractor : keyExtractors) {
            extractors.put(extractor.keyName, extractor);
        }
    }

    public void add(T item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    public int size() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    /** The first element whose key keyName equals key, or null. */
    public T findByKey(String keyName, String key) {
        KeyExtractor<T> extractor = extractors.get(keyName);
        if (extractor == null || key == null) {
            return null;
        }
        for (T item : items) {
            if (key.equals(extractor.getKey(item))) {
                return item;
            }
        }
        return null;
    }

    public abstract static class KeyExtractor<T> {
        private final String keyName;

        public KeyExtractor(String keyName) {
            this.keyName = keyName;
        }

        public abstract String getKey(T object);
    }
}
