/*
 * At project startup, looks up the Subato project through SubatoProjectService and, if one exists
 * but fails SubatoProject.isCompatible, queues an error dialog telling the user to create a new
 * Subato project. Ordinary projects (null result) and compatible ones produce nothing. Any
 * exception is handed to ErrorAdvice and not rethrown, so a failing check never interrupts project
 * opening.
 */
package de.zenbeto.sls.subato.intellij.core.project;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.ProjectActivity;
import com.intellij.openapi.ui.Messages;

import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompatibilityCheckActivity implements ProjectActivity {

    /***
     * Notifies the user about incompatible Subato projects.
     */
    @Nullable
    @Override
    public Object execute(@NotNull Project project, @NotNull Continuation<? super Unit> continuation) {
        try {
            var subatoProjectService = SubatoProjectService.getInstance();
            var subatoProject = subatoProjectService.getSubatoProject(project);
            if (subatoProject != null && !subatoProject.isCompatible()) {
                // Project activities run in a background coroutine, while dialogs must be shown on
                // the event dispatch thread, so the dialog is posted there with invokeLater.
                ApplicationManager.getApplication().invokeLater(() ->
                        Messages.showErrorDialog("Dieses Subato-Projekt wurde mit einer alten Version des Plugins erstellt. " +
                                        "Es kann mit dieser Version nicht mehr verwendet werden. " +
                                        "Bitte erstelle ein neues Subato-Projekt.",
                                "Projekt veraltet"));
            }
        } catch (Exception ex) {
            ErrorAdvice.handleError(ex);
        }
        return null;
    }
}
