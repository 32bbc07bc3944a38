// Stand-in for the IntelliJ Platform's PsiEllipsisType: the type of a varargs parameter (T...).
package com.intellij.psi;

public class PsiEllipsisType extends PsiArrayType {
    PsiEllipsisType(PsiType componentType) {
        super(componentType, componentType + "...");
    }

    public PsiType toArrayType() {
        return new PsiArrayType(getComponentType());
    }
}
