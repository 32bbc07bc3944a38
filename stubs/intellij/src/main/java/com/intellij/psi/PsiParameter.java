// Stand-in for the IntelliJ Platform's PsiParameter: a method parameter.
package com.intellij.psi;

public interface PsiParameter extends PsiElement {
    PsiType getType();
}
