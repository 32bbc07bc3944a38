/*
 * Panel that lets a signed-in user browse tasks by term and import a selection. On construction it
 * loads the term list in a background task. Once terms arrive, the combo box, task tree and import
 * button are laid out; until then the panel's empty text shows loading, error or no-terms status.
 * Choosing a term builds a course, exercise and task tree off the UI thread and installs it only
 * if that term is still selected. Tree selection drives the button's label and enabled state, and
 * pressing it sends one import request per selected task.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.taskimp;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.SimpleToolWindowPanel;
import com.intellij.ui.ScrollPaneFactory;

import de.zenbeto.sls.subato.intellij.core.api.dto.Course;
import de.zenbeto.sls.subato.intellij.core.api.dto.Exercise;
import de.zenbeto.sls.subato.intellij.core.api.dto.TaskInstance;
import de.zenbeto.sls.subato.intellij.core.api.dto.Term;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.guard.AuthGuard;
import de.zenbeto.sls.subato.intellij.core.api.service.CourseService;
import de.zenbeto.sls.subato.intellij.core.api.service.ExerciseService;
import de.zenbeto.sls.subato.intellij.core.api.service.GetExercisesOptions;
import de.zenbeto.sls.subato.intellij.core.api.service.TermService;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.common.ui.ComponentState;
import de.zenbeto.sls.subato.intellij.core.common.ui.ErrorState;
import de.zenbeto.sls.subato.intellij.core.common.ui.LoadingState;
import de.zenbeto.sls.subato.intellij.core.common.ui.ReadyState;
import de.zenbeto.sls.subato.intellij.core.taskimp.ImportRequest;
import de.zenbeto.sls.subato.intellij.core.taskimp.ImportTaskManager;
import de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.term.TermComboBox;
import de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.tree.SubatoTaskTree;
import de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.tree.nodes.CourseNode;
import de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.tree.nodes.ExerciseNode;
import de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.tree.nodes.TaskInstanceNode;
import de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.tree.nodes.TermNode;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Panel in tool window that contains the task import components.
 */
public class SubatoTaskImportPanel extends SimpleToolWindowPanel {

  @NotNull
  private final Project project;

  @NotNull
  private final TermComboBox termComboBox;

  @NotNull
  private final JButton importButton;

  @NotNull
  private final SubatoTaskTree subatoTaskTree;

  /**
   * Decides the empty text shown until content exists. It starts as ready and is replaced only
   * through updateState, which refreshes the text each time.
   */
  private ComponentState state = new ReadyState();

  /**
   * Create task import panel.
   *
   * @param project gen project
   */
  public SubatoTaskImportPanel(@NotNull Project project) {
    super(true, true);
    this.project = project;

    termComboBox = new TermComboBox();
    // Each term picked in the combo box starts a fresh tree load for that term.
    termComboBox.addListener(this::loadTerm);

    // Starts disabled with a zero count; treeSelectionChanged keeps the label and enabled state in
    // step with the selection.
    importButton = new JButton("Importiere 0 Aufgaben");
    importButton.setEnabled(false);
    importButton.addActionListener(new ImportButtonActionListener());

    subatoTaskTree = new SubatoTaskTree(project);
    subatoTaskTree.addListener(this::treeSelectionChanged);

    update();
  }

  private void update() {
    removeAll();
    loadTerms();
  }

  private void updateState(ComponentState state) {
    this.state = state;
    updateStatus();
  }

  private void updateStatus() {
    if (state instanceof LoadingState) {
      withEmptyText("Semester werden geladen.");
    } else if (state instanceof ErrorState) {
      ErrorState errorState = (ErrorState) state;
      withEmptyText(errorState.getMessage());
    } else {
      withEmptyText("Keine Semester vorhanden.");
    }
  }

  private void loadTerms() {
    updateState(new LoadingState());
    ProgressManager.getInstance()
        .run(new Task.Backgroundable(project, "Semester werden geladen",
            false) {
          @Override
          public void run(@NotNull ProgressIndicator progressIndicator) {
            try {
              AuthGuard authGuard = AuthGuard.getInstance();
              // The service calls below use whatever context the guard returns after any refresh
              // it requires.
              AuthContext ctx = authGuard.refreshAuthenticationIfRequired();

              TermService termService = TermService.getInstance();
              List<Term> terms = termService.get(ctx);

              // Swing changes go back to the UI thread, and the laid-out content is set only when
              // at least one term exists.
              ApplicationManager.getApplication().invokeLater(() -> {
                updateState(new ReadyState());
                if (!terms.isEmpty()) {
                  termComboBox.setTerms(terms);
                  setContent(createComponent());
                }
              });
            } catch (Exception e) {
              ApplicationManager.getApplication().invokeLater(() -> {
                // Any failure in this task ends here, including one from the guard. ErrorAdvice
                // turns it into the text shown as the panel's empty text.
                String message = ErrorAdvice.handleError(e);
                updateState(new ErrorState(message));
              });
            }
          }
        });
  }

