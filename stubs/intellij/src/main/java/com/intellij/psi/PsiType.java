// Stand-in for the IntelliJ Platform's PsiType: a Java type, compared by its (simple-named) text.
package com.intellij.psi;

public abstract class PsiType {
    private final String text;

    protected PsiType(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((PsiType) o).text.equals(text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
