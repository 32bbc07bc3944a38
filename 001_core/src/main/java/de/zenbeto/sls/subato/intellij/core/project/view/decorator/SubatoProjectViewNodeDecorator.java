/*
 * Sets project view icons and labels for nodes of a compatible Subato project by trying a fixed
 * chain of decorators on each node. It resolves the node's file and, through that file's module,
 * the task context. It bundles both with the presentation data and stops at the first decorator
 * that claims the node.
 */
package de.zenbeto.sls.subato.intellij.core.project.view.decorator;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ProjectViewNodeDecorator;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

import java.util.List;

/**
 * Implementation to decorate for example the project view subato tasks.
 * See {@link Decorator} for more information.
 */
public class SubatoProjectViewNodeDecorator implements ProjectViewNodeDecorator {
  /**
   * Order is priority: root is tried before exercise, and exercise before task, since only the
   * first match applies.
   */
  private List<Decorator> decorators = List.of(
    new RootDecorator(),
    new ExerciseDecorator(),
    new TaskDecorator()
  );

  @Override
  public void decorate(ProjectViewNode<?> projectViewNode, PresentationData presentationData) {
    final SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    final SubatoProject subatoProject = subatoProjectService.getSubatoProject(projectViewNode.getProject());

    // only decorate the project view if the current workspace is a valid subato project
    if(subatoProject == null || !subatoProject.isCompatible()) {
      return;
    }

    final VirtualFile virtualFile = projectViewNode.getVirtualFile();
    // Task stays null for nodes without a file or outside any module, so TaskDecorator then
    // declines.
    SubatoTaskContext task = null;
    if(virtualFile != null) {
      final Module module = ModuleUtilCore.findModuleForFile(projectViewNode.getVirtualFile(), projectViewNode.getProject());
      if(module != null) task = subatoProject.getTask(module);
    }

    DecoratorContext context = new DecoratorContext(subatoProject, task, virtualFile, presentationData);

    for (Decorator decorator: decorators) {
      // Breaking here keeps later decorators from overwriting an icon that is already set.
      if (decorator.decorate(context)) break;
    }
  }
}
