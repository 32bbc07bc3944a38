// Stand-in for com.intellij.ide.actions.DeleteAction: deletes the selected files and directories after a confirmation.
package com.intellij.ide.actions;

import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public class DeleteAction extends AnAction {
    public DeleteAction() {
    }

    @Override
    public void update(AnActionEvent e) {
        e.getPresentation().setText("Delete");
        e.getPresentation().setEnabled(!selectedFiles(e).isEmpty());
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        List<VirtualFile> files = selectedFiles(e);
        if (files.isEmpty()) return;
        String what = files.size() == 1 ? "\"" + files.get(0).getName() + "\"" : files.size() + " files";
        int answer = Messages.showDialog("Delete " + what + "?", "Delete", new String[]{"Cancel", "Delete"}, 0,
                Messages.getWarningIcon());
        if (answer != 1) return;
        // Deletes straight from disk with java.nio, then refreshes the file system; the platform's
        // action instead passes deletion to the data context's DeleteProvider.
        for (VirtualFile file : files) delete(file.toNioPath());
        LocalFileSystem.getInstance().refresh(false);
    }

    /** The files behind the selected items (files, project view nodes, tree nodes holding files). */
    private static List<VirtualFile> selectedFiles(AnActionEvent e) {
        List<VirtualFile> files = new ArrayList<>();
        Object[] items = LangDataKeys.SELECTED_ITEMS.getData(e.getDataContext());
        if (items == null) return files;
        for (Object item : items) {
            VirtualFile file = null;
            if (item instanceof VirtualFile f) file = f;
            else if (item instanceof ProjectViewNode<?> node) file = node.getVirtualFile();
            else if (item instanceof AbstractTreeNode<?> node && node.getValue() instanceof VirtualFile f) file = f;
            if (file != null && file.toNioPath() != null && !files.contains(file)) files.add(file);
        }
        return files;
    }

    private static void delete(Path path) {
        if (!Files.exists(path)) return;
        try (Stream<Path> walk = Files.walk(path)) {
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.deleteIfExists(p);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
