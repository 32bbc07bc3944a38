// Stand-in for com.intellij.ide.wizard.UIWizardUtil: module creation for wizard steps, plus the stand-in's step walking.
package com.intellij.ide.wizard;

import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleTypeId;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.dsl.builder.Panel;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import standin.Reflect;

public final class UIWizardUtil {
    private UIWizardUtil() {
    }

    /**
     * Creates the project's module with the builder: its module file is the builder's module file
     * path (default: base path/project name.iml), its type the
     * builder's (default: general), its content root the project folder, its SDK the project's.
     */
    public static Module setupProjectFromBuilder(NewProjectWizardStep step, Project project, ModuleBuilder builder) {
        // Unlike the platform, which commits the builder and so runs the builder's own module
        // hooks, this reads the builder's fields and creates the module directly; the step
        // argument goes unused.
        Path base = Path.of(project.getBasePath());
        String filePath = Reflect.get(builder, "moduleFilePath");
        Path moduleFile = filePath == null ? base.resolve(project.getName() + ".iml") : Path.of(filePath);
        String typeId = Reflect.get(builder, "moduleTypeId");
        Path file = moduleFile;
        String type = typeId == null ? ModuleTypeId.GENERAL_MODULE : typeId;
        return ApplicationManager.getApplication().runWriteAction((Computable<Module>) () -> {
            Module module = ModuleManager.getInstance(project).newModule(file, type);
            VirtualFile root = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(base.toFile());
            if (root != null) {
                ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
                model.addContentEntry(root);
                model.inheritSdk();
                model.commit();
            }
            return module;
        });
    }

    // ---- stand-in wiring, reached by standin.NewProjectWizardRunner ----

    static GeneratorNewProjectWizard generator(ModuleBuilder builder) {
        return builder instanceof GeneratorNewProjectWizardBuilderAdapter a ? a.wizard() : null;
    }

    static List<NewProjectWizardStep> steps(NewProjectWizardStep step) {
        return step instanceof NewProjectWizardChainStep<?> chain ? chain.steps() : List.of(step);
    }

    static void setupUI(NewProjectWizardStep step, Panel panel) {
        for (NewProjectWizardStep s : steps(step)) if (s instanceof AbstractNewProjectWizardStep a) a.setupUI(panel);
    }

    static void setupProject(NewProjectWizardStep step, Project project) {
        for (NewProjectWizardStep s : steps(step)) if (s instanceof AbstractNewProjectWizardStep a) a.setupProject(project);
    }

    static NewProjectWizardBaseStep baseStep(NewProjectWizardStep step) {
        for (NewProjectWizardStep s : steps(step)) if (s instanceof NewProjectWizardBaseStep b) return b;
        return null;
    }
}
