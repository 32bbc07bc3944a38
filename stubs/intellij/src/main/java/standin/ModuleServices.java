// Stand-in wiring: the module services that plugin.xml declares (<moduleService>); every module the stand-in creates declares these on its own ComponentHost.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ModuleServices {
    /** Pairs {serviceInterface, serviceImplementation} of class names (implementation may be null). */
    public static final List<String[]> SERVICES = new CopyOnWriteArrayList<>();

    /** Class loader for the plugin's classes when ProjectModelStore restores component state (null: context loader). */
    public static volatile ClassLoader loader;

    private ModuleServices() {
    }

    public static void add(String iface, String impl) {
        SERVICES.add(new String[]{iface, impl == null ? iface : impl});
    }

    static Class<?> load(String name) throws ClassNotFoundException {
        ClassLoader l = loader != null ? loader : Thread.currentThread().getContextClassLoader();
        try {
            return Class.forName(name, true, l != null ? l : ModuleServices.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return Class.forName(name, true, ModuleServices.class.getClassLoader());
        }
    }
}
