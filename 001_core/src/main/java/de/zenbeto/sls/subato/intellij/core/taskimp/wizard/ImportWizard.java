/*
 * Sets up the task-import wizard. create makes one ImportRequest and passes that same object to
 * UrlStep and to ConfigStep, so the exercise and task chosen in the URL step are what the config
 * step shows and what getRequest returns. The help button is hidden, and getHelpID returns null.
 */
package de.zenbeto.sls.subato.intellij.core.taskimp.wizard;

import com.intellij.ide.wizard.AbstractWizardEx;
import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.taskimp.ImportRequest;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ImportWizard extends AbstractWizardEx {

  private ImportRequest request;

  public ImportWizard(@Nullable Project project,
                      ImportRequest request,
                      List<AbstractWizardStepEx> steps) {
    super("Aufgaben-Import", project, steps);
    this.request = request;
    getHelpButton().setVisible(false);
  }

  public static ImportWizard create(Project project) {
    ImportRequest request = new ImportRequest();
    // List order puts UrlStep first. The steps also link to each other through the IDs "First" and
    // "Second".
    List<AbstractWizardStepEx> steps = List.of(
      new UrlStep(request),
      new ConfigStep(request)
    );
    return new ImportWizard(project, request, steps);
  }

  @Override
  protected @Nullable @NonNls String getHelpID() {
    return null;
  }

  public ImportRequest getRequest() {
    return request;
  }
}
