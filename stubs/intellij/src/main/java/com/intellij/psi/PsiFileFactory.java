// Stand-in for the IntelliJ Platform's PsiFileFactory: parses text as a file of the given name.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;

import standin.JavaPsi;

public class PsiFileFactory {
    private final Project project;

    PsiFileFactory(Project project) {
        this.project = project;
    }

    public static PsiFileFactory getInstance(Project project) {
        return project.getService(PsiFileFactory.class);
    }

    /** The kind of file is taken from the file name's extension (.html, .java, else plain). */
    public PsiFile createFileFromText(String name, Language language, CharSequence text) {
        return JavaPsi.parseFile(project, name, null, text.toString());
    }
}
