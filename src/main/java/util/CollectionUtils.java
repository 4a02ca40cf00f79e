/*
 * Null-tolerant helpers. size() treats a null collection as empty; removeIf() filters the
 * collection in place through its iterator and counts the removals, with Filter as the predicate.
 */
package util;

import java.util.Collection;
import java.util.Iterator;

/**
 * Null-safe collection helpers.
 */
public class CollectionUtils {

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /** Removes every element the filter accepts; returns how many were removed. */
    public static <T> int removeIf(Collection<T> collection, Filter<T> filter) {
        int removed = 0;
        if (collection == null) {
            return removed;
        }
        Iterator<T> it = collection.iterator();
        while (it.hasNext()) {
            if (filter.accept(it.next())) {
                // Removing through the iterator avoids ConcurrentModificationException. The
                // collection must support remove(), and filter must not be null for a non-empty
                // collection.
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    public interface Filter<T> {
        boolean accept(T t);
    }
}
