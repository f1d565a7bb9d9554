package com.ralverel.tools.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GenericUtil {

    /**
     * Makes a new instance of the type argument at index i of o's generic superclass, through its
     * no-argument constructor. A raw superclass, an index out of range or a type that cannot be
     * instantiated gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getGenericClass(Object o, int i) {
        Type type = o.getClass().getGenericSuperclass();
        if (!(type instanceof ParameterizedType)) {
            return null;
        }
        Type[] args = ((ParameterizedType) type).getActualTypeArguments();
        if (i < 0 || i >= args.length || !(args[i] instanceof Class)) {
            return null;
        }
        try {
            return ((Class<T>) args[i]).newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassCastException e) {
            return null;
        }
    }
}
