// Stand-in implementation of com.intellij.ui.content.ContentManager: shows one content directly, several as tabs.
package standin;

import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public final class ContentManagerImpl implements ContentManager {
    private final List<ContentImpl> contents = new CopyOnWriteArrayList<>();
    private final JPanel component = new JPanel(new BorderLayout());
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    ContentManagerImpl() {
    }

    @Override
    public void addContent(Content content) {
        contents.add((ContentImpl) content);
        changed();
    }

    @Override
    public ContentFactory getFactory() {
        return ContentFactory.getInstance();
    }

    @Override
    public void removeAllContents(boolean dispose) {
        List<ContentImpl> removed = new ArrayList<>(contents);
        contents.clear();
        if (dispose) removed.forEach(ContentImpl::dispose);
        changed();
    }

    /** The contents in the order they were added. */
    public List<ContentImpl> getContents() {
        return List.copyOf(contents);
    }

    /** The panel showing the contents: a single content as is, several as tabs. */
    public JComponent getComponent() {
        return component;
    }

    /** Called (on the event thread) whenever contents are added or removed. */
    public void addChangeListener(Runnable listener) {
        listeners.add(listener);
    }

    private void changed() {
        if (SwingUtilities.isEventDispatchThread()) rebuild();
        else SwingUtilities.invokeLater(this::rebuild);
    }

    private void rebuild() {
        component.removeAll();
        List<ContentImpl> now = getContents();
        if (now.size() == 1) {
            component.add(now.get(0).getComponent(), BorderLayout.CENTER);
        } else if (now.size() > 1) {
            JTabbedPane tabs = new JTabbedPane();
            for (ContentImpl c : now) {
                String name = c.getDisplayName();
                tabs.addTab(name == null || name.isEmpty() ? " " : name, c.getComponent());
            }
            component.add(tabs, BorderLayout.CENTER);
        }
        component.revalidate();
        component.repaint();
        listeners.forEach(Runnable::run);
    }
}
