// Stand-in for the IntelliJ Platform's PsiTypeParameter: a type parameter (seen as a class).
package com.intellij.psi;

public interface PsiTypeParameter extends PsiClass {
}
