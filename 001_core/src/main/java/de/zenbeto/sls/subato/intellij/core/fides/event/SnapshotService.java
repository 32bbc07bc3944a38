/*
 * Reads a file's full text as UTF-8 into a FileSnapshot labelled with the task's configured
 * template file path. One variant reads the task's resolved template file and the other reads a
 * given VirtualFile. Both return null when the file does not exist and rethrow read errors
 * unchecked.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.vfs.VirtualFile;

import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileSnapshot;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@Service
public final class SnapshotService {

    public static SnapshotService getInstance() {
        return ApplicationManager.getApplication().getService(SnapshotService.class);
    }

    public FileSnapshot createSnapshot(SubatoTaskContext taskContext) {
        var templateFile = taskContext.resolveTemplateFile().file();
        // A missing file gives null rather than an exception, so callers must handle a null
        // snapshot.
        if (!templateFile.exists()) {
            return null;
        }

        try {
            String content = Files.readString(templateFile.toPath(), StandardCharsets.UTF_8);
            // The stored path is the template path from the task state, not the path of the file
            // that was read.
            return new FileSnapshot(taskContext.getState().getTemplateFilePath(), content);
        } catch (IOException e) {
            // Read errors are rethrown unchecked; the session init loop then skips that module.
            throw new RuntimeException(e);
        }
    }

    /**
     * The snapshot is labelled with the task's template path here too, whichever file is passed
     * in.
     */
    public FileSnapshot createSnapshot(SubatoTaskContext taskContext, VirtualFile file) {
        if (!file.toNioPath().toFile().exists()) {
            return null;
        }

        try {
            String content = Files.readString(file.toNioPath(), StandardCharsets.UTF_8);
            return new FileSnapshot(taskContext.getState().getTemplateFilePath(), content);
        } catch (IOException e) {
            // Same unchecked wrapping as above, so callers only need to catch RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
