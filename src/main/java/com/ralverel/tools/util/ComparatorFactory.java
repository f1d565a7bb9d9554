package com.ralverel.tools.util;

import java.lang.reflect.Field;
import java.util.Comparator;

public class ComparatorFactory {

    /**
     * Compares objects by the named fields, read by reflection (declared in the class or a
     * superclass, any visibility), each field deciding only when the ones before it are equal.
     * order 1 sorts ascending, -1 descending. Null values sort first in ascending order.
     */
    public static <T> Comparator<T> createComparator(final int order, final String... fieldNames) {
        return new Comparator<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(T o1, T o2) {
                for (String name : fieldNames) {
                    Comparable<Object> v1 = (Comparable<Object>) value(o1, name);
                    Comparable<Object> v2 = (Comparable<Object>) value(o2, name);
                    int result;
                    if (v1 == null || v2 == null) {
                        result = v1 == v2 ? 0 : (v1 == null ? -1 : 1);
                    } else {
                        result = v1.compareTo(v2);
                    }
                    if (result != 0) {
                        return order < 0 ? -result : result;
                    }
                }
                return 0;
            }
        };
    }

    private static Object value(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + o.getClass());
    }
}
