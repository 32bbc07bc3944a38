// Stand-in for the IntelliJ Platform's PsiElementFactory: makes PSI from text (here: types).
package com.intellij.psi;

public interface PsiElementFactory {
    PsiType createTypeFromText(String text, PsiElement context);
}
