// Stand-in internals: notification groups from plugin.xml, and the log of shown notifications and of
// URLs handed to the browser launcher (printed on standard output and shown in the window's log).
package standin;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Notifications {

    /** One shown notification. */
    public record Shown(String group, String title, String content, NotificationType type, boolean sticky, List<AnAction> actions) {
    }

    private static final Map<String, NotificationGroup> groups = new ConcurrentHashMap<>();
    public static final List<Shown> shown = new CopyOnWriteArrayList<>();
    public static final List<String> browsed = new CopyOnWriteArrayList<>();

    private Notifications() {
    }

    static void declareGroup(String id, boolean sticky) {
        groups.put(id, Reflect.create(NotificationGroup.class, id, sticky));
    }

    public static NotificationGroup group(String id) {
        return groups.get(id);
    }

    /**
     * Only prints the notification and adds it to the window's log, rather than showing it in
     * IntelliJ's notification UI.
     */
    public static void show(Notification notification, Project project) {
        Shown s = new Shown(Reflect.get(notification, "groupId"), Reflect.get(notification, "title"),
                Reflect.get(notification, "content"), Reflect.get(notification, "type"),
                Reflect.get(notification, "sticky"), List.copyOf(Reflect.<List<AnAction>>get(notification, "actions")));
        shown.add(s);
        String line = "[notification] " + s.type() + " " + (s.title().isEmpty() ? "" : s.title() + ": ") + s.content();
        System.out.println(line);
        Window.log(line, s.actions());
    }

    /**
     * Records and prints the URL without opening it, unlike IntelliJ's browser launcher, which
     * opens it in a browser.
     */
    public static void browse(String url) {
        browsed.add(url);
        String line = "[browser] " + url;
        System.out.println(line);
        Window.log(line, List.of());
    }
}
