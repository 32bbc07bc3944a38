// Stand-in registry (no IntelliJ counterpart of its own) of a project's tool windows, for ToolWindowManager and the launcher.
package standin;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Per-project service. The launcher registers each {@code <toolWindow>} of plugin.xml with
 * {@link #register}, then shows {@link #list} as tabs (component, title, title actions) and listens
 * with {@link #addListener} for windows that ask to be shown.
 */
public final class ToolWindows {
    private final Project project;
    private final Map<String, ToolWindowImpl> windows = new LinkedHashMap<>();
    private final List<java.util.function.Consumer<ToolWindowImpl>> listeners = new CopyOnWriteArrayList<>();

    ToolWindows(Project project) {
        this.project = project;
    }

    public static ToolWindows of(Project project) {
        return project.getService(ToolWindows.class);
    }

    /**
     * Registers a tool window: asks the factory {@code isApplicable(project)}; if it is, creates the
     * window, lets the factory fill it ({@code createToolWindowContent}) and returns it; otherwise
     * returns null and registers nothing. Registering an id again replaces the old window.
     */
    public static ToolWindowImpl register(Project project, String id, ToolWindowFactory factory) {
        if (!factory.isApplicable(project)) return null;
        ToolWindows registry = of(project);
        ToolWindowImpl window = new ToolWindowImpl(id);
        window.addChangeListener(() -> registry.fire(window));
        synchronized (registry) {
            registry.windows.put(id, window);
        }
        factory.createToolWindowContent(project, window);
        registry.fire(window);
        return window;
    }

    /** The registered tool window with this id, or null. */
    public static ToolWindowImpl get(Project project, String id) {
        ToolWindows registry = of(project);
        synchronized (registry) {
            return registry.windows.get(id);
        }
    }

    /** The registered tool windows in registration order. */
    public static List<ToolWindowImpl> list(Project project) {
        ToolWindows registry = of(project);
        synchronized (registry) {
            return new ArrayList<>(registry.windows.values());
        }
    }

    /** {@code listener} gets a window when it is registered or its contents, actions or visibility change. */
    public static void addListener(Project project, java.util.function.Consumer<ToolWindowImpl> listener) {
        of(project).listeners.add(listener);
    }

    private void fire(ToolWindowImpl window) {
        for (var l : listeners) l.accept(window);
    }

    @Override
    public String toString() {
        return "ToolWindows of " + project.getName() + ": " + list(project).stream().map(ToolWindowImpl::getId).toList();
    }
}
