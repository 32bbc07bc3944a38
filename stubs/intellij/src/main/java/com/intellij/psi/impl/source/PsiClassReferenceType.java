// Stand-in for the IntelliJ Platform's PsiClassReferenceType: a class type as written in source (compared by simple name and type arguments; raw type drops the arguments).
package com.intellij.psi.impl.source;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;

import java.util.function.Supplier;

public class PsiClassReferenceType extends PsiClassType {
    private final String rawName;
    private final Supplier<PsiClass> resolver;

    PsiClassReferenceType(String text, String rawName, Supplier<PsiClass> resolver) {
        super(text);
        this.rawName = rawName;
        this.resolver = resolver;
    }

    public PsiClassType rawType() {
        return new PsiClassReferenceType(rawName, rawName, resolver);
    }

    public PsiClass resolve() {
        return resolver.get();
    }
}
