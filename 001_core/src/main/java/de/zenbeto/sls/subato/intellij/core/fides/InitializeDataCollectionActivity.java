/*
 * Starts data collection when a project opens, but only if the project is a compatible Subato
 * project. It subscribes five bulk VFS listeners on a message bus connection, adds one document
 * listener on the editor event multicaster, and optionally schedules the automated upload job. It
 * also starts the shared time sync job. Both the connection and the document listener are bound to
 * the project's PluginDisposable, so they go away with it. Any exception goes to ErrorAdvice
 * instead of escaping the startup activity.
 */
package de.zenbeto.sls.subato.intellij.core.fides;

import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.ProjectActivity;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;

import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.common.PluginDisposable;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.fides.event.listener.PluginDocumentListener;
import de.zenbeto.sls.subato.intellij.core.fides.event.listener.PluginFileContentChangeListener;
import de.zenbeto.sls.subato.intellij.core.fides.event.listener.PluginFileCreateListener;
import de.zenbeto.sls.subato.intellij.core.fides.event.listener.PluginFileDeleteListener;
import de.zenbeto.sls.subato.intellij.core.fides.event.listener.PluginFileMoveListener;
import de.zenbeto.sls.subato.intellij.core.fides.event.listener.PluginFileRenameListener;
import de.zenbeto.sls.subato.intellij.core.fides.upload.UploadJobScheduler;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InitializeDataCollectionActivity implements ProjectActivity {

    @Nullable
    @Override
    public Object execute(@NotNull Project project, @NotNull Continuation<? super Unit> continuation) {
        try {
            var configService = ConfigService.getInstance();

            // get subato project
            var subatoProjectService = SubatoProjectService.getInstance();
            var subatoProject = subatoProjectService.getSubatoProject(project);
            // Projects that are not Subato projects, or are incompatible, get no listeners and no
            // jobs at all.
            if (subatoProject != null && subatoProject.isCompatible()) {
                // setup listeners
                var pluginDisposable = PluginDisposable.getInstance(project);
                var messageBus = project.getMessageBus();
                // Every subscription made through this connection ends when pluginDisposable is
                // disposed, so nothing has to be unsubscribed by hand.
                var messageBusConnection = messageBus.connect(pluginDisposable);

                // setup file listeners
                var vfsListeners = List.of(
                        new PluginFileCreateListener(),
                        new PluginFileContentChangeListener(),
                        new PluginFileDeleteListener(),
                        new PluginFileMoveListener(),
                        new PluginFileRenameListener()
                );
                // Each listener subscribes separately to the same VFS_CHANGES topic, so every
                // listener receives every batch of file events and must pick out the changes it
                // handles.
                for (BulkFileListener vfsListener : vfsListeners) {
                    messageBusConnection.subscribe(
                            VirtualFileManager.VFS_CHANGES,
                            vfsListener
                    );
                }

                // register document listener
                var editorFactory = EditorFactory.getInstance();
                var eventMulticaster = editorFactory.getEventMulticaster();
                // The multicaster reports changes to any document, and the disposable argument
                // removes the listener when the project's PluginDisposable is disposed.
                eventMulticaster.addDocumentListener(
                        new PluginDocumentListener(),
                        pluginDisposable
                );

                // automated upload job
                if (configService.getConfig().fides().upload().automated()) {
                    // autoupload
                    var uploadJobScheduler = UploadJobScheduler.getInstance();
                    // This runs only when the config flag for automated upload is set; otherwise
                    // uploads are left to other triggers.
                    uploadJobScheduler.scheduleUploadJob(project);
                }

                var timeSyncScheduler = TimeSyncScheduler.getInstance();
                // The scheduler is application-wide and ignores a second scheduleJob call while a
                // job is active, so opening several Subato projects still starts only one job.
                timeSyncScheduler.scheduleJob();
            }
        } catch (Exception ex) {
            ErrorAdvice.handleError(ex);
        }
        // All work happens synchronously and the continuation is never used; null is returned as
        // the activity's result.
        return null;
    }
}
