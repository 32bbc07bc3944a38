// Stand-in implementation of com.intellij.openapi.wm.ToolWindow: id, contents, title actions, visibility.
package standin;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.ContentManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public final class ToolWindowImpl implements ToolWindow {
    private final String id;
    private final Project project;
    private final ContentManagerImpl contentManager = new ContentManagerImpl();
    private final List<AnAction> titleActions = new CopyOnWriteArrayList<>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean visible;
    private volatile boolean available = true;

    ToolWindowImpl(Project project, String id) {
        this.project = project;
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

    /** Shows the window and gives it the focus. */
    public void activate(Runnable runnable) {
        show(runnable);
        SwingUtilities.invokeLater(() -> contentManager.getComponent().requestFocusInWindow());
    }

    public void hide() {
        visible = false;
        changed();
    }

    public String getId() {
        return id;
    }

    /** The title shown on the tab (the id, as for the plugin's tool windows). */
    public String getTitle() {
        return id;
    }

    public Project getProject() {
        return project;
    }

    /** The component showing the window's contents. */
    public JComponent getComponent() {
        return contentManager.getComponent();
    }

    public ContentManagerImpl getContentManagerImpl() {
        return contentManager;
    }

    public List<AnAction> getTitleActions() {
        return List.copyOf(titleActions);
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
        changed();
    }

    /** Called when the contents, title actions, visibility or availability change. */
    public void addChangeListener(Runnable listener) {
        listeners.add(listener);
    }

    private void changed() {
        listeners.forEach(Runnable::run);
    }
}
