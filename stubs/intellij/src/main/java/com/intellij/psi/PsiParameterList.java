// Stand-in for the IntelliJ Platform's PsiParameterList: the ( ... ) parameter list of a method.
package com.intellij.psi;

public interface PsiParameterList extends PsiElement {
    PsiParameter[] getParameters();

    int getParametersCount();
}
