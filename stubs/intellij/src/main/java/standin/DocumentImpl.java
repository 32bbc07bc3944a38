// Stand-in for the IntelliJ Platform's document implementation: the text of one file in memory, with a modified flag, and document events delivered through MULTICASTER (the EditorFactory's event multicaster). The stand-in IDE's editor window edits text through edit()/replace().
package standin;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.EditorEventMulticaster;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DocumentImpl implements Document {
    public static final Multicaster MULTICASTER = new Multicaster();

    private final VirtualFile file;
    private String text;
    private volatile boolean modified;
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
    /** The editors created for this document (EditorFactory.getEditors). */
    public final List<Editor> editors = new CopyOnWriteArrayList<>();

    public DocumentImpl(VirtualFile file, String text) {
        this.file = file;
        this.text = text.replace("\r\n", "\n");
    }

    public VirtualFile file() {
        return file;
    }

    @Override
    public synchronized String getText() {
        return text;
    }

    /** True while the text differs from what was last loaded or saved. */
    public boolean isModified() {
        return modified;
    }

    /** Called (e.g. by an editor window) after any change of the text. */
    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    /** Replaces [start, end) with {@code s}. */
    public void replace(int start, int end, String s) {
        synchronized (this) {
            text = text.substring(0, start) + s + text.substring(end);
            modified = true;
        }
        fire(false);
    }

    /** Edits the text to {@code newText} as one replacement of the differing middle part. */
    public void edit(String newText) {
        String old = getText();
        int p = 0;
        int max = Math.min(old.length(), newText.length());
        while (p < max && old.charAt(p) == newText.charAt(p)) p++;
        int s = 0;
        while (s < max - p && old.charAt(old.length() - 1 - s) == newText.charAt(newText.length() - 1 - s)) s++;
        if (p == old.length() && p == newText.length()) return;
        replace(p, old.length() - s, newText.substring(p, newText.length() - s));
    }

    /** Replaces the whole text (reload from disk); the document is then unmodified. */
    public void setText(String newText) {
        synchronized (this) {
            text = newText.replace("\r\n", "\n");
            modified = false;
        }
        fire(true);
    }

    /** Writes the text to the file (publishing a content-change event) and clears the modified flag. */
    public void save() {
        String t = getText();
        if (file instanceof LocalFile) Vfs.write(file, t.getBytes(StandardCharsets.UTF_8));
        modified = false;
    }

    private void fire(boolean whole) {
        MULTICASTER.fire(new Change(this, whole));
        for (Runnable r : changeListeners) r.run();
    }

    @Override
    public String toString() {
        return "Document of " + file;
    }

    /** The document event multicaster: a listener stays registered until its parent is disposed. */
    public static final class Multicaster implements EditorEventMulticaster {
        private final List<DocumentListener> listeners = new CopyOnWriteArrayList<>();

        private Multicaster() {
        }

        @Override
        public void addDocumentListener(DocumentListener listener, Disposable parentDisposable) {
            listeners.add(listener);
            Ide.whenDisposed(parentDisposable, () -> listeners.remove(listener));
        }

        public void fire(DocumentEvent event) {
            for (DocumentListener l : listeners) {
                try {
                    l.documentChanged(event);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static final class Change extends DocumentEvent {
        private final Document document;
        private final boolean whole;

        Change(Document document, boolean whole) {
            this.document = document;
            this.whole = whole;
        }

        @Override
        public Document getDocument() {
            return document;
        }

        @Override
        public boolean isWholeTextReplaced() {
            return whole;
        }
    }
}
