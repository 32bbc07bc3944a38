/*
 * Application service that turns import requests into IDE modules, one per task. Requests whose
 * module name already exists are kept only if the user confirms overwriting. A background task
 * then fetches each task's file list and bundle. On the UI thread, each task gets its module, a
 * language-specific configuration from the bundle and, with consent, an import event. Afterwards
 * the project is saved, the template files are opened and a completion notification is sent. The
 * module name ex<exerciseId>.tk<taskId> links duplicate detection, the iml path and the content
 * root.
 */
package de.zenbeto.sls.subato.intellij.core.taskimp;

import com.intellij.ide.projectView.ProjectView;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.module.JavaModuleType;
import com.intellij.openapi.module.Module;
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

import de.zenbeto.sls.subato.intellij.core.api.dto.FileRef;
import de.zenbeto.sls.subato.intellij.core.api.dto.FileType;
import de.zenbeto.sls.subato.intellij.core.api.dto.Language;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.guard.AuthGuard;
import de.zenbeto.sls.subato.intellij.core.api.service.BundleService;
import de.zenbeto.sls.subato.intellij.core.api.service.TaskInstanceService;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileImportEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.persistence.EventStore;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskNotificationService;
import de.zenbeto.sls.subato.intellij.core.project.configurer.ModuleConfigurer;
import de.zenbeto.sls.subato.intellij.core.project.configurer.ModuleConfigurerRegistry;
import de.zenbeto.sls.subato.intellij.core.project.task.SubatoTaskContext;
import de.zenbeto.sls.subato.intellij.core.project.task.state.Course;
import de.zenbeto.sls.subato.intellij.core.project.task.state.Exercise;
import de.zenbeto.sls.subato.intellij.core.project.task.state.SubatoTaskState;
import de.zenbeto.sls.subato.intellij.core.project.task.state.TaskInstance;
import de.zenbeto.sls.subato.intellij.core.project.task.state.Term;
import de.zenbeto.sls.subato.intellij.core.toolwin.ToolWindowConstants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Application-level service; getInstance returns the registered instance.
 */
@Service
public final class ImportTaskManager {

  public static ImportTaskManager getInstance() {
    return ApplicationManager.getApplication().getService(ImportTaskManager.class);
  }

  /**
   * Importiert Aufgaben. Für jede Aufgabe wird ein neues Intellij-Modul angelegt.
   * Der Vorgang wird in einem Backgroundtask ausgeführt.
   * Dabei finden Operationen statt, die man nur im Hauptthread ausführen darf.
   * Asynchron werden die entsprechenden Operationen an ApplicationManager aufgerufen.
   *
   * @param project  Das Projekt in das importiert werden soll.
   * @param requests Eine Liste von Importanforderungen.
   */
  public void importTask(Project project, List<ImportRequest> requests) {
    // Filtering happens on the calling thread, before the background task, because
    // confirmOverrideTask shows a dialog; declined duplicates are dropped.
    ArrayList<ImportRequest> finalRequests = new ArrayList<>();

    for (ImportRequest request : requests) {
      if (!shouldImport(project, request)) {
        continue;
      }

      finalRequests.add(request);
    }

    // When nothing is left, for example every request was a declined duplicate, no background task
    // is started.
    if (finalRequests.isEmpty()) {
      return;
    }

    // The false flag makes the task non-cancellable; this part only does network fetches.
    ProgressManager.getInstance().run(new Task.Backgroundable(project, "Aufgaben werden importiert", false) {
      @Override
      public void run(@NotNull ProgressIndicator progressIndicator) {
        try {
          ArrayList<TaskImportData> taskImportData = new ArrayList<>();

          for (ImportRequest request : finalRequests) {
            AuthGuard authGuard = AuthGuard.getInstance();

            // Authentication is checked again for every request, so a long list still uses a
            // current context for both fetches below.
            AuthContext ctx = authGuard.refreshAuthenticationIfRequired();

            Long taskId = request.getTaskInstance().getTask().id();
            Long exerciseId = request.getTaskInstance().getExercise().getId();

            TaskInstanceService taskInstanceService = TaskInstanceService.getInstance();
            // File references decide later which template, include and test paths go into the task
            // state.
            List<FileRef> files = taskInstanceService.getFiles(exerciseId, taskId, ctx);

            // Bundle holen
            BundleService bundleService = BundleService.getInstance();
            // The raw bundle is only passed on to the language configurer; module creation does
            // not touch it.
            byte[] bundle = bundleService.getBundle(exerciseId, taskId, ctx);

            taskImportData.add(new TaskImportData(project, request, files, bundle));
          }

          // Module creation only starts after every fetch has finished; if any fetch throws,
          // control jumps to the catch and no module is created for any request. Module and
          // file-system changes are posted to the UI thread, where write actions are allowed.
          ApplicationManager.getApplication().invokeLater(() -> {
            ArrayList<SubatoTaskContext> taskContexts = new ArrayList<>();

            for (TaskImportData importData : taskImportData) {
              SubatoTaskContext taskContext = createSubatoTaskModule(importData);

              // Konfiguriert das Modul passend zur Sprache anhand des Bundles
              ModuleConfigurerRegistry configurerRegistry = ModuleConfigurerRegistry.getInstance();
              // The configurer is chosen by the language ID stored in the new task state, which
              // may be null when the task has no language.
              ModuleConfigurer configurer = configurerRegistry.findBy(taskContext.getState().getTaskInstance().task().languageId());
              configurer.configure(taskContext, importData.bundle());

              taskContexts.add(taskContext);
              // Logged after the context is added, once per imported task.
              logFileImport(taskContext);
            }

            // Sichert die Projektänderungen
            project.save();
            openTasks(taskContexts);

            SubatoTaskNotificationService notificationService = SubatoTaskNotificationService.getInstance();
            notificationService.notifyConfigurationFinished(taskContexts);
          });
        } catch (Exception e) {
          // This catch covers only the fetch loop; the invokeLater block above runs later, outside
          // it.
          ApplicationManager.getApplication().invokeLater(() -> ErrorAdvice.handleError(e));
        }
      }
    });
  }

