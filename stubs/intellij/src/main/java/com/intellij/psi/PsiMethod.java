// Stand-in for the IntelliJ Platform's PsiMethod: a method or constructor declaration.
package com.intellij.psi;

public interface PsiMethod extends PsiElement {
    PsiParameterList getParameterList();
}
