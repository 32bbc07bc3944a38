/*
 * Shows the submitted solutions of the active task as a paged list beside an evaluation view. Task
 * changes arrive over the message bus, reset the page cursor and rebuild the split pane. The
 * pane's scroll listener and list selection then pull further pages and single solutions from the
 * solution service on background tasks. Results return to the UI thread through invokeLater, where
 * a list identity check drops answers meant for a replaced list. New submissions for the shown
 * task are added to the list without a reload.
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
import de.zenbeto.sls.subato.intellij.core.project.task.SubatoTaskContext;

import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NotNull;

public class SubatoSolutionPanel extends SimpleToolWindowPanel implements Disposable {

    @NotNull
    private final Project project;
    /**
     * Holds the splitter built by createComponent and stays null until a task is first set.
     */
    private JComponent mainPane;
    private SolutionList list;
    /**
     * A single container is reused in every rebuilt splitter, which is why update clears its
     * evaluation state on each task change.
     */
    private EvalResultContainer evalResultContainer = new EvalResultContainer();
    private SubatoTaskContext currentTaskContext;
    /**
     * Holds the last page received for the current task. A null value means the next load requests
     * the first page.
     */
    private Page<Solution> currentPage;
    private MessageBusConnection messageBusConnection;

    public SubatoSolutionPanel(@NotNull Project project) {
        super(true, true);
        this.project = project;
        var activeTaskManager = project.getService(ActiveTaskManager.class);
        this.currentTaskContext = activeTaskManager.getCurrentTaskContext();

        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(SubmitListener.SUBMISSION_TOPIC, new MySubmitListener());
        messageBusConnection.subscribe(ActiveTaskListener.TOPIC, new MyActiveTaskListener());

        withEmptyText("Keine Aufgabe ausgew\u00e4hlt.");
        update();
    }

    /**
     * With no task, the pane is hidden and the constructor's empty text shows. With a task, a
     * fresh splitter and list replace the old ones, the evaluation view is cleared and the first
     * page is requested.
     */
    private synchronized void update() {
        if (this.currentTaskContext == null) {
            if (this.mainPane != null) {
                this.mainPane.setVisible(false);
            }
        } else {
            this.mainPane = this.createComponent();
            setContent(this.mainPane);
            this.evalResultContainer.setEvalState(null);
            loadSolutions();
        }
    }

    private JComponent createComponent() {
        final var splitter = new OnePixelSplitter(false, 0.25f);

        list = new SolutionList();
        list.addListSelectionListener(new MyListSelectionListener());
        JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(list);
        // Scrolling calls loadSolutions, whose guards stop it from sending a second request while
        // one runs or after the last page.
        scrollPane.getVerticalScrollBar().addAdjustmentListener(new InfiniteScrollListener(this::loadSolutions));
        splitter.setFirstComponent(scrollPane);
        splitter.setSecondComponent(evalResultContainer);
        return splitter;
    }

    private void updateSolutionList(Collection<Solution> solutions) {
        this.list.addSolutions(solutions);
        this.mainPane.setVisible(true);
        // The ready state ends the loading phase, so the in-flight guard in loadSolutions lets the
        // next page through.
        this.list.updateState(new ReadyState());
    }

    @Override
    public void dispose() {
        messageBusConnection.disconnect();
    }

    /**
     * There are three guards, checked in order: a request already running for this list, no task,
     * and a previous page that reports no next one. For example, once a page of 40 arrives with
     * hasNext false, further scrolling sends nothing.
     */
    private synchronized void loadSolutions() {
        if (this.list.getState() instanceof LoadingState) {
            return;
        }

        if (this.currentTaskContext == null) {
            return;
        }

        if (this.currentPage != null && !this.currentPage.hasNext()) {
            return;
        }

        list.updateState(new LoadingState());
        // A task change replaces the list, or hides it when no task is left. Results for a list
        // that is no longer shown are dropped, so they cannot touch the new task's list or page.
        var requestList = list;
        // Ids are read on the calling thread, so the background task asks for the task that was
        // current when the load started.
        var taskState = currentTaskContext.getState();
        var exerciseId = taskState.getTaskInstance().exercise().id();
        var taskId = taskState.getTaskInstance().task().id();

        ProgressManager.getInstance().run(new Task.Backgroundable(project, "L\u00f6sungen werden geladen", false) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                try {
                    var authGuard = AuthGuard.getInstance();
                    var ctx = authGuard.refreshAuthenticationIfRequired();
                    var solutionService = SolutionService.getInstance();

                    // Requests the newest submissions first, 40 per request.
                    var options = new GetSolutionsOptions()
                            .setSort(GetSolutionsOptions.Sort.submittedAt().setDescending(true))
                            .setPageSize(40);

                    // currentPage is read here on the background thread. When it is null, the page
                    // option stays unset for the first request.
                    if (currentPage != null) {
                        options.setPage(currentPage.nextPage());
                    }

                    var solutionPage = solutionService.getSolutions(exerciseId, taskId, options, ctx);
                    // Written on the UI thread and read by later loadSolutions calls to choose the
                    // next page.
                    ApplicationManager.getApplication().invokeLater(() -> {
                        if (requestList != list || currentTaskContext == null) return;
                        currentPage = solutionPage;
                        updateSolutionList(solutionPage.content());
                    });
                } catch (Exception e) {
                    ApplicationManager.getApplication().invokeLater(() -> {
                        // handleError runs before the staleness check, so a failure from a dropped
                        // request still passes through it. Only the current list, and the
                        // evaluation view beside it, show the error state.
                        String message = ErrorAdvice.handleError(e);
                        if (requestList != list || currentTaskContext == null) return;
                        var state = new ErrorState(message);
                        list.updateState(state);
                        evalResultContainer.updateState(state);
                    });
                }
            }
        });
    }

    /**
     * Sets the evaluation view to loading and fetches the solution with a refreshed auth context.
     * Its evalState is handed to the view on the UI thread, and any failure becomes an error state
     * in the same view.
     */
    private void loadSolutionDetail(long solutionId) {
        this.evalResultContainer.updateState(new LoadingState());

        ProgressManager.getInstance().run(new Task.Backgroundable(project, "L\u00f6sung wird geladen", false) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                try {
                    var authGuard = AuthGuard.getInstance();
                    var ctx = authGuard.refreshAuthenticationIfRequired();
                    var solutionService = SolutionService.getInstance();

                    var solution = solutionService.getSolution(solutionId, ctx);
                    ApplicationManager.getApplication().invokeLater(() -> {
                        evalResultContainer.setEvalState(solution.evalState());
                        SubatoSolutionPanel.this.repaint();
                    });
                } catch (Exception e) {
                    ApplicationManager.getApplication().invokeLater(() -> {
                        String message = ErrorAdvice.handleError(e);
                        var state = new ErrorState(message);
                        evalResultContainer.updateState(state);
                    });
                }
            }
        });
    }

    /**
     * The page is reset before update runs, so loadSolutions starts at the first page of the new
     * task instead of continuing the old task's cursor.
     */
    private void updateCurrentTask(SubatoTaskContext taskContext) {
        this.currentTaskContext = taskContext;
        this.currentPage = null;
        this.update();
    }

    private final class MySubmitListener implements SubmitListener {

        @Override
        public void afterSubmit(Solution solution, SubatoTaskContext taskContext) {
            // A submission of the shown task is added directly; one for a task left meanwhile is not.
            if (taskContext.equals(SubatoSolutionPanel.this.currentTaskContext)) {
                SubatoSolutionPanel.this.list.addSolution(solution);
            }
        }
    }

    private final class MyListSelectionListener implements ListSelectionListener {
        /**
         * Stores the id of the last solution whose detail was requested. Each list gets its own
         * listener, so this starts fresh after every task change.
         */
        private long lastSolutionId;

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Skips events fired while the selection is still being adjusted, and also a cleared
            // selection.
            if (e.getValueIsAdjusting()) {
                return;
            }

            var selection = SubatoSolutionPanel.this.list.getSelectedValue();
            if (selection == null) {
                return;
            }

            var solutionId = selection.id();
            // Selecting the same solution again does not fetch it a second time.
            if (this.lastSolutionId == solutionId) {
                return;
            }
            this.lastSolutionId = solutionId;

            SubatoSolutionPanel.this.loadSolutionDetail(solutionId);
        }
    }

    private final class MyActiveTaskListener implements ActiveTaskListener {

        @Override
        public void taskChanged(SubatoTaskContext taskContext) {
            SubatoSolutionPanel.this.updateCurrentTask(taskContext);
        }
    }
}
