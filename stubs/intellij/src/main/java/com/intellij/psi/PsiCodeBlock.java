// Stand-in for the IntelliJ Platform's PsiCodeBlock: a { ... } block.
package com.intellij.psi;

public interface PsiCodeBlock extends PsiElement {
    PsiElement getLBrace();

    PsiElement getRBrace();
}
