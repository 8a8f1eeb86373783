/*
 * Wraps a class, and optionally an instance, so code can load a class by name, construct it and
 * call methods in a chain. Each step returns a new wrapper around its result. A member is chosen
 * as the first one the reflection API lists whose name and argument count fit and whose parameter
 * types accept the arguments, so overloads that differ only in type may resolve to either. Missing
 * members, access errors and thrown exceptions all surface as the unchecked ReflectException.
 */
package com.quadania.mobileappsdk.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** Reaches a class, its constructors and methods by name; every failure is a ReflectException. */
public class ReflectUtils {
    private final Class<?> type;
    /**
     * Null for a wrapper made by reflect, and after a method returned null or void; in both cases
     * only static methods can be called next.
     */
    private final Object object;

    private ReflectUtils(Class<?> type, Object object) {
        this.type = type;
        this.object = object;
    }

    public static ReflectUtils reflect(String className) {
        try {
            return new ReflectUtils(Class.forName(className), null);
        } catch (Throwable e) {
            throw new ReflectException(e);
        }
    }

    public ReflectUtils newInstance(Object... args) {
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            // A null argument matches any parameter type; for a primitive parameter the call then
            // fails and becomes a ReflectException.
            if (matches(c.getParameterTypes(), args)) {
                try {
                    // Lets private constructors run as well.
                    c.setAccessible(true);
                    Object o = c.newInstance(args);
                    // The new wrapper uses the instance's runtime class, so later method lookups
                    // start from the actual subclass.
                    return new ReflectUtils(o.getClass(), o);
                } catch (Throwable e) {
                    throw new ReflectException(e);
                }
            }
        }
        throw new ReflectException(new NoSuchMethodException(type.getName() + " constructor"));
    }

    /** Calls the method (static when no object is held); the result is held next. */
    public ReflectUtils method(String name, Object... args) {
        // Walks up the superclasses, so inherited non-public methods are found; interfaces are not
        // searched.
        for (Class<?> t = type; t != null; t = t.getSuperclass()) {
            for (Method m : t.getDeclaredMethods()) {
                // Without an instance only static methods qualify; with one, static methods
                // qualify too, since invoke ignores the object for them.
                if (m.getName().equals(name) && matches(m.getParameterTypes(), args)
                        && (object != null || Modifier.isStatic(m.getModifiers()))) {
                    try {
                        m.setAccessible(true);
                        // An exception thrown by the target arrives wrapped in
                        // InvocationTargetException, so its cause sits two levels down inside the
                        // ReflectException.
                        Object result = m.invoke(object, args);
                        // A null result keeps the declared return type (void for void methods), so
                        // further calls can only be static.
                        return new ReflectUtils(result == null ? m.getReturnType() : result.getClass(), result);
                    } catch (Throwable e) {
                        throw new ReflectException(e);
                    }
                }
            }
        }
        throw new ReflectException(new NoSuchMethodException(type.getName() + "." + name));
    }

    /**
     * The cast is unchecked; a wrong T fails only where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // Boxing lets an Integer argument match an int parameter, but there is no widening: a
            // Long does not match an int.
            if (args[i] != null && !box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) {
            return c;
        }
        if (c == int.class) return Integer.class;
        if (c == boolean.class) return Boolean.class;
        if (c == long.class) return Long.class;
        if (c == float.class) return Float.class;
        if (c == double.class) return Double.class;
        if (c == char.class) return Character.class;
        if (c == byte.class) return Byte.class;
        // Parameter types are never void, so short is the only primitive left.
        return Short.class;
    }

    /**
     * Unchecked wrapper; getCause returns the original failure.
     */
    public static class ReflectException extends RuntimeException {
        public ReflectException(Throwable cause) {
            super(cause);
        }
    }
}
