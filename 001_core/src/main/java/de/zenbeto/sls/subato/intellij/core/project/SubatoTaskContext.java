/*
 * Binds a task module to its facet state and resolves the task's files on disk. Paths stored in
 * the state are relative to src under the module's first content root, and each resolved file is
 * paired with its simple name and package taken from JavaHelper. The run configuration name is
 * derived from the task name and TestMain. Two contexts are equal when they share the module,
 * whatever their state.
 */
package de.zenbeto.sls.subato.intellij.core.project;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;

import de.zenbeto.sls.subato.intellij.core.common.util.JavaFile;
import de.zenbeto.sls.subato.intellij.core.common.util.JavaHelper;
import de.zenbeto.sls.subato.intellij.core.project.facet.SubatoTaskFacetState;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class SubatoTaskContext {
    private Module module;

    private SubatoTaskFacetState state;

    public SubatoTaskContext(Module module, SubatoTaskFacetState state) {
        this.module = module;
        this.state = state;
    }

    public Module getModule() {
        return module;
    }

    public SubatoTaskFacetState getState() {
        return state;
    }

    /**
     * Always of the form task name dot TestMain; for a task named sort this gives sort.TestMain.
     */
    public String runConfigurationName() {
        var testMain = resolveTestMainFile();
        return "%s.%s".formatted(state.getTaskName(), testMain.simpleName());
    }

    public JavaFile resolveTemplateFile() {
        return new JavaFile(
                resolveSourceFile(Path.of(state.getTemplateFilePath())),
                JavaHelper.getSimpleName(state.getTemplateFilePath()),
                JavaHelper.getPackage(state.getTemplateFilePath())
        );
    }

    /**
     * TestMain is expected in the template's package. Example: package de.x resolves to
     * src/de/x/TestMain.java in the first content root.
     */
    public JavaFile resolveTestMainFile() {
        var pckg = JavaHelper.getPackage(state.getTemplateFilePath());
        var simpleName = "TestMain";
        Path relativePath = Path.of(pckg.replace(".", "/")).resolve(simpleName + ".java");
        return new JavaFile(
                resolveSourceFile(relativePath),
                simpleName,
                pckg
        );
    }

    public List<JavaFile> resolveIncludeFiles() {
        return state.getIncludeFilePaths().stream()
                .map(f ->
                        new JavaFile(
                                resolveSourceFile(Path.of(f)),
                                JavaHelper.getSimpleName(f),
                                JavaHelper.getPackage(f)
                        ))
                .collect(Collectors.toList());
    }

    public List<JavaFile> resolveTestFiles() {
        return state.getTestFilePaths().stream()
                .map(f ->
                        new JavaFile(
                                resolveSourceFile(Path.of(f)),
                                JavaHelper.getSimpleName(f),
                                JavaHelper.getPackage(f)
                        ))
                .collect(Collectors.toList());
    }

    /**
     * Null when the module has no content root; the src and lib resolvers below call toPath on
     * this result, so they need at least one content root.
     */
    public File resolveContentRoot() {
        var contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
        return contentRoots.length > 0 ? contentRoots[0].toNioPath().toFile() : null;
    }

    /**
     * Folder of the .iml file, which need not be the content root.
     */
    public File resolveImlRoot() {
        return module.getModuleNioFile().getParent().toFile();
    }

    public File resolveSourceDirectory() {
        return resolveContentRoot().toPath().resolve("src").toFile();
    }

    public File resolveLibDirectory() {
        return resolveContentRoot().toPath().resolve("lib").toFile();
    }

    /**
     * Resolved against src with Path.resolve, so an absolute stored path would be used as is.
     */
    private File resolveSourceFile(Path path) {
        return resolveSourceDirectory().toPath().resolve(path).toFile();
    }

    /**
     * Only the module is compared, so contexts built at different times for the same module are
     * equal even if their states differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SubatoTaskContext that = (SubatoTaskContext) o;
        return Objects.equals(module, that.module);
    }

    @Override
    public int hashCode() {
        return Objects.hash(module);
    }
}
