// Stand-in for the IntelliJ Platform's FileDocumentManager: one Document per file, loaded from disk, saved back to disk (publishing a content-change event), reloaded when the file changes on disk while the document is unmodified (then FileDocumentManagerListener.fileContentReloaded is published).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.DocumentImpl;
import standin.ListenerTopics;
import standin.LocalFile;
import standin.Vfs;

public class FileDocumentManager {
    private final Map<VirtualFile, DocumentImpl> documents = new ConcurrentHashMap<>();

    FileDocumentManager() {
        Application app = ApplicationManager.getApplication();
        if (app != null) {
            app.getMessageBus().connect().subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener() {
                @Override
                public void after(List<? extends VFileEvent> events) {
                    for (VFileEvent e : events) if (e instanceof VFileContentChangeEvent c) reload(c.getFile());
                }
            });
        }
    }

    public static FileDocumentManager getInstance() {
        return ApplicationManager.getApplication().getService(FileDocumentManager.class);
    }

    /** The document of a file; null for directories and missing local files. */
    public Document getDocument(VirtualFile file) {
        if (file == null || file.isDirectory()) return null;
        if (file instanceof LocalFile local && !Files.isRegularFile(local.path())) return null;
        // Any regular file gets a text document here, while the platform returns null for binary
        // and too-large files.
        return documents.computeIfAbsent(file, f -> new DocumentImpl(f, Vfs.readText(f)));
    }

    public VirtualFile getFile(Document document) {
        return document instanceof DocumentImpl d ? d.file() : null;
    }

    /**
     * No beforeAllDocumentsSaving or beforeDocumentSaving events are published here, as the
     * platform does before saving.
     */
    public void saveAllDocuments() {
        for (DocumentImpl d : documents.values()) if (d.isModified()) d.save();
    }

    private void reload(VirtualFile file) {
        DocumentImpl d = documents.get(file);
        if (d == null || d.isModified() || !(file instanceof LocalFile local) || !Files.isRegularFile(local.path())) return;
        String text = Vfs.readText(file);
        if (text.replace("\r\n", "\n").equals(d.getText())) return;
        d.setText(text);
        ApplicationManager.getApplication().getMessageBus().syncPublisher(ListenerTopics.FILE_DOCUMENT_MANAGER).fileContentReloaded(file, d);
    }
}
