// Stand-in for the IntelliJ Platform's FileEditorManagerListener: told about opened, closed and selected editor tabs (project bus topic standin.ListenerTopics.FILE_EDITOR_MANAGER).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.EventListener;

public interface FileEditorManagerListener extends EventListener {
    default void fileOpened(FileEditorManager source, VirtualFile file) {
    }

    default void fileClosed(FileEditorManager source, VirtualFile file) {
    }

    default void selectionChanged(FileEditorManagerEvent event) {
    }
}
