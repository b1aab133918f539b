/*
 * Fluent reflection over optional SDK modules: wrap a class or an object, call methods or read
 * fields by name (argument types matched loosely), and view an object through an interface of
 * another module by a dynamic proxy. Failures surface as ReflectException.
 */
package com.belmeno.mgpa.toolkit.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

public final class Reflect {
    public static final class ReflectException extends RuntimeException {
        public ReflectException(Throwable cause) {
            super(cause);
        }
    }

    private final Object object;
    private final boolean isClass;

    private Reflect(Object object, boolean isClass) {
        this.object = object;
        this.isClass = isClass;
    }

    public static Reflect onClass(String name) {
        try {
            return new Reflect(Class.forName(name), true);
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    public static Reflect on(Object object) {
        return new Reflect(object, false);
    }

    private Class<?> type() {
        return isClass ? (Class<?>) object : object.getClass();
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    public Reflect field(String name) {
        for (Class<?> c = type(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return on(f.get(Modifier.isStatic(f.getModifiers()) ? null : object));
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                throw new ReflectException(e);
            }
        }
        throw new ReflectException(new NoSuchFieldException(name));
    }

    public Reflect create(Object... args) {
        for (Constructor<?> c : type().getDeclaredConstructors()) {
            if (matches(c.getParameterTypes(), args)) {
                try {
                    c.setAccessible(true);
                    return on(c.newInstance(args));
                } catch (Exception e) {
                    throw new ReflectException(e);
                }
            }
        }
        throw new ReflectException(new NoSuchMethodException("<init>"));
    }

    public Reflect call(String name, Object... args) {
        for (Class<?> c = type(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && matches(m.getParameterTypes(), args)) {
                    try {
                        m.setAccessible(true);
                        Object result = m.invoke(Modifier.isStatic(m.getModifiers()) ? null : object, args);
                        return on(result);
                    } catch (Exception e) {
                        throw new ReflectException(e);
                    }
                }
            }
        }
        throw new ReflectException(new NoSuchMethodException(name));
    }

    /** A proxy of the given interface whose calls go to same-named methods of the wrapped object. */
    @SuppressWarnings("unchecked")
    public <T> T as(Class<T> iface) {
        return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface},
                (proxy, method, args) -> on(object).call(method.getName(), args == null ? new Object[0] : args).get());
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !wrap(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> t) {
        if (!t.isPrimitive()) return t;
        if (t == int.class) return Integer.class;
        if (t == long.class) return Long.class;
        if (t == boolean.class) return Boolean.class;
        if (t == float.class) return Float.class;
        if (t == double.class) return Double.class;
        if (t == byte.class) return Byte.class;
        if (t == short.class) return Short.class;
        return Character.class;
    }
}
