// Stand-in for the IntelliJ Platform's GlobalSearchScope: where to search (here: one file).
package com.intellij.psi.search;

import com.intellij.psi.PsiFile;

public abstract class GlobalSearchScope {
    private final PsiFile file;

    GlobalSearchScope(PsiFile file) {
        this.file = file;
    }

    public static GlobalSearchScope fileScope(PsiFile file) {
        return new GlobalSearchScope(file) {
        };
    }
}
