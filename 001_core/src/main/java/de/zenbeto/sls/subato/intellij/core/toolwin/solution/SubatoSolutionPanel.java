/*
 * Shows the solutions submitted for the active task in a tool window, with a paged list on the
 * left and the evaluation of the selected solution on the right. The panel follows the active task
 * through the project message bus: a task change resets paging and rebuilds the list, and a
 * submission for the shown task is added to the list directly. Solution pages and details are
 * fetched in background tasks after authentication is refreshed, and each result or error is
 * applied on the event dispatch thread. Scrolling asks for further pages of 40, newest first,
 * until a page reports that no next page exists.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.solution;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.SimpleToolWindowPanel;
import com.intellij.ui.OnePixelSplitter;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.util.messages.MessageBusConnection;

import de.zenbeto.sls.subato.intellij.core.api.dto.Page;
import de.zenbeto.sls.subato.intellij.core.api.dto.Solution;
import de.zenbeto.sls.subato.intellij.core.api.dto.SolutionDetail;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.guard.AuthGuard;
import de.zenbeto.sls.subato.intellij.core.api.service.GetSolutionsOptions;
import de.zenbeto.sls.subato.intellij.core.api.service.SolutionService;
import de.zenbeto.sls.subato.intellij.core.api.service.SubmitListener;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.common.ui.ErrorState;
import de.zenbeto.sls.subato.intellij.core.common.ui.LoadingState;
import de.zenbeto.sls.subato.intellij.core.common.ui.ReadyState;
import de.zenbeto.sls.subato.intellij.core.editor.ActiveTaskListener;
import de.zenbeto.sls.subato.intellij.core.editor.ActiveTaskManager;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;
import de.zenbeto.sls.subato.intellij.core.project.facet.SubatoTaskFacetState;

import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NotNull;

public class SubatoSolutionPanel extends SimpleToolWindowPanel implements Disposable {

    @NotNull
    private final Project project;
    private JComponent mainPane;
    private SolutionList list;
    /**
     * Created once and reused across task changes, because each new splitter from createComponent
     * embeds this same instance.
     */
    private EvalResultContainer evalResultContainer = new EvalResultContainer();
    /**
     * Null while no task is active, in which case update only hides the content.
     */
    private SubatoTaskContext currentTaskContext;
    /**
     * Last page received for the current list. Null means the next load requests the first page,
     * so updateCurrentTask resets it.
     */
    private Page<Solution> currentPage;
    /**
     * Holds both subscriptions until dispose disconnects them.
     */
    private MessageBusConnection messageBusConnection;

    public SubatoSolutionPanel(@NotNull Project project) {
        super(true, true);
        this.project = project;

        ActiveTaskManager activeTaskManager = project.getService(ActiveTaskManager.class);
        // Reading the current context here lets a panel opened after a task was activated show
        // that task right away.
        this.currentTaskContext = activeTaskManager.getCurrentTaskContext();

        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(SubmitListener.SUBMISSION_TOPIC, new MySubmitListener());
        messageBusConnection.subscribe(ActiveTaskListener.TOPIC, new MyActiveTaskListener());

        withEmptyText("Keine Aufgabe ausgewählt.");
        update();
    }

    /**
     * With a task, this builds a fresh split component, which replaces the list and its selection
     * listener. It then clears the evaluation view and starts loading the first page. The new list
     * is not in a loading state, so a request still running for the old list does not block this
     * one. Without a task, it only hides the existing pane.
     */
    private synchronized void update() {
        if (currentTaskContext == null) {
            if (mainPane != null) {
                mainPane.setVisible(false);
            }
        } else {
            mainPane = createComponent();
            setContent(mainPane);

            evalResultContainer.setEvalState(null);

            loadSolutions();
        }
    }

    private JComponent createComponent() {
        OnePixelSplitter splitter = new OnePixelSplitter(false, 0.25f);
        list = new SolutionList();
        list.addListSelectionListener(new MyListSelectionListener());

        JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(list);
        // The scroll listener may fire many times, and the guards in loadSolutions decide whether
        // a request is actually sent.
        scrollPane.getVerticalScrollBar().addAdjustmentListener(new InfiniteScrollListener(() -> loadSolutions()));

        splitter.setFirstComponent(scrollPane);
        splitter.setSecondComponent(evalResultContainer);

        return splitter;
    }

    /**
     * Appends rather than replaces, so pages add up as the list scrolls. The ready state reopens
     * the loading guard for the next page.
     */
    private void updateSolutionList(Collection<Solution> solutions) {
        list.addSolutions(solutions);
        mainPane.setVisible(true);
        list.updateState(new ReadyState());
    }

    @Override
    public void dispose() {
        messageBusConnection.disconnect();
    }

    /**
     * Returns early while a request is running, which stops repeated scroll events from starting
     * duplicate loads. It also returns when no task is set or the last page reported no next page.
     * With currentPage null, no page is set on the options and the first page is requested; after
     * that, currentPage.nextPage() is used.
     */
    private synchronized void loadSolutions() {
        if (list.getState() instanceof LoadingState) {
            return;
        }
        if (currentTaskContext == null) {
            return;
        }
        if (currentPage != null && !currentPage.hasNext()) {
            return;
        }

        list.updateState(new LoadingState());
        // A task change replaces the list. A result for a list that is no longer shown is dropped,
        // so it touches neither the paging nor the new task's list.
        SolutionList requestList = list;

        // The ids are read on the calling thread before the background task starts, so the request
        // is tied to the task that was shown when it began.
        SubatoTaskFacetState subatoFacetState = currentTaskContext.getState();
        Long exerciseId = subatoFacetState.getExerciseId();
        Long taskId = subatoFacetState.getTaskId();
        ProgressManager.getInstance().run(new Task.Backgroundable(project, "Lösungen werden geladen", false) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                try {
                    AuthGuard authGuard = AuthGuard.getInstance();
                    // Authentication is refreshed before each request, inside the try, so a failed
                    // refresh ends in the same error state.
                    AuthContext ctx = authGuard.refreshAuthenticationIfRequired();
                    SolutionService solutionService = SolutionService.getInstance();

                    GetSolutionsOptions options = new GetSolutionsOptions()
                            .setSort(GetSolutionsOptions.Sort.submittedAt().setDescending(true))
                            .setPageSize(40);
                    if (currentPage != null) {
                        options.setPage(currentPage.nextPage());
                    }

                    Page<Solution> solutionPage = solutionService.getSolutions(exerciseId, taskId, options, ctx);

                    // Swing components and the paging are touched only on the event dispatch
                    // thread. The page is held in a local, so the lambda shows exactly this result.
                    ApplicationManager.getApplication().invokeLater(() -> {
                        if (list != requestList) return;
                        currentPage = solutionPage;
                        updateSolutionList(solutionPage.content());
                    });
                } catch (Exception e) {
                   ApplicationManager.getApplication().invokeLater(() -> {
                       String message = ErrorAdvice.handleError(e);
                       if (list != requestList) return;
                       ErrorState state = new ErrorState(message);

                       list.updateState(state);
                       // The error is also shown in the evaluation pane, because it takes the
                       // place of the list's content.
                       evalResultContainer.updateState(state);
                   });
                }
            }
        });
    }

    /**
     * Shows loading in the evaluation pane, fetches the full solution in the background and then
     * shows its evaluation state. Errors go to the evaluation pane only.
     */
    private void loadSolutionDetail(long solutionId) {
        evalResultContainer.updateState(new LoadingState());

        ProgressManager.getInstance().run(new Task.Backgroundable(project, "Lösung wird geladen", false) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                try {
                    AuthGuard authGuard = AuthGuard.getInstance();
                    AuthContext ctx = authGuard.refreshAuthenticationIfRequired();
                    SolutionService solutionService = SolutionService.getInstance();
                    SolutionDetail solution = solutionService.getSolution(solutionId, ctx);

                    ApplicationManager.getApplication().invokeLater(() -> {
                        evalResultContainer.setEvalState(solution.evalState());
                        repaint();
                    });
                } catch (Exception e) {
                    ApplicationManager.getApplication().invokeLater(() -> {
                        String message = ErrorAdvice.handleError(e);
                        ErrorState state = new ErrorState(message);

                        evalResultContainer.updateState(state);
                    });
                }
            }
        });
    }

    private void updateCurrentTask(SubatoTaskContext taskContext) {
        currentTaskContext = taskContext;
        // Clearing the page before update makes the new task start from its first page.
        currentPage = null;

        update();
    }

    private final class MyActiveTaskListener implements ActiveTaskListener {

        @Override
        public void taskChanged(SubatoTaskContext taskContext) {
            updateCurrentTask(taskContext);
        }
    }

    private final class MySubmitListener implements SubmitListener {

        @Override
        public void afterSubmit(Solution solution, SubatoTaskContext taskContext) {
            // A submission of the shown task is added directly, without reloading any page.
            if (taskContext.equals(currentTaskContext)) {
                list.addSolution(solution);
            }
        }
    }

    private final class MyListSelectionListener implements ListSelectionListener {

        /**
         * Starts at 0 and records the id whose detail was last requested. Each list gets its own
         * listener, so this resets on every task change.
         */
        private long lastSolutionId;

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Skips intermediate events, for example while dragging a selection, so a detail is
            // loaded only for the final choice.
            if (e.getValueIsAdjusting()) {
                return;
            }

            Solution selection = list.getSelectedValue();
            if (selection == null) {
                return;
            }
            long solutionId = selection.id();

            // Selecting the solution whose detail was just requested again does not fetch it a
            // second time.
            if (lastSolutionId == solutionId) {
                return;
            }
            lastSolutionId = solutionId;

            loadSolutionDetail(solutionId);
        }
    }
}
