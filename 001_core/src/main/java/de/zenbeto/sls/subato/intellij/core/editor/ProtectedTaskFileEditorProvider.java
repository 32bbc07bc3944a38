/*
 * Opens protected task files in a read-only viewer in place of the normal text editor. accept uses
 * the same protection check as the notification provider. createEditor wraps a viewer built over
 * the file's document in a TextEditorImpl, which is the editor type the notification provider
 * recognises and can unlock with setViewer(false).
 */
package de.zenbeto.sls.subato.intellij.core.editor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.impl.EditorFactoryImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.impl.text.TextEditorImpl;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class ProtectedTaskFileEditorProvider extends TextEditorProvider {

  @Override
  public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
    return ProtectedTaskFileUtil.isProtected(project, file);
  }

  @Override
  public FileEditor createEditor(Project project, VirtualFile file) {
    Document document = FileDocumentManager.getInstance().getDocument(file);
    // Protected files are opened in a read-only viewer
    EditorFactoryImpl factory = (EditorFactoryImpl) EditorFactory.getInstance();
    EditorImpl editor = (EditorImpl) factory.createViewer(document, project);
    return new TextEditorImpl(project, file, this, editor);
  }

  @Override
  public FileEditorPolicy getPolicy() {
    // HIDE_OTHER_EDITORS stops other providers' editors from appearing as extra tabs, which would
    // otherwise bypass the read-only viewer.
    return FileEditorPolicy.HIDE_OTHER_EDITORS;
  }

}
