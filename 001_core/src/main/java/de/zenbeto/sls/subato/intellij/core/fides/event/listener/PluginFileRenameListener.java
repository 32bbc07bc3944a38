/*
 * Reports renames that make a file stop or start being a task template. before() looks up the
 * template files for each renamed file under its old name and stores non-empty results in
 * beforeMap; after() looks them up again under the new name and compares the two. An old non-empty
 * list with a new empty one yields one FileDeleteEvent per old template file. An old empty list
 * with a new non-empty one yields one FileCreateEvent with a snapshot per new template file. When
 * both lists are empty or both are non-empty, nothing is recorded. Events go to storage under the
 * consented login name.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.listener;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.fides.event.EventStorage;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.SnapshotService;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileCreateEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileDeleteEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileSnapshot;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;
import de.zenbeto.sls.subato.intellij.core.project.TemplateFileLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PluginFileRenameListener implements BulkFileListener {

    private static final Logger LOG = Logger.getInstance(PluginFileRenameListener.class);

    /**
     * Entries are added only for rename events that matched template files, and are removed by the
     * matching after() call, whose event must be the same key.
     */
    private Map<VFileEvent, List<VirtualFile>> beforeMap = new HashMap<>();

    @Override
    public void after(@NotNull List<? extends @NotNull VFileEvent> events) {
        try{
            ConsentCache consentCache = ConsentCache.getInstance();
            if (!consentCache.hasConsent()) {
                // Entries that before stored for this batch are dropped, so they do not pile up.
                events.forEach(beforeMap::remove);
                return;
            }
            for (VFileEvent event : events) {
                // Only name changes are handled; other property changes arriving as the same event
                // type are ignored.
                if (event instanceof VFilePropertyChangeEvent propertyChangeEvent
                        && propertyChangeEvent.getPropertyName().equals("name")) {
                    // A missing entry means the file was not a template before the rename, so an
                    // empty list stands in for it.
                    List<VirtualFile> beforeTemplateFiles = beforeMap.containsKey(propertyChangeEvent)? beforeMap.remove(propertyChangeEvent) :new ArrayList<>();
                    // Looked up again because the new name decides whether the file is a template
                    // now.
                    List<VirtualFile> afterTemplateFiles = TemplateFileLocator.locateTemplateFiles(propertyChangeEvent.getFile());
                    //Case rename old but no rename file old path --> new file is template file
                    //Case no rename old but rename file old path --> old file is not a template file anymore

                    if(!beforeTemplateFiles.isEmpty() && afterTemplateFiles.isEmpty()){
                        // Example: a template renamed to a name the task does not use gives old
                        // [file] and new [], and so one delete per old file.
                        for(VirtualFile templateFile : beforeTemplateFiles){
                            // The context comes from data attached to the file under
                            // TemplateFileLocator.TASK_CONTEXT, so it reflects the task found
                            // before the rename.
                            SubatoTaskContext taskContext = templateFile.getUserData(TemplateFileLocator.TASK_CONTEXT);
                            LOG.debug("file is no template file of the subato task anymore");
                            SessionManager sessionManager = taskContext.getModule().getProject()
                                    .getService(SessionManager.class);
                            EventFactory eventFactory = EventFactory.getInstance();
                            FileDeleteEvent fileDeleteEvent = eventFactory.create(FileDeleteEvent.class, sessionManager.getId());
                            fileDeleteEvent.setExerciseId(taskContext.getState().getExerciseId());
                            fileDeleteEvent.setTaskId(taskContext.getState().getTaskId());
                            EventStorage eventStorage = EventStorage.getInstance();
                            eventStorage.appendEvent(fileDeleteEvent, consentCache.getLoginName());
                        }
                    }

                    // A rename that keeps template files on both sides leaves both lists non-empty
                    // and passes both branches without producing events.
                    if(beforeTemplateFiles.isEmpty() && !afterTemplateFiles.isEmpty()){
                        for(VirtualFile templateFile : afterTemplateFiles){
                            SubatoTaskContext taskContext = templateFile.getUserData(TemplateFileLocator.TASK_CONTEXT);
                            LOG.debug("file is now a template file of (another) subato task");
                            SessionManager sessionManager = taskContext.getModule().getProject()
                                    .getService(SessionManager.class);
                            EventFactory eventFactory = EventFactory.getInstance();
                            //Case change parent or name of file --> delete old file then (re)create file
                            FileCreateEvent fileCreateEvent = eventFactory.create(FileCreateEvent.class, sessionManager.getId());
                            fileCreateEvent.setExerciseId(taskContext.getState().getExerciseId());
                            fileCreateEvent.setTaskId(taskContext.getState().getTaskId());
                            SnapshotService snapshotService = SnapshotService.getInstance();
                            // The snapshot is of the file under its new name, taken from the
                            // lookup after the rename.
                            FileSnapshot snapshot = snapshotService.createSnapshot(taskContext, templateFile);
                            if (snapshot == null) continue; // skip this file if its snapshot failed
                            fileCreateEvent.setSnapshot(snapshot);
                            EventStorage eventStorage = EventStorage.getInstance();
                            eventStorage.appendEvent(fileCreateEvent, consentCache.getLoginName());
                        }
                    }
                }
            }
        } catch(Exception ex) {
            ErrorAdvice.handleError(ex);
        }
    }

    @Override
    public void before(@NotNull List<? extends @NotNull VFileEvent> events) {
        try{
            for(VFileEvent event : events){
                // There is no consent check in before(); after() drops the collected entries if
                // consent is missing.
                if(event instanceof VFilePropertyChangeEvent propertyChangeEvent && propertyChangeEvent.getPropertyName().equals("name")){
                    LOG.debug("before: rename event");
                    // This runs before the rename, so the lookup still sees the old name.
                    List<VirtualFile> templateFiles = TemplateFileLocator.locateTemplateFiles(propertyChangeEvent.getFile());
                    if(!templateFiles.isEmpty()){
                        LOG.debug("(some) files are template files of a subato task");
                        beforeMap.put(propertyChangeEvent, templateFiles);
                    }
                }
            }
        } catch(Exception ex) {
            ErrorAdvice.handleError(ex);
        }
    }
}