  private void treeSelectionChanged() {
    List<TaskInstanceNode> selectedTasks = subatoTaskTree.getSelectedTasks();
    // For example, three selected tasks enable the button and put 3 in its label; none disables
    // it.
    importButton.setEnabled(selectedTasks.size() > 0);
    String text = "Importiere %d Aufgaben".formatted(selectedTasks.size());
    importButton.setText(text);
  }

  private void loadTerm(Term term) {
    // The old tree is cleared right away so tasks of the previously chosen term cannot be selected
    // while the new one loads.
    subatoTaskTree.updateState(new LoadingState());
    subatoTaskTree.setRoot(null);

    ProgressManager.getInstance()
        .run(new Task.Backgroundable(project, "Semester wird geladen",
            false) {

          @Override
          public void run(@NotNull ProgressIndicator progressIndicator) {
            try {
              AuthGuard authGuard = AuthGuard.getInstance();
              AuthContext ctx = authGuard.refreshAuthenticationIfRequired();

              // This makes one course request for the term, then one exercise request per course,
              // all run one after another inside this background task.
              List<Course> courses = CourseService.getInstance().getCourses(term, ctx);
              List<CourseNode> courseNodes = courses.stream().map(course -> {
                ExerciseService exerciseService = ExerciseService.getInstance();
                // Task instances are requested along with the exercises, since the leaf nodes
                // below are built from them.
                GetExercisesOptions getExercisesOptions = new GetExercisesOptions()
                    .includeTaskInstances(true)
                    .onlySupported(true)
                    .removeEmpty(true);
                List<Exercise> exercises = exerciseService
                    .getExercises(course, getExercisesOptions, ctx);

                List<ExerciseNode> exerciseNodes = exercises.stream().map(exercise -> {
                  List<TaskInstanceNode> taskInstancesNodes = exercise.getTaskInstances()
                      .stream().map(taskInstance -> new TaskInstanceNode(project, taskInstance))
                      .toList();
                  return new ExerciseNode(project, exercise, taskInstancesNodes);
                }).filter(node -> !node.getChildren().isEmpty()).toList();
                return new CourseNode(project, course, exerciseNodes);
              }).filter(node -> !node.getChildren().isEmpty()).toList();

              // The whole node tree is built off the EDT; only the finished root is installed on
              // it, and only while its term is still the selected one.
              ApplicationManager.getApplication().invokeLater(() -> {
                // This is a reference comparison. If the user picked another term meanwhile, this
                // stale result is discarded and the newer load installs its own tree.
                if (termComboBox.getItem() != term) return;
                TermNode termNode = new TermNode(project, term, courseNodes);
                subatoTaskTree.setRoot(termNode);
              });
            } catch (Exception error) {
              ApplicationManager.getApplication().invokeLater(() -> {
                // The error goes to ErrorAdvice even when stale; only the tree update is skipped
                // if another term is now selected.
                String message = ErrorAdvice.handleError(error);
                if (termComboBox.getItem() != term) return;
                subatoTaskTree.setRoot(null);
                subatoTaskTree.updateState(new ErrorState(message));
              });
            }
          }
        });
  }


  /**
   * Places the term combo on top, the scrollable task tree in the middle and the import button at
   * the bottom, each padded by an empty border.
   */
  private JComponent createComponent() {
    JPanel buttonPanel = new JPanel(new BorderLayout());
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
    buttonPanel.add(importButton, BorderLayout.CENTER);

    JPanel termPanel = new JPanel(new BorderLayout());
    termPanel.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 15));
    termPanel.add(termComboBox, BorderLayout.CENTER);

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(termPanel, BorderLayout.NORTH);
    panel.add(ScrollPaneFactory.createScrollPane(subatoTaskTree), BorderLayout.CENTER);
    panel.add(buttonPanel, BorderLayout.SOUTH);

    return panel;
  }

  /**
   * Turns the current tree selection into a single import batch.
   */
  final class ImportButtonActionListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
      List<TaskInstanceNode> selectedTasks = subatoTaskTree.getSelectedTasks();
      importTasks(selectedTasks);
      // Selection is cleared only after the requests have been handed to the import manager.
      subatoTaskTree.clearSelection();
    }

    private void importTasks(List<TaskInstanceNode> taskNodes) {
      var importRequests = new ArrayList<ImportRequest>();
      // Each selected task node yields one request carrying its task instance and that instance's
      // exercise. All requests go to the manager in a single call.
      for (TaskInstanceNode taskNode : taskNodes) {
        TaskInstance taskInstance = taskNode.getValue();
        ImportRequest importRequest = new ImportRequest()
            .setExercise(taskInstance.getExercise())
            .setTaskInstance(taskInstance);
        importRequests.add(importRequest);
      }

      ImportTaskManager importTaskManager = ImportTaskManager.getInstance();
      importTaskManager.importTask(project, importRequests);
    }
  }

}
