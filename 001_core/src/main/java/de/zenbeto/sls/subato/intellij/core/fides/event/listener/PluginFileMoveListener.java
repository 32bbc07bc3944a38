/*
 * Turns moves of task template files into file events. For each VFileMoveEvent, after() resolves
 * the task of the old parent directory and of the new one. If the old path equals the old task's
 * template file path, the file has stopped being that template and a FileDeleteEvent is appended.
 * If the new path equals the new task's template path, a FileCreateEvent with a snapshot of the
 * moved file is appended. Both checks are independent: moving a template between two tasks yields
 * a delete followed by a create, while a move that leaves or enters a task yields only one of
 * them. Events are stored under the consented login name.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.listener;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectLocator;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.fides.event.EventStorage;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.SnapshotService;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileCreateEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileDeleteEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileSnapshot;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PluginFileMoveListener implements BulkFileListener {

    private static final Logger LOG = Logger.getInstance(PluginFileMoveListener.class);


    @Override
    public void after(@NotNull List<? extends @NotNull VFileEvent> events) {
        try{
            // Consent is checked once per batch; without it, no move is recorded at all.
            ConsentCache consentCache = ConsentCache.getInstance();
            if (!consentCache.hasConsent()) return;
            for(VFileEvent event : events){
                if(event instanceof VFileMoveEvent moveEvent){
                    // Task lookup goes through the parent directories, because after the move the
                    // file itself exists only at its new location.
                    LOG.debug("after: moveEvent");
                    //Check if old path was a template file
                    SubatoTaskContext oldTaskContext = getTaskContext(moveEvent.getOldParent());
                    if(oldTaskContext != null) {
                        SessionManager sessionManager = oldTaskContext.getModule().getProject().getService(SessionManager.class);
                        EventFactory eventFactory = EventFactory.getInstance();
                        File oldTemplateFile = oldTaskContext.resolveTemplateFile().file();
                        // Only the exact template path counts; other files moved out of the task's
                        // module produce no event.
                        if (Path.of(moveEvent.getOldPath()).equals(oldTemplateFile.toPath())) {
                            LOG.debug("file is no template file of the subato task anymore");
                            // No snapshot is attached to the delete, only the ids of the task the
                            // file left.
                            FileDeleteEvent fileDeleteEvent = eventFactory.create(FileDeleteEvent.class, sessionManager.getId());
                            fileDeleteEvent.setExerciseId(oldTaskContext.getState().getExerciseId());
                            fileDeleteEvent.setTaskId(oldTaskContext.getState().getTaskId());
                            EventStorage eventStorage = EventStorage.getInstance();
                            eventStorage.appendEvent(fileDeleteEvent, consentCache.getLoginName());
                        }
                    }

                    //Check if new path is a template file
                    SubatoTaskContext newTaskContext = getTaskContext(moveEvent.getNewParent());
                    // A new parent that cannot be resolved, for example one outside any open
                    // project, produces no create.
                    if(newTaskContext != null) {
                        SessionManager sessionManager = newTaskContext.getModule().getProject().getService(SessionManager.class);
                        EventFactory eventFactory = EventFactory.getInstance();
                        File newTemplateFile = newTaskContext.resolveTemplateFile().file();
                        if (Path.of(moveEvent.getNewPath()).equals(newTemplateFile.toPath())) {
                            LOG.debug("file is now a template file of (another) subato task");
                            //Case change parent or name of file --> delete old file then (re)create file
                            FileCreateEvent fileCreateEvent = eventFactory.create(FileCreateEvent.class, sessionManager.getId());
                            fileCreateEvent.setExerciseId(newTaskContext.getState().getExerciseId());
                            fileCreateEvent.setTaskId(newTaskContext.getState().getTaskId());
                            SnapshotService snapshotService = SnapshotService.getInstance();
                            // The snapshot is taken from moveEvent.getFile(), which after the move
                            // already points at the new location.
                            FileSnapshot snapshot = snapshotService.createSnapshot(newTaskContext, moveEvent.getFile());
                            // continue only ends the handling of this move event, since the create
                            // is its last step; any delete above is already stored.
                            if (snapshot == null) continue; // skip this event if its snapshot failed
                            fileCreateEvent.setSnapshot(snapshot);
                            EventStorage eventStorage = EventStorage.getInstance();
                            eventStorage.appendEvent(fileCreateEvent, consentCache.getLoginName());
                        }
                    }
                }
            }

        }catch (Exception ex){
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
    private SubatoTaskContext getTaskContext(VirtualFile file){
        Project project = ProjectLocator.getInstance().guessProjectForFile(file);
        if(project == null) return null;
        Module module = ModuleUtilCore.findModuleForFile(file, project);
        if(module == null) return null;
        SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
        SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);
        if(subatoProject != null && subatoProject.isCompatible() && subatoProject.hasTask(module)){
            return subatoProject.getTask(module);
        } else return null;
    }
}
