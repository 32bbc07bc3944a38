/*
 * Imports tasks as IDE modules in three phases. The calling thread filters requests, asking before
 * overwriting a module with the same name. A background task then fetches each task's file list
 * and bundle with a fresh auth context. A later call on the UI thread creates and configures one
 * module per request, logs an import event when consent exists, saves the project, opens the
 * template files and sends a completion notification. Module names, iml paths and content roots
 * are all derived from the exercise and task ids.
 */
package de.zenbeto.sls.subato.intellij.core.taskimp;

import com.intellij.ide.projectView.ProjectView;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.module.JavaModuleType;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import de.zenbeto.sls.subato.intellij.core.api.dto.Exercise;
import de.zenbeto.sls.subato.intellij.core.api.dto.FileRef;
import de.zenbeto.sls.subato.intellij.core.api.dto.FileType;
import de.zenbeto.sls.subato.intellij.core.api.dto.Language;
import de.zenbeto.sls.subato.intellij.core.api.dto.Term;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.guard.AuthGuard;
import de.zenbeto.sls.subato.intellij.core.api.service.BundleService;
import de.zenbeto.sls.subato.intellij.core.api.service.TaskInstanceService;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.fides.event.EventStorage;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileImportEvent;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskNotificationService;
import de.zenbeto.sls.subato.intellij.core.project.configurer.ModuleConfigurer;
import de.zenbeto.sls.subato.intellij.core.project.configurer.ModuleConfigurerRegistry;
import de.zenbeto.sls.subato.intellij.core.project.facet.SubatoTaskFacetState;
import de.zenbeto.sls.subato.intellij.core.toolwin.ToolWindowConstants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;

@Service
public final class ImportTaskManager {

    /**
     * Carries everything fetched over the network for one request, so the UI thread phase builds
     * modules without further remote calls.
     */
    private record TaskImportData(
            Project project, ImportRequest request,
            List<FileRef> files, byte[] bundle
    ) { }

    public static ImportTaskManager getInstance() {
        return ApplicationManager.getApplication().getService(ImportTaskManager.class);
    }

