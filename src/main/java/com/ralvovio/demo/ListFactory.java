/*
 * Builds mutable ArrayList copies and reads a list's last element.
 */
package com.ralvovio.demo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ListFactory {

    private ListFactory() {
    }

    @SafeVarargs
    public static <T> List<T> of(T... items) {
        // Copied out of Arrays.asList, so the result can grow, unlike that fixed-size view.
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <T> List<T> copyOf(List<T> list) {
        return new ArrayList<>(list);
    }

    /**
     * The last element, or null for an empty list.
     */
    public static <T> T last(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
