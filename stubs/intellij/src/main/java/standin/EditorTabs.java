// Stand-in wiring of the IntelliJ editor tabs: the open file editors of a project and the selected one (behind FileEditorManager). Opening, selecting and closing publish FileEditorManagerListener events on the project bus; the stand-in IDE's window shows tabs() and calls open/select/close.
package standin;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EditorTabs {
    /** File editor providers from plugin.xml (<fileEditorProvider>), asked before the default text editor. */
    public static final List<TextEditorProvider> PROVIDERS = new CopyOnWriteArrayList<>();
    private static final TextEditorProvider DEFAULT = new TextEditorProvider();

    /** An open tab: the file and its editor. */
    public record Tab(VirtualFile file, FileEditor editor) {
    }

    private final Project project;
    private final List<Tab> tabs = new ArrayList<>();
    private Tab selected;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    EditorTabs(Project project) {
        this.project = project;
        Application app = ApplicationManager.getApplication();
        if (app != null) {
            app.getMessageBus().connect().subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener() {
                @Override
                public void after(List<? extends VFileEvent> events) {
                    for (VFileEvent e : events) if (e instanceof VFileDeleteEvent d) closeUnder(d.getFile());
                }
            });
        }
    }

    public static EditorTabs of(Project project) {
        return project.getService(EditorTabs.class);
    }

    public synchronized List<Tab> tabs() {
        return List.copyOf(tabs);
    }

    public synchronized Tab selected() {
        return selected;
    }

    public synchronized Tab tab(VirtualFile file) {
        for (Tab t : tabs) if (t.file().equals(file)) return t;
        return null;
    }

    /** Called after any change of tabs or selection, and by changed(). */
    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    /** Tells the listeners to redraw (e.g. after EditorNotifications.updateNotifications). */
    public void changed() {
        for (Runnable r : listeners) r.run();
    }

    /** Opens a tab for the file (or finds the open one) and selects it; returns its editor. */
    public FileEditor open(VirtualFile file, boolean focus) {
        Tab tab = tab(file);
        boolean opened = false;
        if (tab == null) {
            FileEditor editor = createEditor(file);
            synchronized (this) {
                tab = tab(file);
                if (tab == null) {
                    tab = new Tab(file, editor);
                    tabs.add(tab);
                    opened = true;
                }
            }
        }
        if (opened) publisher().fileOpened(manager(), file);
        select(file);
        if (opened) changed();
        return tab.editor();
    }

    public void select(VirtualFile file) {
        Tab old;
        Tab now;
        synchronized (this) {
            now = tab(file);
            old = selected;
            if (now == null || now == old) return;
            selected = now;
        }
        publisher().selectionChanged(Reflect.create(FileEditorManagerEvent.class, manager(), old == null ? null : old.file(), file));
        changed();
    }

    public void close(VirtualFile file) {
        Tab tab;
        Tab next = null;
        boolean wasSelected;
        synchronized (this) {
            tab = tab(file);
            if (tab == null) return;
            int index = tabs.indexOf(tab);
            tabs.remove(tab);
            wasSelected = selected == tab;
            if (wasSelected) {
                next = tabs.isEmpty() ? null : tabs.get(Math.min(index, tabs.size() - 1));
                selected = next;
            }
        }
        if (tab.editor() instanceof TextEditor t) {
            Document d = FileDocumentManager.getInstance().getDocument(file);
            if (d instanceof DocumentImpl doc) {
                Editor e = t.getEditor();
                doc.editors.remove(e);
            }
        }
        if (wasSelected)
            publisher().selectionChanged(Reflect.create(FileEditorManagerEvent.class, manager(), file, next == null ? null : next.file()));
        publisher().fileClosed(manager(), file);
        changed();
    }

    private void closeUnder(VirtualFile deleted) {
        if (!(deleted instanceof LocalFile d)) return;
        for (Tab t : tabs()) {
            if (t.file() instanceof LocalFile f && f.path().startsWith(d.path())) close(t.file());
        }
    }

    private FileEditor createEditor(VirtualFile file) {
        // Only providers whose policy is HIDE_OTHER_EDITORS are used here, and only the first that
        // accepts the file; IntelliJ also shows providers with other policies as extra editors
        // beside the text editor.
        for (TextEditorProvider p : PROVIDERS)
            if (p.getPolicy() == FileEditorPolicy.HIDE_OTHER_EDITORS && p.accept(project, file)) return p.createEditor(project, file);
        return DEFAULT.createEditor(project, file);
    }

    private FileEditorManager manager() {
        return FileEditorManager.getInstance(project);
    }

    private FileEditorManagerListener publisher() {
        return project.getMessageBus().syncPublisher(ListenerTopics.FILE_EDITOR_MANAGER);
    }

}
