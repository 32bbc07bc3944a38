// Stand-in for the IntelliJ Platform's PsiArrayType: an array type.
package com.intellij.psi;

public class PsiArrayType extends PsiType {
    private final PsiType componentType;

    public PsiArrayType(PsiType componentType) {
        this(componentType, componentType + "[]");
    }

    PsiArrayType(PsiType componentType, String text) {
        super(text);
        this.componentType = componentType;
    }

    public PsiType getComponentType() {
        return componentType;
    }
}
