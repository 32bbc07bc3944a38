// Stand-in for the IntelliJ Platform's PsiClass: a class, interface, enum or record declaration.
package com.intellij.psi;

public interface PsiClass extends PsiElement {
    PsiMethod[] findMethodsByName(String name, boolean checkBases);

    PsiField[] getFields();
}
