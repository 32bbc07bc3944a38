package de.zenbeto.sls.subato.intellij.core.fides.event.listener;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectLocator;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.fides.event.EventStorage;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.SnapshotService;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileSaveEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileSnapshot;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Records a file save event whenever the content of a subato task's template file changes on disk.
 * Other changed files produce no event.
 */
public class PluginFileContentChangeListener implements BulkFileListener {

	private static final Logger LOG = Logger.getInstance(PluginFileContentChangeListener.class);

    @Override
    public void after(@NotNull List<? extends @NotNull VFileEvent> events) {
		try {
			ConsentCache consentCache = ConsentCache.getInstance();
			// Without consent nothing is tracked, so the whole batch is dropped before any project
			// lookup.
			if (!consentCache.hasConsent()) return;
			for (VFileEvent event : events) {
				if (event instanceof VFileContentChangeEvent changeEvent) {
					LOG.debug("after: content change event");
					SubatoTaskContext taskContext = getTaskContext(changeEvent.getFile());
					if (taskContext != null) {
						File templateFile = taskContext.resolveTemplateFile().file();
						// Only the file whose path is exactly the task's resolved template path
						// counts. Other files inside the same task module are ignored.
						if (changeEvent.getFile().toNioPath().equals(templateFile.toPath())) {
							LOG.debug("file is a template file of a subato task");
							// The event is tied to the session of the project that owns the task
							// module, not to any other open project.
							SessionManager sessionManager = taskContext.getModule().getProject()
								.getService(SessionManager.class);
							EventFactory eventFactory = EventFactory.getInstance();
							FileSaveEvent fileSaveEvent = eventFactory.create(FileSaveEvent.class, sessionManager.getId());
							fileSaveEvent.setExerciseId(taskContext.getState().getExerciseId());
							fileSaveEvent.setTaskId(taskContext.getState().getTaskId());
							SnapshotService snapshotService = SnapshotService.getInstance();
							FileSnapshot snapshot = snapshotService.createSnapshot(taskContext, changeEvent.getFile());
							if (snapshot == null) continue; // skip this event if its snapshot failed
							fileSaveEvent.setSnapshot(snapshot);
							EventStorage eventStorage = EventStorage.getInstance();
							eventStorage.appendEvent(fileSaveEvent, consentCache.getLoginName());
						}
					}
				}
			}
		} catch(Exception ex) {
			// Any failure in the batch goes to ErrorAdvice instead of propagating into the VFS
			// event dispatch.
			ErrorAdvice.handleError(ex);
		}
    }

	/**
	 * Determine the subato task module, used to write and get the template
	 * from, for a given (out-of-project) file.
	 * This also verifies that the file belongs to a subato task.
	 * For this, it needs to be in an open project and a module used for a
	 * subato task within this project.
	 * 
	 * @param file The file to locate
	 * @return The subato task context or null if the data could not be determined
	 */
	private SubatoTaskContext getTaskContext(VirtualFile file) {
		// Returns null when no open project claims the file, when the file lies outside every
		// module, or when the project is not a compatible subato project with a task for that
		// module.
		Project project = ProjectLocator.getInstance().guessProjectForFile(file);
		if (project == null) return null;
		Module module = ModuleUtilCore.findModuleForFile(file, project);
		if (module == null) return null;
		SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
		SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);
		if (subatoProject != null && subatoProject.isCompatible() && subatoProject.hasTask(module)) {
			return subatoProject.getTask(module);
		} else return null;
	}

}
