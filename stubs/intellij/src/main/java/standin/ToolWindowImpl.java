// Stand-in implementation of com.intellij.openapi.wm.ToolWindow: id, contents, title actions, visibility.
package standin;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.ContentManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public final class ToolWindowImpl implements ToolWindow {
    private final String id;
    private final ContentManagerImpl contentManager = new ContentManagerImpl();
    private final List<AnAction> titleActions = new CopyOnWriteArrayList<>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean visible;

    ToolWindowImpl(String id) {
        this.id = id;
        contentManager.addChangeListener(this::changed);
    }

    @Override
    public ContentManager getContentManager() {
        return contentManager;
    }

    @Override
    public void setTitleActions(List<? extends AnAction> actions) {
        titleActions.clear();
        for (AnAction a : actions) if (a != null) titleActions.add(a);
        changed();
    }

    /** Makes the window visible (the launcher selects its tab), then runs {@code runnable}. */
    @Override
    public void show(Runnable runnable) {
        visible = true;
        changed();
        if (runnable != null) SwingUtilities.invokeLater(runnable);
    }

    public String getId() {
        return id;
    }

    /** The title shown on the tab (the id, as for the plugin's tool windows). */
    public String getTitle() {
        return id;
    }

    /** The component showing the window's contents. */
    public JComponent getComponent() {
        return contentManager.getComponent();
    }

    public List<AnAction> getTitleActions() {
        return List.copyOf(titleActions);
    }

    public boolean isVisible() {
        return visible;
    }

    /** Called when the contents, title actions or visibility change. */
    public void addChangeListener(Runnable listener) {
        listeners.add(listener);
    }

    private void changed() {
        listeners.forEach(Runnable::run);
    }
}
