/*
 * Shows a task module's directory with the task icon and, in place of the directory name, the task
 * name from its facet state.
 */
package de.zenbeto.sls.subato.intellij.core.project.view.decorator;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import de.zenbeto.sls.subato.intellij.core.icons.MyIcons;

class TaskDecorator implements Decorator {

  @Override
  public boolean decorate(DecoratorContext decoratorContext) {
    if(decoratorContext.taskContext() == null) {
      return false;
    }

    final LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
    // The parent of the module file is the module directory, and files inside it share the task
    // context without matching.
    final VirtualFile moduleDir = localFileSystem.findFileByIoFile(
      decoratorContext.taskContext().getModule().getModuleNioFile().getParent().toFile()
    );
    // file is not null here, because the caller looks up a task only for nodes that have a file.
    if (decoratorContext.file().equals(moduleDir)) {
      decoratorContext.presentationData().setIcon(MyIcons.Task);
      decoratorContext.presentationData().clearText();
      decoratorContext.presentationData().setPresentableText(decoratorContext.taskContext().getState().getTaskName());
      return true;
    }

    return false;
  }
}
