// Stand-in for com.intellij.ide.projectView.ProjectViewNodeDecorator: adjusts how a project view node is shown.
package com.intellij.ide.projectView;

public interface ProjectViewNodeDecorator {
    void decorate(ProjectViewNode<?> node, PresentationData data);
}
