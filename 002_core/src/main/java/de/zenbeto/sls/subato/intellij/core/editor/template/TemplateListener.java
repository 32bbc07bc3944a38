/*
 * Listens for a file being opened in an editor and for a file's content being reloaded, and in
 * both cases applies protected regions through ProtectedRegionManager. Each event passes the same
 * checks first. Protected regions must be enabled in the configuration, and the file must belong
 * to a module that maps to a task of a compatible project. The task must also resolve the file as
 * a template.
 */
package de.zenbeto.sls.subato.intellij.core.editor.template;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManagerListener;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.common.util.JavaFile;
import de.zenbeto.sls.subato.intellij.core.editor.SubatoFileType;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.task.SubatoTaskContext;

import org.jetbrains.annotations.NotNull;

public class TemplateListener implements FileDocumentManagerListener, FileEditorManagerListener {

    /**
     * The project this listener serves, used to find its services and the file's module.
     */
    @NotNull
    private final Project project;

    public TemplateListener(@NotNull Project project) {
        this.project = project;
    }

    @Override
    public void fileOpened(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
        ConfigService configService = ConfigService.getInstance();
        // When the feature is switched off in the configuration, opening a file applies or changes
        // nothing.
        if (!configService.getConfig().protectedRegionsEnabled()) return;

        SubatoTaskContext taskContext = getTaskContext(file);
        if (taskContext == null) return;

        JavaFile javaFile = taskContext.resolveFile(file);
        // Only the task's template files receive guarded blocks; other task files and files that
        // do not resolve are left as they are.
        if (javaFile == null || javaFile.fileType() != SubatoFileType.Template) return;

        ProtectedRegionManager protectedRegionManager = ProtectedRegionManager.getInstance(project);
        protectedRegionManager.applyProtectedRegions(file, taskContext);
    }

    @Override
    public void fileContentReloaded(@NotNull VirtualFile file, @NotNull Document document) {
        ConfigService configService = ConfigService.getInstance();
        if (!configService.getConfig().protectedRegionsEnabled()) return;

        SubatoTaskContext taskContext = getTaskContext(file);
        if (taskContext == null) return;

        JavaFile javaFile = taskContext.resolveFile(file);
        if (javaFile == null || javaFile.fileType() != SubatoFileType.Template) return;

        ProtectedRegionManager protectedRegionManager = ProtectedRegionManager.getInstance(project);
        protectedRegionManager.applyProtectedRegions(file, taskContext);
    }

    /**
     * Returns null when the project has no Subato project, when that project is not compatible, or
     * when the file has no module; otherwise it returns whatever task the project maps to that
     * module.
     */
    private SubatoTaskContext getTaskContext(VirtualFile file) {
        SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
        SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);
        if (subatoProject == null || !subatoProject.isCompatible()) {
            return null;
        }
        Module module = ModuleUtilCore.findModuleForFile(file, project);
        return module != null ? subatoProject.getTask(module) : null;
    }

}
