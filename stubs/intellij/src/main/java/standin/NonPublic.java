// Stand-in wiring: reaches non-public constructors and fields of stand-in classes across packages (the stand-in keeps its public API to the host inventory, so cross-package wiring goes through here).
package standin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public final class NonPublic {
    private NonPublic() {
    }

    /** Creates {@code type} through its declared constructor whose parameters accept {@code args}. */
    public static <T> T make(Class<T> type, Object... args) {
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            Class<?>[] p = c.getParameterTypes();
            if (p.length != args.length) continue;
            boolean ok = true;
            for (int i = 0; i < p.length && ok; i++) ok = args[i] == null ? !p[i].isPrimitive() : box(p[i]).isInstance(args[i]);
            if (!ok) continue;
            try {
                c.setAccessible(true);
                return type.cast(c.newInstance(args));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + type.getName(), e);
            }
        }
        throw new IllegalStateException("no constructor of " + type.getName() + " takes " + args.length + " such arguments");
    }

    /** Reads a (possibly private, possibly inherited) field. */
    public static Object field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // try the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name + " in " + target.getClass().getName());
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == char.class) return Character.class;
        if (c == byte.class) return Byte.class;
        return Short.class;
    }
}
