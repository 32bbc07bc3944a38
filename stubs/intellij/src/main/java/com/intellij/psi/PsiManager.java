// Stand-in for the IntelliJ Platform's PsiManager: parses files (Java by standin.JavaPsi, HTML by HtmlFileImpl, anything else as a plain file element).
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import standin.JavaPsi;
import standin.Vfs;

public class PsiManager {
    private final Project project;

    PsiManager(Project project) {
        this.project = project;
    }

    public static PsiManager getInstance(Project project) {
        return project.getService(PsiManager.class);
    }

    /** The parsed file, from its document's text when it has one; null for directories. */
    public PsiFile findFile(VirtualFile file) {
        if (file == null || file.isDirectory()) return null;
        Document d = FileDocumentManager.getInstance().getDocument(file);
        String text = d != null ? d.getText() : Vfs.readText(file);
        return JavaPsi.parseFile(project, file.getName(), file, text);
    }
}
