/*
 * First wizard step: the user pastes a task URL, and commit turns it into an exercise and a task
 * instance stored on the shared ImportRequest. The field's document listener reports every edit,
 * so the wizard checks isComplete again and Next is enabled only while the text is not blank. On
 * commit, the URL is split on "/" to get the two IDs, authentication is refreshed if needed, and
 * the exercise is loaded together with its task instances. Each failure becomes a
 * CommitStepException whose message is a German text for the user.
 */
package de.zenbeto.sls.subato.intellij.core.taskimp.wizard;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import de.zenbeto.sls.subato.intellij.core.api.dto.Exercise;
import de.zenbeto.sls.subato.intellij.core.api.dto.TaskInstance;
import de.zenbeto.sls.subato.intellij.core.api.exceptions.ExerciseNotFoundException;
import de.zenbeto.sls.subato.intellij.core.api.exceptions.TaskInstanceNotFoundException;
import de.zenbeto.sls.subato.intellij.core.api.exceptions.TaskNotSupportedException;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.guard.AuthGuard;
import de.zenbeto.sls.subato.intellij.core.api.service.ExerciseService;
import de.zenbeto.sls.subato.intellij.core.api.service.GetExerciseOptions;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.common.util.LongUtil;
import de.zenbeto.sls.subato.intellij.core.taskimp.ImportRequest;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class UrlStep extends AbstractWizardStepEx {

  private ImportRequest request;
  private JTextField urlField;
  private JPanel topLevelPanel;

  public UrlStep(ImportRequest request) {
    super(null);
    this.request = request;
    this.topLevelPanel = new JPanel(new GridBagLayout());

    topLevelPanel.setBorder(new JBEmptyBorder(UIUtil.getRegularPanelInsets()));
    JBLabel label = new JBLabel("URL zur Aufgabe:");

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = JBUI.insetsRight(10);
    topLevelPanel.add(label, gridBagConstraints);

    urlField = new JBTextField(20);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    topLevelPanel.add(urlField, gridBagConstraints);

    // Insert, remove and attribute changes all call fireStateChanged, so the wizard's listeners
    // re-read isComplete after every keystroke.
    urlField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void changedUpdate(DocumentEvent e) {
        fireChange();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        fireChange();
      }

      @Override
      public void insertUpdate(DocumentEvent e) {
        fireChange();
      }

      public void fireChange() {
        fireStateChanged();
      }
    });
  }

  @Override
  public JComponent getComponent() {
    return topLevelPanel;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return urlField;
  }

  @Override
  public @NotNull Object getStepId() {
    return "First";
  }

  @Override
  public @Nullable Object getNextStepId() {
    return "Second";
  }

  @Override
  public @Nullable Object getPreviousStepId() {
    return null;
  }

  @Override
  public boolean isComplete() {
    // Whitespace-only input counts as empty, matching the trim that commit does.
    return !urlField.getText().trim().isEmpty();
  }

  @Override
  public void commit(CommitType commitType) throws CommitStepException {
    try {
      String url = urlField.getText().trim();
      if (url.isEmpty()) {
        throw new CommitStepException("URL ist leer");
      }
      // Worked example: ".../exercise/12/task/34" gives taskId 34 from the last segment and
      // exerciseId 12 from the third-from-last. The segment in between is not checked.
      // String.split drops trailing empty strings, so a trailing "/" still leaves 34 as the last
      // segment.
      String[] splits = url.split("/");
      if (splits.length < 3) {
        throw new CommitStepException("URL ungültig");
      }
      Long taskId = LongUtil.tryParseLong(splits[splits.length - 1]);
      Long exerciseId = LongUtil.tryParseLong(splits[splits.length - 3]);
      // A null from either parse means that segment is not a number, so the URL is rejected before
      // any request is made.
      if (taskId == null || exerciseId == null) {
        throw new CommitStepException("URL ungültig");
      }

      AuthGuard authGuard = AuthGuard.getInstance();
      // The returned context is passed to the service call, so authentication is refreshed before
      // the exercise is fetched.
      AuthContext ctx = authGuard.refreshAuthenticationIfRequired();

      Exercise exercise = ExerciseService.getInstance().getExercise(
        exerciseId, new GetExerciseOptions().includeTaskInstances(true), ctx
      );
      TaskInstance taskInstance = exercise.getTaskInstanceForTask(taskId);

      // The request is only updated after both lookups succeed. A failed commit therefore leaves
      // the previous values in place.
      this.request.setExercise(exercise).setTaskInstance(taskInstance);

    } catch (TaskNotSupportedException ex) {
      throw new CommitStepException("Aufgabe wird nicht unterstützt");
    } catch (TaskInstanceNotFoundException ex) {
      throw new CommitStepException("Aufgabe existiert nicht");
    } catch (ExerciseNotFoundException ex) {
      throw new CommitStepException("Übung existiert nicht");
    } catch (CommitStepException ex) {
      throw ex;
    } catch (Exception ex) {
      // Any other error is passed to ErrorAdvice, and the message it returns is shown as the step
      // error.
      String msg = ErrorAdvice.handleError(ex);
      throw new CommitStepException(msg);
    }
  }

}
