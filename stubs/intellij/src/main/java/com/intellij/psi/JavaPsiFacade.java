// Stand-in for the IntelliJ Platform's JavaPsiFacade: finds Java classes (within a file scope) and makes types.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

import standin.JavaPsi;
import standin.Reflect;

public class JavaPsiFacade {
    JavaPsiFacade(Project project) {
    }

    public static JavaPsiFacade getInstance(Project project) {
        return project.getService(JavaPsiFacade.class);
    }

    /** The class of that qualified name declared in the scope's file, or null. */
    public PsiClass findClass(String qualifiedName, GlobalSearchScope scope) {
        Object file = scope == null ? null : Reflect.get(scope, "file");
        return file instanceof PsiFile f ? JavaPsi.findClass(f, qualifiedName) : null;
    }

    public PsiElementFactory getElementFactory() {
        return (text, context) -> JavaPsi.type(text, context);
    }
}
