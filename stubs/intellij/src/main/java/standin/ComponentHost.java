// Stand-in of the IntelliJ component container: holds the services of one level (application, project
// or module). Services declared in plugin.xml are created from their implementation class; any other
// concrete class (light services, the stand-in's own managers) is created on first request.
package standin;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class ComponentHost {

    private final Object owner;
    private final Map<String, String> declared = new HashMap<>();
    private final Map<Class<?>, Object> instances = new HashMap<>();

    public ComponentHost(Object owner) {
        this.owner = owner;
    }

    /** Declares a service: requests for {@code iface} create {@code impl} (both class names). */
    public void declare(String iface, String impl) {
        declared.put(iface, impl == null ? iface : impl);
    }

    public <T> T getService(Class<T> type) {
        Object existing;
        synchronized (this) {
            existing = instances.get(type);
        }
        if (existing != null) return type.cast(existing);
        Object created = create(type);
        synchronized (this) {
            existing = instances.putIfAbsent(type, created);
        }
        return type.cast(existing != null ? existing : created);
    }

    private Object create(Class<?> type) {
        String implName = declared.get(type.getName());
        try {
            Class<?> impl = implName == null ? type : Class.forName(implName, true, type.getClassLoader());
            if (impl.isInterface() || java.lang.reflect.Modifier.isAbstract(impl.getModifiers()))
                throw new IllegalStateException("no implementation registered for " + type.getName());
            for (Constructor<?> c : impl.getDeclaredConstructors()) {
                if (c.getParameterCount() == 1 && owner != null && c.getParameterTypes()[0].isInstance(owner)) {
                    c.setAccessible(true);
                    return c.newInstance(owner);
                }
            }
            Constructor<?> c = impl.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create service " + type.getName(), e);
        }
    }

    /** The instances created so far, for disposal and state saving. */
    public synchronized java.util.Collection<Object> instances() {
        return new java.util.ArrayList<>(instances.values());
    }
}
