// Stand-in wiring: the in-memory project model that the stand-in's managers (ModuleRootManager, FacetManager, RunManager, ProjectRootManager) keep, as plain public data so that ProjectModelStore and the stand-in IDE's window can read it. Holders are services of their owner (module or project).
package standin;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.facet.Facet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

public final class ModelData {
    private static final List<Runnable> LISTENERS = new CopyOnWriteArrayList<>();

    private ModelData() {
    }

    /** Called after any change of modules, roots, facets or run configurations (e.g. to refresh a tree). */
    public static void addListener(Runnable listener) {
        LISTENERS.add(listener);
    }

    public static void changed() {
        for (Runnable r : LISTENERS) r.run();
    }

    /** Module service: module type, content entries, module libraries, SDK and compiler output flag. */
    public static final class ModuleRoots {
        public String typeId;
        public final List<Content> contents = new ArrayList<>();
        public final List<Library> libraries = new ArrayList<>();
        public boolean inheritSdk = true;
        public String sdkName;
        public boolean excludeOutput;

        public ModuleRoots copy() {
            ModuleRoots c = new ModuleRoots();
            c.setFrom(this);
            return c;
        }

        public void setFrom(ModuleRoots o) {
            if (o == this) return;
            typeId = o.typeId;
            contents.clear();
            for (Content x : o.contents) contents.add(x.copy());
            libraries.clear();
            libraries.addAll(o.libraries);
            inheritSdk = o.inheritSdk;
            sdkName = o.sdkName;
            excludeOutput = o.excludeOutput;
        }
    }

    public static final class Content {
        public String path;
        public final List<Source> sources = new ArrayList<>();

        public Content(String path) {
            this.path = path;
        }

        public Content copy() {
            Content c = new Content(path);
            c.sources.addAll(sources);
            return c;
        }
    }

    public record Source(String path, boolean test, String packagePrefix) {
    }

    public static final class Library {
        public String name;
        public final List<JarDirectory> jarDirectories = new ArrayList<>();
        public final List<String> jars = new ArrayList<>();

        /** The jar files of the library: its jars plus the *.jar files in its jar directories. */
        public List<Path> jarFiles() {
            List<Path> out = new ArrayList<>();
            for (String j : jars) out.add(Path.of(j));
            for (JarDirectory d : jarDirectories) {
                Path dir = Path.of(d.path());
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> s = d.recursive() ? Files.walk(dir) : Files.list(dir)) {
                    s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(out::add);
                } catch (IOException e) {
                    // unreadable directories add nothing
                }
            }
            return out;
        }
    }

    public record JarDirectory(String path, boolean recursive) {
    }

    /** Module service: the committed facets of a module. */
    public static final class Facets {
        public final List<FacetEntry> facets = new CopyOnWriteArrayList<>();
    }

    public record FacetEntry(Facet<?> facet, String typeId, String name) {
    }

    /** Project service: project SDK name and run configurations. */
    public static final class ProjectRoots {
        public String sdkName;
        public final List<RunConfig> runConfigs = new CopyOnWriteArrayList<>();
        public RunConfig selected;
    }

    public static final class RunConfig {
        public String name;
        public String type;
        public String mainClassName;
        public String moduleName;
        public RunnerAndConfigurationSettings settings;
    }
}
