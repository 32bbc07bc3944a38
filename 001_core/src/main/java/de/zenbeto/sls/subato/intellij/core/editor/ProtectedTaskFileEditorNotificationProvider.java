/*
 * Shows a warning bar above protected task files that were opened as read-only viewers.
 * collectNotificationData returns null for files that are not protected, so no panel factory is
 * created for them. For protected files it returns a function that is applied to each editor. That
 * function builds a panel only for a TextEditorImpl that is still in viewer mode.
 */
package de.zenbeto.sls.subato.intellij.core.editor;

import com.intellij.codeInsight.hint.HintUtil;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.impl.text.TextEditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.EditorNotificationProvider;
import com.intellij.ui.EditorNotifications;

import java.util.function.Function;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProtectedTaskFileEditorNotificationProvider implements EditorNotificationProvider {


  @Override
  public @Nullable Function<? super @NotNull FileEditor, ? extends @Nullable JComponent> collectNotificationData(@NotNull Project project, @NotNull VirtualFile file) {
    if (!ProtectedTaskFileUtil.isProtected(project, file)) {
      return null;
    }

    return fileEditor -> {
      // Because the check is on isViewer, the bar is no longer produced once the editor has been
      // unlocked.
      if (fileEditor instanceof TextEditorImpl textEditor && textEditor.getEditor().isViewer()) {
        EditorNotificationPanel panel = new EditorNotificationPanel(HintUtil.INFORMATION_COLOR_KEY, EditorNotificationPanel.Status.Warning);
        panel.setText("Die Bearbeitung dieser Datei ist gesperrt, da sie in Subato hinterlegt wurde.");
        // Explains that the file supports the task and that evaluation always uses the stored
        // original, so local edits have no effect there.
        panel.createActionLabel("Warum?", () -> {
          Messages.showInfoMessage(
                  "Für manche Aufgaben sind Dateien hinterlegt, die für die Lösung der eigentlichen Aufgabe benötigt werden. " +
                  "Du solltest diese Dateien nie ändern, da bei der automatischen Auswertung deiner Lösung immer die Originalversion der Datei in " +
                  "Subato verwendet wird.",
                  "Sperrung der Bearbeitung von bestimmten Dateien");
        });
        panel.createActionLabel("Trotzdem ändern", () -> {
          textEditor.getEditor().setViewer(false);
          // Recomputing the notifications makes the function run again; it now returns null, which
          // removes the bar from the unlocked editor.
          EditorNotifications.getInstance(project).updateNotifications(file);
        });
        return panel;
      }
      return null;
    };
  }

}
