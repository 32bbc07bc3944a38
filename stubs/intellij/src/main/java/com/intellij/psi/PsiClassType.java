// Stand-in for the IntelliJ Platform's PsiClassType: a type naming a class.
package com.intellij.psi;

public abstract class PsiClassType extends PsiType {
    protected PsiClassType(String text) {
        super(text);
    }
}
