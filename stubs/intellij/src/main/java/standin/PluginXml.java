// Stand-in internals: reads the plugin's META-INF/plugin.xml from the classpath and registers what it
// declares — services, listeners, actions and groups, notification groups, startup activities and
// the other extensions — as the IDE does when it loads a plugin.
package standin;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.ProjectActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public final class PluginXml {

    private static Element root;

    private PluginXml() {
    }

    private static synchronized Element root() {
        if (root == null) {
            try (InputStream in = PluginXml.class.getResourceAsStream("/META-INF/plugin.xml")) {
                if (in == null) throw new IllegalStateException("no META-INF/plugin.xml on the classpath");
                // Only this file is parsed. Unlike the IDE, this stub does not follow XInclude
                // elements or the config files of <depends> entries.
                root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            } catch (Exception e) {
                throw new IllegalStateException("cannot read plugin.xml", e);
            }
        }
        return root;
    }

    /** The attributes of every extension of the given name (e.g. "toolWindow"), in file order. */
    public static List<Map<String, String>> extensions(String name) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Element ext : children(root(), "extensions"))
            for (Element e : children(ext, name)) result.add(attributes(e));
        return result;
    }

    static void loadApplication() {
        Ide.App app = (Ide.App) Ide.application();
        for (Map<String, String> s : extensions("applicationService"))
            app.services.declare(s.getOrDefault("serviceInterface", s.get("serviceImplementation")), s.get("serviceImplementation"));
        for (Map<String, String> g : extensions("notificationGroup"))
            Notifications.declareGroup(g.get("id"), "STICKY_BALLOON".equals(g.get("displayType")));
        for (Element listeners : children(root(), "applicationListeners"))
            for (Element l : children(listeners, "listener"))
                Bus.subscribe(app.bus, load(l.getAttribute("topic")), instantiate(l.getAttribute("class"), null));
        for (Map<String, String> s : extensions("moduleService"))
            ModuleServices.add(s.getOrDefault("serviceInterface", s.get("serviceImplementation")), s.get("serviceImplementation"));
        for (Map<String, String> e : extensions("facetType"))
            FacetTypes.register((com.intellij.facet.FacetType<?, ?>) instantiate(e.get("implementation"), null));
        for (Map<String, String> e : extensions("fileEditorProvider"))
            EditorTabs.PROVIDERS.add((com.intellij.openapi.fileEditor.impl.text.TextEditorProvider) instantiate(e.get("implementation"), null));
        for (Map<String, String> e : extensions("editorNotificationProvider"))
            EditorNotificationHooks.PROVIDERS.add((com.intellij.ui.EditorNotificationProvider) instantiate(e.get("implementation"), null));
        for (Map<String, String> e : extensions("treeStructureProvider"))
            ProjectViewModel.TREE_STRUCTURE_PROVIDERS.add((com.intellij.ide.projectView.TreeStructureProvider) instantiate(e.get("implementation"), null));
        for (Map<String, String> e : extensions("projectViewNodeDecorator"))
            ProjectViewModel.NODE_DECORATORS.add((com.intellij.ide.projectView.ProjectViewNodeDecorator) instantiate(e.get("implementation"), null));
        List<Element> actionLists = children(root(), "actions");
        for (Element actions : actionLists) loadActions(actions, null);
        for (Element actions : actionLists) addToGroups(actions);
    }

    /** After all actions are registered, so a group may come later in the file than its actions. */
    private static void addToGroups(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element e) || !(e.getTagName().equals("action") || e.getTagName().equals("group"))) continue;
            // Anchor and relative-to-action are ignored here, whereas the IDE uses them to
            // position the action within the group.
            for (Element add : children(e, "add-to-group")) Actions.addToGroup(add.getAttribute("group-id"), Actions.get(e.getAttribute("id")));
            addToGroups(e);
        }
    }

    /** The module builder plugin.xml declares, or null. */
    static com.intellij.ide.util.projectWizard.ModuleBuilder moduleBuilder() {
        for (Map<String, String> e : extensions("moduleBuilder"))
            return (com.intellij.ide.util.projectWizard.ModuleBuilder) instantiate(e.get("builderClass"), null);
        return null;
    }

    static void loadProject(StandinProject project) {
        ProjectModelStore.load(project);
        for (Element listeners : children(root(), "projectListeners"))
            for (Element l : children(listeners, "listener"))
                Bus.subscribe(project.getMessageBus(), load(l.getAttribute("topic")), instantiate(l.getAttribute("class"), project));
    }

    /** The project's tool windows and startup activities, once its model is in place. */
    static void startProject(Project project) {
        for (Map<String, String> t : extensions("toolWindow"))
            ToolWindows.register(project, t.get("id"), (com.intellij.openapi.wm.ToolWindowFactory) instantiate(t.get("factoryClass"), null));
        for (Map<String, String> a : extensions("postStartupActivity")) {
            ProjectActivity activity = (ProjectActivity) instantiate(a.get("implementation"), null);
            // The continuation has an empty context and discards the outcome, so a failure
            // reported through it is lost. The IDE instead runs the activity in a project
            // coroutine scope.
            Ide.application().executeOnPooledThread(() -> activity.execute(project, continuation()));
        }
    }

    private static void loadActions(Element parent, String groupId) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element e)) continue;
            String tag = e.getTagName();
            if (tag.equals("action") || tag.equals("group")) {
                String id = e.getAttribute("id");
                String className = e.getAttribute("class");
                // A group without a class attribute fails here, because getAttribute gives an
                // empty class name. The IDE creates a DefaultActionGroup for such a group.
                AnAction action = (AnAction) instantiate(className, null);
                Actions.register(id, action, e.getAttribute("text"));
                if (groupId != null) Actions.addToGroup(groupId, action);
                if (tag.equals("group")) loadActions(e, id);
            }
        }
    }

    static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("plugin.xml names a missing class " + name, e);
        }
    }

    /** Creates a plugin class through its constructor taking the project, or its no-argument one. */
    static Object instantiate(String className, Project project) {
        Class<?> type = load(className);
        try {
            if (project != null) {
                for (var c : type.getDeclaredConstructors())
                    if (c.getParameterCount() == 1 && c.getParameterTypes()[0] == Project.class) {
                        c.setAccessible(true);
                        return c.newInstance(project);
                    }
            }
            var c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    static Continuation<Object> continuation() {
        return new Continuation<>() {
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            public void resumeWith(Object result) {
            }
        };
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element e && e.getTagName().equals(tag)) result.add(e);
        return result;
    }

    private static Map<String, String> attributes(Element e) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            map.put(a.getNodeName(), a.getNodeValue());
        }
        return map;
    }
}
