// Stand-in for the IntelliJ Platform's PsiElement: a node of a parsed file with its text range.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

public interface PsiElement {
    PsiElement getFirstChild();

    PsiElement getLastChild();

    Project getProject();

    TextRange getTextRange();
}
