// Stand-in internals: the action registry (plugin.xml actions and groups, the IDE's own actions) and the
// calling of actions with a data context and a fresh presentation, as the IDE's menus and Find Action do.
package standin;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public final class Actions {

    private static final Map<String, AnAction> byId = new LinkedHashMap<>();
    private static final Map<AnAction, String> texts = new java.util.IdentityHashMap<>();
    /** Where the window looks for its current data context (project, selection). */
    static Supplier<Map<String, Object>> context = LinkedHashMap::new;

    private Actions() {
    }

    public static synchronized void register(String id, AnAction action, String text) {
        byId.put(id, action);
        texts.put(action, text == null ? id : text);
    }

    public static synchronized AnAction get(String id) {
        return byId.get(id);
    }

    public static synchronized void replace(String id, AnAction action) {
        AnAction old = byId.get(id);
        texts.putIfAbsent(action, old == null ? id : texts.get(old));
        byId.put(id, action);
        for (AnAction a : byId.values())
            if (a instanceof ActionGroup g) {
                List<AnAction> children = Reflect.get(g, "children");
                children.replaceAll(c -> c == old ? action : c);
            }
    }

    public static synchronized List<String> ids() {
        return new ArrayList<>(byId.keySet());
    }

    public static List<AnAction> children(ActionGroup group) {
        return new ArrayList<>(Reflect.<List<AnAction>>get(group, "children"));
    }

    static synchronized void addToGroup(String groupId, AnAction action) {
        AnAction group = byId.get(groupId);
        if (group instanceof ActionGroup g) Reflect.<List<AnAction>>get(g, "children").add(action);
    }

    /** An event for the action, with the window's data context plus the given context component. */
    public static AnActionEvent event(Component source, AnAction action) {
        Map<String, Object> values = new LinkedHashMap<>(context.get());
        if (source != null) values.put("contextComponent", source);
        DataContext dataContext = Data.of(values);
        String text;
        synchronized (Actions.class) {
            text = texts.getOrDefault(action, action.toString());
        }
        return Reflect.create(AnActionEvent.class, dataContext, Reflect.create(Presentation.class, text));
    }

    /** Updates the action for the event; returns {text, enabled, visible, icon}. */
    public static Object[] update(AnAction action, AnActionEvent event) {
        action.update(event);
        Presentation p = event.getPresentation();
        return new Object[]{Reflect.get(p, "text"), Reflect.get(p, "enabled"), Reflect.get(p, "visible"), Reflect.get(p, "icon")};
    }

    /** Updates the action and, when it is enabled and visible, performs it; returns whether it ran. */
    public static boolean perform(AnAction action, Component source) {
        AnActionEvent event = event(source, action);
        Object[] state = update(action, event);
        if (!(Boolean) state[1] || !(Boolean) state[2]) return false;
        action.actionPerformed(event);
        return true;
    }

    /** Performs the action registered under the id (the Find Action field). */
    public static boolean perform(String id) {
        AnAction action = get(id);
        if (action == null) throw new IllegalArgumentException("no action " + id);
        return perform(action, null);
    }
}
