// Stand-in for the IntelliJ Platform's PsiFile: the parsed form of a file.
package com.intellij.psi;

public interface PsiFile extends PsiElement {
}
