// Stand-in for the IntelliJ Platform's PsiField: a field declaration.
package com.intellij.psi;

public interface PsiField extends PsiElement {
    String getName();
}
