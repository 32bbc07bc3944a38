/*
 * Decides, for each open text editor, whether a file of a Subato task gets a banner and whether
 * the editor is locked to viewer mode. The returned function finds the task context for the file's
 * module, resolves the file within it and picks a panel. Unknown files and given files (Include or
 * Test) make the editor read-only, while templates with guarded blocks only get an info banner.
 * Each panel's override link sets the per-editor ProtectionState flag and asks EditorNotifications
 * to rerun this function, which then sees the flag and shows no banner.
 */
package de.zenbeto.sls.subato.intellij.core.editor;

import com.intellij.codeInsight.hint.HintUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ex.DocumentEx;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.impl.text.TextEditorImpl;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.EditorNotificationProvider;
import com.intellij.ui.EditorNotifications;

import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.common.util.JavaFile;
import de.zenbeto.sls.subato.intellij.core.editor.template.ProtectedRegionManager;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.task.SubatoTaskContext;

import java.util.function.Function;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProtectedTextEditorNotificationProvider implements EditorNotificationProvider {


  @Override
  public @Nullable Function<? super @NotNull FileEditor, ? extends @Nullable JComponent> collectNotificationData(@NotNull Project project,
                                                                                                                 @NotNull VirtualFile file) {
    // The platform calls this function for each editor showing the file; returning null means no
    // banner.
    return fileEditor -> {
      if (fileEditor instanceof TextEditorImpl textEditor) {
        // The protection flag lives in the editor's user data, so ignoring protection applies to
        // this editor instance only; the state is created on the first pass.
        ProtectionState retrievedState = textEditor.getUserData(ProtectionState.PROTECTION_STATE_KEY);

        if (retrievedState == null) {
          retrievedState = new ProtectionState();
          textEditor.putUserData(ProtectionState.PROTECTION_STATE_KEY, retrievedState);
        }

        if (!retrievedState.isProtectionIgnored()) {
          // identify if file is part of a Subato task
          SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
          SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);

          // The early returns here and below leave the editor's viewer state as it was.
          if (subatoProject == null || !subatoProject.isCompatible()) {
            return null;
          }

          Module module = ModuleUtilCore.findModuleForFile(file, project);
          SubatoTaskContext taskContext = module != null ? subatoProject.getTask(module) : null;

          if (taskContext == null) {
            return null;
          }

          JavaFile javaFile = taskContext.resolveFile(file);

          // A null result means the task does not know this file; the editor is locked and the
          // warning offers an override.
          if (javaFile == null) {
            textEditor.getEditor().setViewer(true);
            return unknownFileNotification(project, file, textEditor);
          }

          // TestMain files, and Template files that miss the conditions below, fall through to the
          // writable reset at the end.
          if (javaFile.fileType() == SubatoFileType.Include ||
              javaFile.fileType() == SubatoFileType.Test) {
            textEditor.getEditor().setViewer(true);
            return fileGivenNotification(project, file, textEditor);
          } else {
            ConfigService configService = ConfigService.getInstance();
            // The template banner needs both the config switch and at least one guarded block in
            // the loaded document; with no guarded blocks there is nothing protected to report.
            if (javaFile.fileType() == SubatoFileType.Template &&
                configService.getConfig().protectedRegionsEnabled()) {
              Document document = FileDocumentManager.getInstance().getDocument(file);
              if (document instanceof DocumentEx doc && !doc.getGuardedBlocks().isEmpty()) {
                // This return skips the writable reset below, so the editor's viewer flag stays as
                // it was previously set.
                return templateFileNotification(project, file, textEditor, taskContext);
              }
            }
          }
        }

        // Reached when protection is ignored or the file needs no lock, so a viewer mode set on an
        // earlier pass is cleared.
        textEditor.getEditor().setViewer(false); // undo for protection ignored
      }

      return null;
    };
  }

  /**
   * Warning for Include and Test files; its link explains that grading always uses the versions
   * stored in Subato.
   */
  private EditorNotificationPanel fileGivenNotification(Project project, VirtualFile file, TextEditorImpl textEditor) {
    var panel = new EditorNotificationPanel(HintUtil.INFORMATION_COLOR_KEY, EditorNotificationPanel.Status.Warning);
    panel.setText("Die Bearbeitung dieser Datei ist gesperrt, da sie in Subato hinterlegt wurde.");
    panel.createActionLabel("Warum?", () -> {
      Messages.showInfoMessage(
          "Für manche Aufgaben sind Dateien hinterlegt, die in deiner Lösung verwendet werden müssen. " +
              "Du solltest diese Dateien nie ändern, da bei der automatischen Auswertung deiner Lösung immer die Dateien " +
              "verwendet werden, die in Subato hinterlegt sind.",
          "Warum?"
      );
    });
    panel.createActionLabel("Trotzdem ändern", () -> ignoreProtection(project, file, textEditor));
    return panel;
  }

  /**
   * Warning for files the task does not resolve; its link explains that only the given file is
   * uploaded on submission.
   */
  private EditorNotificationPanel unknownFileNotification(Project project, VirtualFile file, TextEditorImpl textEditor) {
    var panel = new EditorNotificationPanel(HintUtil.INFORMATION_COLOR_KEY, EditorNotificationPanel.Status.Warning);
    panel.setText("Die Bearbeitung dieser Datei ist gesperrt, da sie nicht zur Aufgabe gehört.");
    panel.createActionLabel("Warum?", () -> {
      Messages.showInfoMessage(
          "Du musst deine Lösung in die vorgegebene Datei schreiben, " +
              "da bei der Abgabe nur diese Datei hochgeladen wird. Benenne die vorgegebene Datei daher nicht um, " +
              "verschiebe sie nicht und schreibe deine Lösung auch nicht in andere Dateien. " +
              "Den Originalzustand kannst du wiederherstellen, indem du die Aufgabe neu importierst oder über das Menü zurücksetzt.",
          "Warum?"
      );
    });
    panel.createActionLabel("Trotzdem ändern", () -> ignoreProtection(project, file, textEditor));
    return panel;
  }

  /**
   * Shared override for both locking banners: set the flag, then unlock, then refresh, so the
   * rerun finds the flag and drops the banner.
   */
  private void ignoreProtection(Project project, VirtualFile file, TextEditorImpl textEditor) {
    ProtectionState retrievedState = textEditor.getUserData(ProtectionState.PROTECTION_STATE_KEY);
    // The state is present because collectNotificationData stored it before any banner carrying
    // this action could be shown.
    retrievedState.setProtectionIgnored(true);
    textEditor.getEditor().setViewer(false);
    EditorNotifications.getInstance(project).updateNotifications(file);
  }

  /**
   * Info-level banner for templates with guarded blocks; it does not change the editor's viewer
   * mode.
   */
  private EditorNotificationPanel templateFileNotification(Project project, VirtualFile file, TextEditorImpl textEditor,
                                                          SubatoTaskContext taskContext) {
    var panel = new EditorNotificationPanel(HintUtil.INFORMATION_COLOR_KEY, EditorNotificationPanel.Status.Info);
    panel.setText("Diese Datei enthält schreibgeschützte Bereiche.");
    panel.createActionLabel("Warum?", () -> {
      Messages.showInfoMessage(
          "Manche Elemente im Code sind von Subato fest vorgegeben und dürfen nicht verändert werden. " +
              "Dazu zählen Klassennamen, Methodennamen, Methodenparameter und so weiter. " +
              "Änderungen können bei der Abgabe der Lösung zu kryptischen Fehlermeldungen führen, weshalb " +
              "dieser Schutz nur in Ausnahmefällen aufgehoben werden sollte.",
          "Warum?"
      );
    });
    // The flag is set before the region manager is called and before the refresh, so the rerun
    // returns no banner for this editor.
    panel.createActionLabel("Schutz aufheben", () -> {
      // ignore protection
      ProtectionState retrievedState = textEditor.getUserData(ProtectionState.PROTECTION_STATE_KEY);
      retrievedState.setProtectionIgnored(true);
      ProtectedRegionManager protectedRegionManager = ProtectedRegionManager.getInstance(project);
      protectedRegionManager.applyProtectedRegions(file, taskContext);
      EditorNotifications.getInstance(project).updateNotifications(file);
    });
    return panel;
  }
}
