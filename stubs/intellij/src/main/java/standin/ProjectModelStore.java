// Stand-in for the IntelliJ Platform's project model storage: saves and restores the module model (modules and module files, content roots, source folders, module libraries, SDKs, facets with their configuration state, run configurations) and the state of module services that are PersistentStateComponents, as java.util.Properties XML in <basePath>/.idea/project-model.xml and in each module file (<name>.iml).
package standin;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.application.ApplicationConfiguration;
import com.intellij.execution.application.ApplicationConfigurationType;
import com.intellij.facet.Facet;
import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetType;
import com.intellij.facet.ModifiableFacetModel;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class ProjectModelStore {
    private static final String PROJECT_DIR = "$PROJECT_DIR$";

    private ProjectModelStore() {
    }

    private static Path base(Project project) {
        return Path.of(project.getBasePath()).toAbsolutePath().normalize();
    }

    /** Restores the model saved in the project folder (if any) and starts watching the folder for file events. */
    public static void load(Project project) {
        Path base = base(project);
        Vfs.watch(base);
        // The whole project model is kept in this one Properties XML file, and module files are
        // Properties XML too. The IDE spreads the model over files such as modules.xml and
        // misc.xml under .idea, and keeps .iml files in its own XML schema.
        Path file = base.resolve(".idea").resolve("project-model.xml");
        if (!Files.isRegularFile(file)) return;
        Properties p = read(file);
        ModuleManager mm = ModuleManager.getInstance(project);
        for (int i = 0; i < count(p, "module"); i++) {
            Path moduleFile = path(base, p.getProperty("module." + i + ".file"));
            Properties mp = Files.isRegularFile(moduleFile) ? read(moduleFile) : new Properties();
            Module m = mm.newModule(moduleFile, p.getProperty("module." + i + ".type", mp.getProperty("type")));
            loadModule(m, mp, base);
        }
        ModelData.ProjectRoots roots = project.getService(ModelData.ProjectRoots.class);
        roots.sdkName = p.getProperty("sdk");
        RunManager rm = RunManager.getInstance(project);
        for (int i = 0; i < count(p, "run"); i++) {
            String k = "run." + i + ".";
            // Every run configuration comes back as an Application configuration with only its
            // name, main class, module and selection. The saved type is never read, and settings
            // such as program arguments and VM options, which the IDE keeps, are not stored at
            // all.
            RunnerAndConfigurationSettings s = rm.createConfiguration(p.getProperty(k + "name"),
                    ApplicationConfigurationType.getInstance().getConfigurationFactories()[0]);
            ApplicationConfiguration conf = (ApplicationConfiguration) s.getConfiguration();
            conf.setMainClassName(p.getProperty(k + "main"));
            rm.addConfiguration(s);
            for (ModelData.RunConfig c : roots.runConfigs) if (c.settings == s) c.moduleName = p.getProperty(k + "module");
            if (Boolean.parseBoolean(p.getProperty(k + "selected"))) rm.setSelectedConfiguration(s);
        }
        ModelData.changed();
    }

    /** Writes the module model and every module file. */
    public static void save(Project project) {
        Path base = base(project);
        Properties p = new Properties();
        Module[] modules = ModuleManager.getInstance(project).getModules();
        p.setProperty("module.count", String.valueOf(modules.length));
        for (int i = 0; i < modules.length; i++) {
            p.setProperty("module." + i + ".file", rel(base, modules[i].getModuleNioFile()));
            String type = modules[i].getService(ModelData.ModuleRoots.class).typeId;
            if (type != null) p.setProperty("module." + i + ".type", type);
            saveModule(modules[i]);
        }
        ModelData.ProjectRoots roots = project.getService(ModelData.ProjectRoots.class);
        if (roots.sdkName != null) p.setProperty("sdk", roots.sdkName);
        List<ModelData.RunConfig> runs = new ArrayList<>(roots.runConfigs);
        p.setProperty("run.count", String.valueOf(runs.size()));
        for (int i = 0; i < runs.size(); i++) {
            ModelData.RunConfig c = runs.get(i);
            String k = "run." + i + ".";
            put(p, k + "name", c.name);
            put(p, k + "type", c.type);
            put(p, k + "main", c.mainClassName);
            put(p, k + "module", c.moduleName);
            if (roots.selected == c) p.setProperty(k + "selected", "true");
        }
        write(base.resolve(".idea").resolve("project-model.xml"), p, "project model");
    }

    /** Writes one module file: roots, libraries, SDK, facets and module service states. */
    public static void saveModule(Module module) {
        Path base = base(module.getProject());
        Properties p = new Properties();
        p.setProperty("name", module.getName());
        ModelData.ModuleRoots r = module.getService(ModelData.ModuleRoots.class);
        synchronized (r) {
            put(p, "type", r.typeId);
            p.setProperty("content.count", String.valueOf(r.contents.size()));
            for (int i = 0; i < r.contents.size(); i++) {
                ModelData.Content c = r.contents.get(i);
                String k = "content." + i + ".";
                p.setProperty(k + "path", rel(base, Path.of(c.path)));
                p.setProperty(k + "source.count", String.valueOf(c.sources.size()));
                for (int j = 0; j < c.sources.size(); j++) {
                    ModelData.Source s = c.sources.get(j);
                    p.setProperty(k + "source." + j + ".path", rel(base, Path.of(s.path())));
                    p.setProperty(k + "source." + j + ".test", String.valueOf(s.test()));
                    put(p, k + "source." + j + ".prefix", s.packagePrefix());
                }
            }
            p.setProperty("library.count", String.valueOf(r.libraries.size()));
            for (int i = 0; i < r.libraries.size(); i++) {
                ModelData.Library l = r.libraries.get(i);
                String k = "library." + i + ".";
                put(p, k + "name", l.name);
                p.setProperty(k + "dir.count", String.valueOf(l.jarDirectories.size()));
                for (int j = 0; j < l.jarDirectories.size(); j++) {
                    p.setProperty(k + "dir." + j + ".path", rel(base, Path.of(l.jarDirectories.get(j).path())));
                    p.setProperty(k + "dir." + j + ".recursive", String.valueOf(l.jarDirectories.get(j).recursive()));
                }
                p.setProperty(k + "jar.count", String.valueOf(l.jars.size()));
                for (int j = 0; j < l.jars.size(); j++) p.setProperty(k + "jar." + j, rel(base, Path.of(l.jars.get(j))));
            }
            p.setProperty("sdk.inherit", String.valueOf(r.inheritSdk));
            put(p, "sdk.name", r.sdkName);
            p.setProperty("compiler.excludeOutput", String.valueOf(r.excludeOutput));
        }
        List<ModelData.FacetEntry> facets = module.getService(ModelData.Facets.class).facets;
        p.setProperty("facet.count", String.valueOf(facets.size()));
        for (int i = 0; i < facets.size(); i++) {
            ModelData.FacetEntry f = facets.get(i);
            put(p, "facet." + i + ".type", f.typeId());
            put(p, "facet." + i + ".name", f.name());
            if (f.facet().getConfiguration() instanceof PersistentStateComponent<?> psc && psc.getState() != null)
                writeState(psc.getState(), p, "facet." + i + ".state.");
        }
        if (module instanceof ModuleImpl impl) saveComponents(impl.host().instances(), p, "component.");
        write(module.getModuleNioFile(), p, "module " + module.getName());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void loadModule(Module module, Properties p, Path base) {
        ModelData.ModuleRoots r = module.getService(ModelData.ModuleRoots.class);
        synchronized (r) {
            r.contents.clear();
            for (int i = 0; i < count(p, "content"); i++) {
                String k = "content." + i + ".";
                ModelData.Content c = new ModelData.Content(path(base, p.getProperty(k + "path")).toString());
                for (int j = 0; j < count(p, k + "source"); j++) {
                    String sk = k + "source." + j + ".";
                    c.sources.add(new ModelData.Source(path(base, p.getProperty(sk + "path")).toString(),
                            Boolean.parseBoolean(p.getProperty(sk + "test")), p.getProperty(sk + "prefix", "")));
                }
                r.contents.add(c);
            }
            r.libraries.clear();
            for (int i = 0; i < count(p, "library"); i++) {
                String k = "library." + i + ".";
                ModelData.Library l = new ModelData.Library();
                l.name = p.getProperty(k + "name");
                for (int j = 0; j < count(p, k + "dir"); j++)
                    l.jarDirectories.add(new ModelData.JarDirectory(path(base, p.getProperty(k + "dir." + j + ".path")).toString(),
                            Boolean.parseBoolean(p.getProperty(k + "dir." + j + ".recursive"))));
                for (int j = 0; j < count(p, k + "jar"); j++) l.jars.add(path(base, p.getProperty(k + "jar." + j)).toString());
                r.libraries.add(l);
            }
            r.inheritSdk = Boolean.parseBoolean(p.getProperty("sdk.inherit", "true"));
            r.sdkName = p.getProperty("sdk.name");
            r.excludeOutput = Boolean.parseBoolean(p.getProperty("compiler.excludeOutput"));
        }
        for (int i = 0; i < count(p, "facet"); i++) {
            String id = p.getProperty("facet." + i + ".type");
            FacetType type = id == null ? null : FacetTypes.byId(id);
            if (type == null) {
                System.err.println("stand-in: facet type " + id + " is not registered; facet of " + module.getName() + " skipped");
                continue;
            }
            FacetConfiguration config = type.createDefaultConfiguration();
            if (config instanceof PersistentStateComponent psc) loadState(psc, p, "facet." + i + ".state.");
            String name = p.getProperty("facet." + i + ".name", type.getPresentableName());
            Facet facet = FacetManager.getInstance(module).createFacet(type, name, config, null);
            ModifiableFacetModel model = FacetManager.getInstance(module).createModifiableModel();
            model.addFacet(facet);
            model.commit();
        }
        if (module instanceof ModuleImpl impl) loadComponents(impl.host(), p, "component.");
    }

    // ---- persistent component state ----

    /**
     * Writes the state of each instance that is a PersistentStateComponent under {@code prefix + <name> + "."},
     * the name being its service interface from ModuleServices (else its class name); the names are listed
     * under {@code prefix + "names"}.
     */
    public static void saveComponents(Collection<Object> instances, Properties p, String prefix) {
        List<String> names = new ArrayList<>();
        for (Object o : instances) {
            if (!(o instanceof PersistentStateComponent<?> psc)) continue;
            String key = o.getClass().getName();
            // The state is keyed by service interface or class name. The IDE stores a component
            // under the name given in its @State annotation.
            for (String[] s : ModuleServices.SERVICES) if (s[1].equals(key)) key = s[0];
            Object state = psc.getState();
            if (state == null) continue;
            writeState(state, p, prefix + key + ".");
            names.add(key);
        }
        if (!names.isEmpty()) p.setProperty(prefix + "names", String.join(",", names));
    }

    /** Restores the components whose state is stored under {@code prefix}: gets each service and calls loadState. */
    public static void loadComponents(ComponentHost host, Properties p, String prefix) {
        Set<String> names = new LinkedHashSet<>();
        for (String n : p.getProperty(prefix + "names", "").split(",")) if (!n.isEmpty()) names.add(n);
        for (String k : p.stringPropertyNames()) {
            if (!k.startsWith(prefix)) continue;
            String rest = k.substring(prefix.length());
            for (String[] s : ModuleServices.SERVICES) if (rest.startsWith(s[0] + ".")) names.add(s[0]);
        }
        for (String name : names) {
            try {
                Object service = host.getService(ModuleServices.load(name));
                if (service instanceof PersistentStateComponent<?> psc) loadState(psc, p, prefix + name + ".");
            } catch (ClassNotFoundException | RuntimeException e) {
                System.err.println("stand-in: cannot restore state of " + name + ": " + e);
            }
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void loadState(PersistentStateComponent psc, Properties p, String prefix) {
        Class<?> type = stateClass(psc);
        if (type == null) return;
        ((PersistentStateComponent<Object>) psc).loadState(readState(type, p, prefix));
    }

    private static Class<?> stateClass(PersistentStateComponent<?> psc) {
        Object current = psc.getState();
        if (current != null) return current.getClass();
        for (Class<?> c = psc.getClass(); c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType pt && pt.getRawType() == PersistentStateComponent.class
                        && pt.getActualTypeArguments()[0] instanceof Class<?> arg) return arg;
            }
        }
        return null;
    }

    /** Writes the bean properties (simple types, lists of them) of a state object. */
    public static void writeState(Object state, Properties p, String prefix) {
        try {
            for (PropertyDescriptor d : beanProperties(state.getClass())) {
                Method get = d.getReadMethod();
                get.setAccessible(true);
                putValue(p, prefix + d.getName(), get.invoke(state));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot save state of " + state.getClass().getName(), e);
        }
    }

    /** Creates a state object (no-argument constructor) and sets the stored bean properties. */
    public static Object readState(Class<?> type, Properties p, String prefix) {
        try {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object state = ctor.newInstance();
            for (PropertyDescriptor d : beanProperties(type)) {
                if (!has(p, prefix + d.getName())) continue;
                Method set = d.getWriteMethod();
                set.setAccessible(true);
                set.invoke(state, getValue(p, prefix + d.getName(), d.getPropertyType(), set.getGenericParameterTypes()[0]));
            }
            return state;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot restore state " + type.getName(), e);
        }
    }

    private static List<PropertyDescriptor> beanProperties(Class<?> type) {
        List<PropertyDescriptor> out = new ArrayList<>();
        try {
            BeanInfo info = Introspector.getBeanInfo(type, Object.class);
            for (PropertyDescriptor d : info.getPropertyDescriptors()) {
                // Only getter/setter pairs of String, int, long, boolean and collection type are
                // kept. The IDE's XML serializer also handles public fields, enums, maps and
                // nested beans.
                if (d.getReadMethod() != null && d.getWriteMethod() != null && storable(d.getPropertyType())) out.add(d);
            }
        } catch (java.beans.IntrospectionException e) {
            // no bean properties
        }
        return out;
    }

    private static boolean storable(Class<?> t) {
        return t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || Collection.class.isAssignableFrom(t);
    }

    private static boolean has(Properties p, String key) {
        return p.containsKey(key) || p.containsKey(key + ".null") || p.containsKey(key + ".size");
    }

    private static void putValue(Properties p, String key, Object value) {
        if (value == null) {
            p.setProperty(key + ".null", "true");
        } else if (value instanceof Collection<?> c) {
            p.setProperty(key + ".size", String.valueOf(c.size()));
            int i = 0;
            for (Object o : c) putValue(p, key + "." + i++, o);
        } else if (storable(value.getClass())) {
            p.setProperty(key, String.valueOf(value));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object getValue(Properties p, String key, Class<?> type, Type generic) {
        if (p.containsKey(key + ".null")) return type.isPrimitive() ? convert("0", type) : null;
        if (Collection.class.isAssignableFrom(type)) {
            Collection out = Set.class.isAssignableFrom(type) ? new LinkedHashSet<>() : new ArrayList<>();
            Class<?> element = String.class;
            if (generic instanceof ParameterizedType pt && pt.getActualTypeArguments()[0] instanceof Class<?> c) element = c;
            int size = Integer.parseInt(p.getProperty(key + ".size", "0"));
            for (int i = 0; i < size; i++) out.add(getValue(p, key + "." + i, element, element));
            return out;
        }
        return convert(p.getProperty(key), type);
    }

    private static Object convert(String s, Class<?> t) {
        if (s == null) return null;
        if (t == String.class || t == Object.class) return s;
        if (t == int.class || t == Integer.class) return Integer.valueOf(s);
        if (t == long.class || t == Long.class) return Long.valueOf(s);
        if (t == boolean.class || t == Boolean.class) return Boolean.valueOf(s);
        return s;
    }

    // ---- files ----

    private static int count(Properties p, String prefix) {
        return Integer.parseInt(p.getProperty(prefix + ".count", "0"));
    }

    private static void put(Properties p, String key, String value) {
        if (value != null) p.setProperty(key, value);
    }

    /**
     * Paths inside the project folder are written relative to $PROJECT_DIR$, including those in
     * module files. In .iml files the IDE writes them relative to $MODULE_DIR$ instead.
     */
    private static String rel(Path base, Path path) {
        Path abs = path.toAbsolutePath().normalize();
        if (!abs.startsWith(base)) return abs.toString();
        String r = base.relativize(abs).toString().replace('\\', '/');
        return r.isEmpty() ? PROJECT_DIR : PROJECT_DIR + "/" + r;
    }

    private static Path path(Path base, String stored) {
        if (stored.equals(PROJECT_DIR)) return base;
        if (stored.startsWith(PROJECT_DIR + "/")) return base.resolve(stored.substring(PROJECT_DIR.length() + 1)).normalize();
        return Path.of(stored);
    }

    private static Properties read(Path file) {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            p.loadFromXML(in);
        } catch (IOException e) {
            System.err.println("stand-in: cannot read " + file + ": " + e);
        }
        return p;
    }

    private static void write(Path file, Properties p, String comment) {
        Properties sorted = new Properties() {
            @Override
            public Set<Map.Entry<Object, Object>> entrySet() {
                Set<Map.Entry<Object, Object>> entries = new java.util.TreeSet<>(Comparator.comparing(e -> e.getKey().toString()));
                entries.addAll(super.entrySet());
                return entries;
            }
        };
        sorted.putAll(p);
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                sorted.storeToXML(out, "stand-in IDE: " + comment, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Vfs.sync(file);
    }
}