  /**
   * Records nothing without consent. The event carries the project's session ID plus the exercise
   * and task IDs and is stored under the consenting login name.
   */
  private void logFileImport(SubatoTaskContext taskContext) {
    ConsentCache consentCache = ConsentCache.getInstance();
    if (consentCache.hasConsent()) {
      SessionManager sessionManager = taskContext.getModule().getProject().getService(SessionManager.class);
      EventFactory eventFactory = EventFactory.getInstance();
      FileImportEvent fileImportEvent = eventFactory.create(FileImportEvent.class, sessionManager.getId());
      fileImportEvent.setExerciseId(taskContext.getState().getTaskInstance().exercise().id());
      fileImportEvent.setTaskId(taskContext.getState().getTaskInstance().task().id());
      EventStore eventStore = EventStore.getInstance();
      eventStore.appendEvent(fileImportEvent, consentCache.getContext().loginName());
    }
  }

  private void openTasks(List<SubatoTaskContext> taskContexts) {

    // An index loop is used so the last context can be recognized. Each template file found is
    // opened and focused; only for the last one is it selected in the project view and the task
    // tool window shown. If the last template cannot be found, none of that happens.
    for (int i = 0; i < taskContexts.size(); i++) {
      SubatoTaskContext taskContext = taskContexts.get(i);
      File templateFile = taskContext.resolveTemplateFile().file();
      VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(templateFile);

      if (virtualFile != null) {
        FileEditorManager fileEditorManager = FileEditorManager.getInstance(taskContext.getModule().getProject());
        fileEditorManager.openTextEditor(
          new OpenFileDescriptor(
            taskContext.getModule().getProject(),
            virtualFile
          ),
          true
        );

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

  /**
   * Short-circuit: the overwrite dialog appears only for modules that already exist, so a new task
   * is imported without asking.
   */
  private boolean shouldImport(Project project, ImportRequest request) {
    return !isAlreadyImported(project, request) || confirmOverrideTask(project, request);
  }

  private boolean isAlreadyImported(Project project, ImportRequest request) {
    // Existence is judged by module name alone, e.g. "ex12.tk345", not by files on disk.
    Module existingModule = ModuleManager.getInstance(project).findModuleByName(getFullyQualifiedModuleName(request));
    return existingModule != null;
  }

  private boolean confirmOverrideTask(Project project, ImportRequest request) {
    de.zenbeto.sls.subato.intellij.core.api.dto.Task task = request.getTaskInstance().getTask();
    return MessageDialogBuilder.okCancel(
        "Aufgabe bereits importiert",
        "Die Aufgabe %s ist bereits importiert.\nSoll die Aufgabe übeschrieben werden?".formatted(task.name())
      )
      .asWarning()
      .ask(project);
  }

  /**
   * Order matters: remove any old module with the same name, create the content directory, make it
   * visible to the VFS, create the module in a write action, then build and register the task
   * state. It runs on the UI thread, as called from importTask.
   */
  private SubatoTaskContext createSubatoTaskModule(TaskImportData taskImportData) {
    // Module Configstate setup & basic module definition

    // Informatione sammeln
    Long exerciseId = taskImportData.request().getExercise().getId();
    Long taskId = taskImportData.request().getTaskInstance().getTask().id();

    Language language = taskImportData.request().getTaskInstance().getTask().language();
    // A task without a language gives a null languageId in the stored state.
    String languageId = language != null ? language.id() : null;
    // Only the first TEMPLATE reference is used; without one the template path stays null.
    String templateFilePath = taskImportData.files().stream()
      .filter(f -> f.type() == FileType.TEMPLATE)
      .map(FileRef::path)
      .findFirst().orElse(null);
    // Only INCLUDE and, below, TEST files marked pub are recorded; non-public ones are skipped.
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

    Module existingModule = moduleManager.findModuleByName(fullyQualifiedModuleName);
    // Disposing the module needs a write action. The synchronous refresh(false) brings the VFS up
    // to date before the directory is looked up below. The old content directory is not deleted;
    // forceMkdir leaves an existing directory as it is.
    if (existingModule != null && !existingModule.isDisposed()) {
      ApplicationManager.getApplication().runWriteAction(() -> {
        moduleManager.disposeModule(existingModule);
        // wichtig, damit das file system direkt aktuell ist
        localFileSystem.refresh(false);
      });
    }

    SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    SubatoProject subatoProject = subatoProjectService.getSubatoProject(taskImportData.project());

    // Bereitet alles für den Import vor
    Path imlFilePath = getImlPath(taskImportData);

    Path contentRootPath = getContentRootPath(taskImportData);
    File contentRootDir = contentRootPath.toFile();
    try {
      // Creates missing parent directories as well; an IOException is rethrown unchecked and
      // aborts the import of this and all following tasks in the loop.
      FileUtils.forceMkdir(contentRootDir);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    // contentRoot file wird hier angelegt. Bundle wird hier nicht angefasst!

    VirtualFile contentRootVirtualFile = localFileSystem.refreshAndFindFileByIoFile(contentRootDir);

    if (contentRootVirtualFile == null) {
      throw new RuntimeException("No content root found after file system refresh");
    }

    // Creating the module and committing its root model both need a write action; the Computable
    // returns the new module to this method.
    Module module = ApplicationManager.getApplication().runWriteAction((Computable<Module>) () -> {
      // Legt das Modul mit dem Content-Root-Verzeichnis an
      Module m = moduleManager.newModule(imlFilePath, JavaModuleType.getModuleType().getId());
      ModuleRootManager moduleRootManager = ModuleRootManager.getInstance(m);

      ModifiableRootModel modifiableRootModel = moduleRootManager.getModifiableModel();
      modifiableRootModel.addContentEntry(contentRootVirtualFile);
      modifiableRootModel.commit();

      return m;
    });


    // Copies the request DTOs into the project's own state types; the course term is optional and
    // becomes null when the DTO has none.
    SubatoTaskState state = new SubatoTaskState();

    TaskInstance taskInstance = new TaskInstance(
      taskImportData.request().getTaskInstance().getId(),
      taskImportData.request().getTaskInstance().getOrderNumber(),
      new de.zenbeto.sls.subato.intellij.core.project.task.state.Task(
        taskId,
        taskImportData.request().getTaskInstance().getTask().name(),
        languageId,
        taskImportData.request().getTaskInstance().getTask().protectedRegions()
      ),
      new Exercise(
        exerciseId,
        taskImportData.request().getTaskInstance().getExercise().getName(),
        taskImportData.request().getTaskInstance().getExercise().getOrderNumber(),
        new Course(
          taskImportData.request().getExercise().getCourse().id(),
          taskImportData.request().getExercise().getCourse().name(),
          taskImportData.request().getExercise().getCourse().term() != null ? new Term(
            taskImportData.request().getExercise().getCourse().term().id(),
            taskImportData.request().getExercise().getCourse().term().name()
          ) : null
        )
      )
    );
    state.setTaskInstance(taskInstance);
    state.setTemplateFilePath(templateFilePath);
    state.getIncludeFilePaths().addAll(includeFilePaths);
    state.getTestFilePaths().addAll(testFilePaths);

    // Registers module and state with the project's Subato model and returns the context that
    // later steps configure, log and open.
    return subatoProject.createTask(module, state);
  }

  private String getFullyQualifiedModuleName(ImportRequest request) {
    de.zenbeto.sls.subato.intellij.core.api.dto.Exercise exercise = request.getExercise();
    de.zenbeto.sls.subato.intellij.core.api.dto.Task task = request.getTaskInstance().getTask();
    // Example: exercise 12 and task 345 give "ex12.tk345".
    return "ex%d.tk%d".formatted(exercise.getId(), task.id());
  }

  private Path getImlPath(TaskImportData taskImportData) {
    String fqmn = getFullyQualifiedModuleName(taskImportData.request());
    // Example: base path /p and name ex12.tk345 give /p/.idea/modules/ex12.tk345/ex12.tk345.iml.
    Path taskDirPath = Path.of(taskImportData.project().getBasePath(), ".idea", "modules", fqmn);
    return taskDirPath.resolve(fqmn + ".iml");
  }

  private Path getContentRootPath(TaskImportData taskImportData) {
    String fqmn = getFullyQualifiedModuleName(taskImportData.request());
    // Path.resolve returns its argument when that argument is absolute, as an absolute project
    // base path is, so the iml path drops out. The result is <base>/<module name>, e.g.
    // /p/ex12.tk345.
    return getImlPath(taskImportData).resolve(taskImportData.project().getBasePath()).resolve(fqmn);
  }

  /**
   * Carries the data fetched in the background to the UI-thread step: the target project, the
   * request, its file references and the raw bundle bytes.
   */
  private record TaskImportData(Project project, ImportRequest request, List<FileRef> files, byte[] bundle) {}

}
