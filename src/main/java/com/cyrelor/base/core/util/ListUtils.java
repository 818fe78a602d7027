package com.cyrelor.base.core.util;

import java.util.Collections;
import java.util.List;

public class ListUtils {

    /**
     * The list, or an empty list for null.
     */
    public static <T> List<T> nullSafe(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }
}
