package de.zenbeto.sls.subato.intellij.core.project.view.decorator;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.vfs.VirtualFile;

import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

/**
 * Context for the decorators, for easier usage and comparison.
 */
record DecoratorContext(SubatoProject subatoProject, SubatoTaskContext taskContext, VirtualFile file,
                        PresentationData presentationData) {

}
