/*
 * Marks the directory holding the root module's module file with the Subato logo icon and passes
 * every other node on.
 */
package de.zenbeto.sls.subato.intellij.core.project.view.decorator;

import com.intellij.openapi.vfs.VirtualFile;

import de.zenbeto.sls.subato.intellij.core.icons.MyIcons;

class RootDecorator implements Decorator {

  @Override
  public boolean decorate(DecoratorContext decoratorContext) {
    // Without a module file there is no root directory to match, so the decorator declines.
    final VirtualFile rootModuleDir = decoratorContext.subatoProject().getRootModule().getModuleFile() != null ?
      decoratorContext.subatoProject().getRootModule().getModuleFile().getParent() : null;

    if(rootModuleDir != null && decoratorContext.file() != null && rootModuleDir.equals(decoratorContext.file())) {
      decoratorContext.presentationData().setIcon(MyIcons.SubatoLogo500);
      return true;
    }

    return false;
  }
}
