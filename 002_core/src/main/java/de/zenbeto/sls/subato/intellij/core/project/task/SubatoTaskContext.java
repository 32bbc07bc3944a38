package de.zenbeto.sls.subato.intellij.core.project.task;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import de.zenbeto.sls.subato.intellij.core.common.util.JavaFile;
import de.zenbeto.sls.subato.intellij.core.common.util.JavaHelper;
import de.zenbeto.sls.subato.intellij.core.editor.SubatoFileType;
import de.zenbeto.sls.subato.intellij.core.project.task.state.SubatoTaskState;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Binds one module to its task state. All template, include and test paths in the state are
 * resolved relative to the module's src directory.
 */
public class SubatoTaskContext {

    private Module module;
    private SubatoTaskState state;

    public SubatoTaskContext(Module module, SubatoTaskState state) {
        this.module = module;
        this.state = state;
    }

    public Module getModule() {
        return module;
    }

    public SubatoTaskState getState() {
        return state;
    }

    /**
     * Returns the name of the run configuration for this task. (Task-Name + Test-File-Name)
     * @return name
     */
    public String runConfigurationName() {
        JavaFile testMain = resolveTestMainFile();
        // For a task named "Sort", this gives "Sort.TestMain". resolveTestMainFile never returns
        // null, so no check is needed here.
        return "%s.%s".formatted(state.getTaskInstance().task().name(), testMain.simpleName());
    }

    /**
     * Resolves the template java file to work on
     * @return JavaFile
     */
    public JavaFile resolveTemplateFile() {
        return new JavaFile(
            resolveSourceFile(Path.of(state.getTemplateFilePath())),
            JavaHelper.getSimpleName(state.getTemplateFilePath()),
            JavaHelper.getPackage(state.getTemplateFilePath()),
            SubatoFileType.Template
        );
    }

    /**
     * Returns JavaFile instance of all java files in task
     * @param file VirtualFile of any java file in task
     * @return JavaFile
     */
    public JavaFile resolveFile(VirtualFile file) {
        VirtualFileSystem fs = file.getFileSystem();
        // This is null for files outside the local file system, and such files never match a task
        // file.
        Path path = fs.getNioPath(file);
        if (path == null) {
            return null;
        }

        // The template comes first, so if two entries share a path, findFirst returns the template
        // one.
        List<JavaFile> files = new ArrayList<>();
        files.add(resolveTemplateFile());
        files.addAll(resolveIncludeFiles());
        files.addAll(resolveTestFiles());
        files.add(resolveTestMainFile());

        return files.stream()
            .filter(f -> f.file().toPath().equals(path))
            .findFirst()
            .orElse(null);
    }

    /**
     * Returns JavaFile instance of  virtual TestMain.java file
     * @return JavaFile
     */
    public JavaFile resolveTestMainFile() {
        String pckg = JavaHelper.getPackage(state.getTemplateFilePath());
        String simpleName = "TestMain";
        // TestMain sits in the template's package. Package "a.b" gives "a/b/TestMain.java" under
        // src.
        Path relativePath = Path.of(pckg.replace(".", "/")).resolve(simpleName + ".java");
        return new JavaFile(
            resolveSourceFile(relativePath),
            simpleName,
            pckg,
            SubatoFileType.TestMain
        );
    }

    /**
     * Resolves all helper files required for the template file
     * @return list of JavaFile instances
     */
    public List<JavaFile> resolveIncludeFiles() {
        return state.getIncludeFilePaths()
            .stream()
            .map(f -> new JavaFile(
                resolveSourceFile(Path.of(f)),
                JavaHelper.getSimpleName(f),
                JavaHelper.getPackage(f),
                SubatoFileType.Include
            ))
            .collect(Collectors.toList());
    }

    /**
     * Resolves all test files for task
     * @return list of JavaFile instances
     */
    public List<JavaFile> resolveTestFiles() {
        return state.getTestFilePaths()
            .stream()
            .map(f -> new JavaFile(
                resolveSourceFile(Path.of(f)),
                JavaHelper.getSimpleName(f),
                JavaHelper.getPackage(f),
                SubatoFileType.Test
            ))
            .collect(Collectors.toList());
    }

    /**
     * Resolves the content root directory of module
     * @return File representing content root
     */
    public File resolveContentRoot() {
        VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
        // Only the first content root counts. Callers that resolve src or lib from it need the
        // module to have at least one content root.
        return contentRoots.length > 0 ? contentRoots[0].toNioPath().toFile() : null;
    }

    /**
     * Returns root directory of IML file
     * @return File
     */
    public File resolveImlRoot() {
        return module.getModuleNioFile().getParent().toFile();
    }

    /**
     * Resolves source directory of content root
     * @return File
     */
    public File resolveSourceDirectory() {
        return resolveContentRoot().toPath().resolve("src").toFile();
    }

    /**
     * Resolves directory holding libs
     * @return File
     */
    public File resolveLibDirectory() {
        return resolveContentRoot().toPath().resolve("lib").toFile();
    }

    /**
     * Resolves source file
     * @param path to file relative to source directory
     * @return File
     */
    private File resolveSourceFile(Path path) {
        // Path.resolve returns the given path unchanged when it is absolute. Only relative paths
        // end up under src.
        return resolveSourceDirectory().toPath().resolve(path).toFile();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SubatoTaskContext that = (SubatoTaskContext) o;
        // Equality and hash use only the module. Two contexts for the same module are equal even
        // if their states differ.
        return Objects.equals(module, that.module);
    }

    @Override
    public int hashCode() {
        return Objects.hash(module);
    }
}
