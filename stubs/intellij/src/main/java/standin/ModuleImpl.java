// Stand-in for the IntelliJ Platform's module implementation: a named module of a project with its module file and its own service container (module services from standin.ModuleServices, and the stand-in's per-module managers).
package standin;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

public final class ModuleImpl implements Module {
    private final Project project;
    private final Path moduleFile;
    private final String name;
    private final ComponentHost host;
    private volatile boolean disposed;

    public ModuleImpl(Project project, Path moduleFile) {
        this.project = project;
        this.moduleFile = moduleFile.toAbsolutePath().normalize();
        this.name = moduleName(this.moduleFile);
        this.host = new ComponentHost(this);
        for (String[] s : ModuleServices.SERVICES) host.declare(s[0], s[1]);
    }

    /** Module name from a module file: the file name without ".iml". */
    public static String moduleName(Path moduleFile) {
        String n = moduleFile.getFileName().toString();
        return n.endsWith(".iml") ? n.substring(0, n.length() - 4) : n;
    }

    public ComponentHost host() {
        return host;
    }

    /** Marks the module disposed and disposes its services that are Disposable. */
    public void dispose() {
        disposed = true;
        for (Object o : host.instances()) {
            if (o instanceof Disposable d) {
                try {
                    d.dispose();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public <T> T getService(Class<T> type) {
        return host.getService(type);
    }

    @Override
    public VirtualFile getModuleFile() {
        return Vfs.find(moduleFile);
    }

    @Override
    public Path getModuleNioFile() {
        return moduleFile;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public String toString() {
        return "Module: '" + name + "'";
    }
}