    /**
     * Requests that the user declines to overwrite are dropped; the rest are imported together in
     * one background task.
     */
    public void importTask(Project project, List<ImportRequest> requests) {
        ArrayList<ImportRequest> finalRequests = new ArrayList<>();
        for (ImportRequest request : requests) {
            // Runs on the calling thread, because shouldImport may show a confirmation dialog.
            if (!shouldImport(project, request)) continue;
            finalRequests.add(request);
        }

        // With every request declined or none given, no background task is started.
        if (finalRequests.isEmpty())
            return;

        // The false argument makes the progress task non-cancellable.
        ProgressManager.getInstance().run(new Task.Backgroundable(project, "Aufgaben werden importiert", false) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                try {
                    ArrayList<TaskImportData> taskImportData = new ArrayList<>();
                    for (ImportRequest request : finalRequests) {
                        // Authentication is checked and refreshed before each request's fetches,
                        // so a long batch does not continue with an expired context.
                        AuthGuard authGuard = AuthGuard.getInstance();
                        AuthContext ctx = authGuard.refreshAuthenticationIfRequired();
                        Long taskId = request.getTaskInstance().getTask().id();
                        Long exerciseId = request.getTaskInstance().getExercise().getId();

                        TaskInstanceService taskInstanceService = TaskInstanceService.getInstance();
                        List<FileRef> files = taskInstanceService.getFiles(exerciseId, taskId, ctx);
                        BundleService bundleService = BundleService.getInstance();
                        byte[] bundle = bundleService.getBundle(exerciseId, taskId, ctx);
                        taskImportData.add(new TaskImportData(project, request, files, bundle));
                    }

                    // Module creation, write actions and editor calls are moved to the UI thread
                    // with invokeLater. This lambda runs outside the surrounding try block.
                    ApplicationManager.getApplication().invokeLater(() -> {
                        ArrayList<SubatoTaskContext> taskContexts = new ArrayList<>();
                        for (TaskImportData importData : taskImportData) {
                            SubatoTaskContext taskContext = createSubatoTaskModule(importData);
                            ModuleConfigurerRegistry configurerRegistry = ModuleConfigurerRegistry.getInstance();
                            // The configurer is chosen by the language id stored in the facet
                            // state and also receives the raw bundle bytes.
                            ModuleConfigurer configurer = configurerRegistry.findBy(taskContext.getState().getLanguageId());
                            configurer.configure(taskContext, importData.bundle());
                            taskContexts.add(taskContext);
                            logFileImport(taskContext);
                        }
                        // Saved once, after all modules are created and configured, before the
                        // editors open.
                        project.save();
                        openTasks(taskContexts);

                        SubatoTaskNotificationService notificationService = SubatoTaskNotificationService.getInstance();
                        notificationService.notifyConfigurationFinished(taskContexts);
                    });
                } catch (Exception e) {
                    // Any exception while fetching aborts the whole batch before invokeLater is
                    // queued, so no module from this batch is created. The error is reported on
                    // the UI thread.
                    ApplicationManager.getApplication().invokeLater(() ->
                        ErrorAdvice.handleError(e)
                    );
                }
            }
        });
    }

    /**
     * Records a file import event only if consent exists, tagged with the project's session id and
     * the exercise and task ids from the facet state, and stored under the consenting login name.
     */
    private void logFileImport(SubatoTaskContext taskContext) {
        ConsentCache consentCache = ConsentCache.getInstance();
        if (consentCache.hasConsent()) {
            SessionManager sessionManager = taskContext.getModule().getProject().getService(SessionManager.class);
            EventFactory eventFactory = EventFactory.getInstance();

            FileImportEvent fileImportEvent = eventFactory.create(FileImportEvent.class, sessionManager.getId());
            fileImportEvent.setExerciseId(taskContext.getState().getExerciseId());
            fileImportEvent.setTaskId(taskContext.getState().getTaskId());
            EventStorage eventStorage = EventStorage.getInstance();
            eventStorage.appendEvent(fileImportEvent, consentCache.getLoginName());
        }
    }

    /**
     * Opens each task's template file in an editor with focus. Contexts whose template file is not
     * found in the local file system are skipped.
     */
    private void openTasks(List<SubatoTaskContext> taskContexts) {
        for (int i = 0; i < taskContexts.size(); i++) {
            SubatoTaskContext taskContext = taskContexts.get(i);
            File templateFile = taskContext.resolveTemplateFile().file();
            VirtualFile virtualFile = LocalFileSystem.getInstance()
                    .findFileByIoFile(templateFile);
            if (virtualFile != null) {
                FileEditorManager fileEditorManager = FileEditorManager
                        .getInstance(taskContext.getModule().getProject());
                fileEditorManager.openTextEditor(
                        new OpenFileDescriptor(taskContext.getModule().getProject(), virtualFile),
                        true
                );
                // Only the last context selects its file in the project view and shows the task
                // tool window. If that file is missing, neither happens.
                if (i == taskContexts.size() - 1) {
                    ProjectView projectView = ProjectView.getInstance(taskContext.getModule().getProject());
                    projectView.select(virtualFile, virtualFile, true);
                    ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(taskContext.getModule().getProject());
                    ToolWindow taskToolWindow = toolWindowManager.getToolWindow(ToolWindowConstants.TASK_TOOL_WINDOW_ID);
                    if (taskToolWindow != null) {
                        taskToolWindow.show(null);
                    }
                }
            }
        }
    }

    private boolean shouldImport(Project project, ImportRequest request) {
        // Short-circuits, so the overwrite dialog appears only for a request whose module name
        // already exists; a new task is imported without asking.
        return !isAlreadyImported(project, request) || confirmOverrideTask(project, request);
    }

    private boolean isAlreadyImported(Project project, ImportRequest request) {
        com.intellij.openapi.module.Module existingModule = ModuleManager.getInstance(project)
                .findModuleByName(getFullyQualifiedModuleName(request));

        return existingModule != null;
    }

    private boolean confirmOverrideTask(Project project, ImportRequest request) {
        de.zenbeto.sls.subato.intellij.core.api.dto.Task task = request.getTaskInstance().getTask();
        // Returns true only when the user presses OK on the warning dialog.
        return MessageDialogBuilder.okCancel(
                "Aufgabe bereits importiert",
                "Die Aufgabe %s ist bereits importiert.\nSoll die Aufgabe übeschrieben werden?".formatted(task.name())
        ).asWarning().ask(project);
    }

    /**
     * Builds a fresh module for one fetched task, replacing any existing module with the same
     * name, then wraps it with its facet state in a task context created by the project's
     * SubatoProject.
     */
    private SubatoTaskContext createSubatoTaskModule(TaskImportData taskImportData) {
        Long exerciseId = taskImportData.request().getExercise().getId();
        Long taskId = taskImportData.request().getTaskInstance().getTask().id();
        Language language = taskImportData.request().getTaskInstance().getTask().language();
        String languageId = language != null ? language.id() : null;
        // Uses the first TEMPLATE file path, or null when the task has none.
        String templateFilePath = taskImportData.files().stream()
                .filter(f -> f.type() == FileType.TEMPLATE)
                .map(FileRef::path)
                .findFirst()
                .orElse(null);

        // Include and test files are kept only when marked public; non-public ones are not
        // recorded in the state.
        List<String> includeFilePaths = taskImportData.files().stream()
                .filter(f -> f.type() == FileType.INCLUDE && f.pub())
                .map(FileRef::path)
                .collect(Collectors.toList());

        List<String> testFilePaths = taskImportData.files().stream()
                .filter(f -> f.type() == FileType.TEST && f.pub())
                .map(FileRef::path)
                .collect(Collectors.toList());

        String fullyQualifiedModuleName = getFullyQualifiedModuleName(taskImportData.request());
        ModuleManager moduleManager = ModuleManager.getInstance(taskImportData.project());
        LocalFileSystem localFileSystem = LocalFileSystem.getInstance();

        com.intellij.openapi.module.Module existingModule = moduleManager.findModuleByName(fullyQualifiedModuleName);
        // An existing module is disposed inside a write action, and the synchronous refresh runs
        // before the new module with the same name and iml path is created.
        if (existingModule != null && !existingModule.isDisposed()) {
            ApplicationManager.getApplication().runWriteAction(() -> {
                moduleManager.disposeModule(existingModule);
                localFileSystem.refresh(false);
            });
        }

        SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
        SubatoProject subatoProject = subatoProjectService.getSubatoProject(taskImportData.project());
        Path imlFilePath = getImlPath(taskImportData);
        Path contentRootPath = getContentRootPath(taskImportData);

        File contentRootDir = contentRootPath.toFile();
        try {
            // forceMkdir also creates missing parent directories and succeeds if the directory
            // exists; an IOException is rethrown unchecked.
            FileUtils.forceMkdir(contentRootDir);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The directory was just created on disk, so the virtual file system is refreshed first to
        // find it as a content root.
        VirtualFile contentRootVirtualFile = localFileSystem.refreshAndFindFileByIoFile(contentRootDir);
        if (contentRootVirtualFile == null) throw new RuntimeException("No content root found after file system refresh");

        // newModule and commit must run in a write action; Computable returns the new module out
        // of it.
        com.intellij.openapi.module.Module module = ApplicationManager.getApplication().runWriteAction(
                (Computable<com.intellij.openapi.module.Module>) () -> {
                    // Every task becomes a Java-type module whatever its language; the
                    // language-specific setup is left to the configurer.
                    com.intellij.openapi.module.Module m = moduleManager.newModule(imlFilePath, JavaModuleType.getModuleType().getId());
                    ModuleRootManager moduleRootManager = ModuleRootManager.getInstance(m);
                    ModifiableRootModel modifiableRootModel = moduleRootManager.getModifiableModel();
                    modifiableRootModel.addContentEntry(contentRootVirtualFile);
                    modifiableRootModel.commit();
                    return m;
                }
        );

        SubatoTaskFacetState state = new SubatoTaskFacetState(exerciseId, taskId);
        state.setTaskName(taskImportData.request().getTaskInstance().getTask().name());
        state.setTaskInstanceOrderNumber(taskImportData.request().getTaskInstance().getOrderNumber());
        state.setExerciseName(taskImportData.request().getTaskInstance().getExercise().getName());
        state.setExerciseOrderNumber(taskImportData.request().getTaskInstance().getExercise().getOrderNumber());
        state.setCourseId(taskImportData.request().getExercise().getCourse().id());
        state.setCourseName(taskImportData.request().getExercise().getCourse().name());
        // The term is optional, so term id and name stay unset when the course has none.
        Term term = taskImportData.request().getExercise().getCourse().term();
        if (term != null) {
            state.setTermId(term.id());
            state.setTermName(term.name());
        }

        state.setLanguageId(languageId);
        state.setTemplateFilePath(templateFilePath);
        state.getIncludeFilePaths().addAll(includeFilePaths);
        state.getTestFilePaths().addAll(testFilePaths);

        return subatoProject.createTask(module, state);
    }

    private String getFullyQualifiedModuleName(ImportRequest request) {
        Exercise exercise = request.getExercise();
        de.zenbeto.sls.subato.intellij.core.api.dto.Task task = request.getTaskInstance().getTask();
        // The exercise id comes from the request's exercise and the task id from its task
        // instance, for example exercise 3 and task 7 give "ex3.tk7". The same name is used to
        // detect existing modules.
        return "ex%d.tk%d".formatted(exercise.getId(), task.id());
    }

    private Path getImlPath(TaskImportData taskImportData) {
        String fqmn = getFullyQualifiedModuleName(taskImportData.request());
        // For "ex3.tk7" this gives <base>/.idea/modules/ex3.tk7/ex3.tk7.iml, so each module has
        // its own directory under .idea.
        Path taskDirPath = Path.of(taskImportData.project().getBasePath(), ".idea", "modules", fqmn);
        return taskDirPath.resolve(fqmn + ".iml");
    }

    private Path getContentRootPath(TaskImportData taskImportData) {
        String fqmn = getFullyQualifiedModuleName(taskImportData.request());
        // Path.resolve returns its argument when that argument is absolute, so with an absolute
        // base path the iml path is dropped and the result is <base>/ex3.tk7 for exercise 3 and
        // task 7.
        return getImlPath(taskImportData)
            .resolve(taskImportData.project().getBasePath())
            .resolve(fqmn);
    }
}
