// Stand-in internals: the IDE's one window — menu bar with the registered actions in their groups, a
// Find Action field that runs any action by id or text, tool windows and the log of notifications and
// browser URLs as tabs, and a status line.
package standin;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.ide.actions.DeleteAction;
import com.intellij.ide.actions.ImportModuleAction;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.roots.ui.configuration.actions.NewModuleAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.TreePath;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Window {

    private static JFrame frame;
    private static JPanel logPanel;
    private static JLabel status;
    static JTabbedPane bottomTabs;
    static JTabbedPane editorTabs;
    static JPanel leftPanel;
    private static boolean rebuilding;
    /** The text area that shows each open document now; following is set while it takes the document's text. */
    private static final Map<DocumentImpl, JTextArea> views = new java.util.HashMap<>();
    private static boolean following;
    private static final Map<String, JPanel> toolWindowPanels = new java.util.HashMap<>();

    private Window() {
    }

    /** The IDE's own menus and actions, before the plugin's are added to them. */
    static void registerIdeActions() {
        Actions.register("MainMenu", new DefaultActionGroup(), "Main Menu");
        // Only these five top-level menus are registered. IntelliJ's main menu also has groups
        // such as ViewMenu, NavigateMenu, CodeMenu, WindowMenu and HelpMenu, and none of those
        // exist here.
        for (String[] menu : new String[][]{{"FileMenu", "File"}, {"EditMenu", "Edit"}, {"BuildMenu", "Build"}, {"RunMenu", "Run"}, {"ToolsMenu", "Tools"}}) {
            Actions.register(menu[0], new DefaultActionGroup(), menu[1]);
            Actions.addToGroup("MainMenu", Actions.get(menu[0]));
        }
        Actions.register("ProjectViewPopupMenu", new DefaultActionGroup(), "Project View Popup");
        Actions.register("NewProject", new AnAction() {
            @Override
            public void actionPerformed(AnActionEvent e) {
                Ide.newProject();
            }
        }, "New Project...");
        Actions.register("NewModule", new NewModuleAction(), "New Module...");
        Actions.register("ImportModule", new ImportModuleAction(), "Import Module...");
        Actions.register("$Delete", new DeleteAction(), "Delete");
        for (String id : new String[]{"NewProject", "NewModule", "ImportModule"}) Actions.addToGroup("FileMenu", Actions.get(id));
        Actions.addToGroup("EditMenu", Actions.get("$Delete"));
        Actions.addToGroup("ProjectViewPopupMenu", Actions.get("$Delete"));
        BuildRun.registerActions();
        ModuleSettings.registerAction();
    }

    public static void show() {
        Ide.onEdt(() -> {
            frame = new JFrame("Stand-in IDE");
            frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            frame.addWindowListener(new java.awt.event.WindowAdapter() {
                @Override
                public void windowClosing(java.awt.event.WindowEvent e) {
                    Ide.shutdown();
                    frame.dispose();
                    System.exit(0);
                }
            });
            Ide.setFrame(frame);
            frame.setJMenuBar(menuBar());

            JTextField find = new JTextField(30);
            find.setName("findAction");
            find.addActionListener(e -> findAction(find.getText().trim()));
            JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
            top.add(new JLabel("Find Action:"));
            top.add(find);

            logPanel = new JPanel();
            logPanel.setLayout(new BoxLayout(logPanel, BoxLayout.Y_AXIS));
            bottomTabs = new JTabbedPane();
            bottomTabs.addTab("Log", new JScrollPane(logPanel));
            editorTabs = new JTabbedPane();
            editorTabs.addChangeListener(e -> {
                int i = editorTabs.getSelectedIndex();
                if (rebuilding) return;
                List<Project> open = Ide.openProjects();
                if (i < 0 || open.isEmpty()) return;
                List<EditorTabs.Tab> tabs = EditorTabs.of(open.get(0)).tabs();
                if (i < tabs.size()) EditorTabs.of(open.get(0)).select(tabs.get(i).file());
            });
            leftPanel = new JPanel(new BorderLayout());
            JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, editorTabs);
            main.setDividerLocation(280);
            JSplitPane all = new JSplitPane(JSplitPane.VERTICAL_SPLIT, main, bottomTabs);
            all.setDividerLocation(380);
            status = new JLabel(" ");

            frame.getContentPane().add(top, BorderLayout.NORTH);
            frame.getContentPane().add(all, BorderLayout.CENTER);
            frame.getContentPane().add(status, BorderLayout.SOUTH);
            frame.setSize(new Dimension(1100, 760));
            frame.setVisible(true);
            // Registered once: they act on whichever project is open at the time.
            EditorNotificationHooks.addListener((p, file) -> SwingUtilities.invokeLater(() -> showEditors(p)));
            ModelData.addListener(() -> {
                for (Project p : Ide.openProjects()) ProjectViewModel.of(p).refresh();
                refreshMenuBar();
            });
            return null;
        });
    }

    private static void findAction(String query) {
        for (String id : Actions.ids()) {
            AnAction action = Actions.get(id);
            Object[] state = Actions.update(action, Actions.event(null, action));
            // Runs at once the first action whose id equals the query or whose text matches it,
            // ignoring case, whereas IntelliJ's Find Action lists fuzzy matches by name for the
            // user to pick from.
            if (id.equals(query) || query.equalsIgnoreCase(String.valueOf(state[0]))) {
                if (!Actions.perform(action, null)) log("[find action] " + query + " is not available here", List.of());
                return;
            }
        }
        log("[find action] no action " + query, List.of());
    }

    /** The main menu's groups that are visible now (rebuilt when a project opens, closes or changes). */
    private static JMenuBar menuBar() {
        JMenuBar bar = new JMenuBar();
        for (AnAction child : Actions.children((ActionGroup) Actions.get("MainMenu"))) {
            if (child instanceof ActionGroup group && (Boolean) Actions.update(group, Actions.event(null, group))[2]) bar.add(menu(group));
        }
        return bar;
    }

    private static void refreshMenuBar() {
        if (frame != null) SwingUtilities.invokeLater(() -> {
            frame.setJMenuBar(menuBar());
            frame.revalidate();
        });
    }

    private static JMenu menu(ActionGroup group) {
        Object[] state = Actions.update(group, Actions.event(null, group));
        JMenu menu = new JMenu(String.valueOf(state[0]));
        menu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                menu.removeAll();
                fill(menu, group);
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
        return menu;
    }

    /** Adds the group's visible children to a menu or popup, each updated now. */
    static void fill(JComponent menu, ActionGroup group) {
        for (AnAction child : Actions.children(group)) {
            Object[] state = Actions.update(child, Actions.event(menu, child));
            if (!(Boolean) state[2]) continue;
            JMenuItem item;
            if (child instanceof ActionGroup sub) {
                JMenu subMenu = new JMenu(String.valueOf(state[0]));
                fill(subMenu, sub);
                item = subMenu;
            } else {
                item = new JMenuItem(String.valueOf(state[0]), (Icon) state[3]);
                item.addActionListener(e -> Actions.perform(child, menu));
            }
            item.setEnabled((Boolean) state[1]);
            menu.add(item);
        }
    }

    static void log(String line, List<AnAction> actions) {
        if (logPanel == null) return;
        SwingUtilities.invokeLater(() -> {
            JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
            row.add(new JLabel(line));
            for (AnAction action : actions) {
                JButton button = new JButton(action.toString());
                button.addActionListener(e -> Actions.perform(action, button));
                row.add(button);
            }
            row.setAlignmentX(Component.LEFT_ALIGNMENT);
            row.setMaximumSize(new Dimension(Integer.MAX_VALUE, row.getPreferredSize().height));
            logPanel.add(row);
            logPanel.revalidate();
        });
    }

    static void status(String text) {
        if (status != null) SwingUtilities.invokeLater(() -> status.setText(text.isEmpty() ? " " : text));
    }

    static void projectOpened(Project project) {
        Actions.context = () -> {
            Map<String, Object> values = new LinkedHashMap<>();
            values.put("project", project);
            values.put("selectedItems", ProjectViewModel.of(project).selectedItems());
            return values;
        };
        if (frame == null) return;
        SwingUtilities.invokeLater(() -> {
            frame.setTitle("Stand-in IDE - " + project.getBasePath());
            JTree tree = new JTree();
            tree.setName("projectView");
            ProjectViewModel.of(project).install(tree);
            tree.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                    if (path == null) return;
                    tree.setSelectionPath(path);
                    if (SwingUtilities.isRightMouseButton(e)) {
                        JPopupMenu popup = new JPopupMenu();
                        fill(popup, (ActionGroup) Actions.get("ProjectViewPopupMenu"));
                        popup.show(tree, e.getX(), e.getY());
                    } else if (e.getClickCount() == 2) {
                        for (VirtualFile file : ProjectViewModel.of(project).selectedFiles())
                            if (!file.isDirectory()) EditorTabs.of(project).open(file, true);
                    }
                }
            });
            leftPanel.removeAll();
            leftPanel.add(new JScrollPane(tree), BorderLayout.CENTER);
            leftPanel.revalidate();
        });
        ToolWindows.addListener(project, window -> SwingUtilities.invokeLater(() -> showToolWindow(window)));
        for (ToolWindowImpl window : ToolWindows.list(project)) SwingUtilities.invokeLater(() -> showToolWindow(window));
        EditorTabs.of(project).addListener(() -> SwingUtilities.invokeLater(() -> showEditors(project)));
        refreshMenuBar();
    }

    /** A tool window as a bottom tab (its title actions as buttons above it). */
    private static void showToolWindow(ToolWindowImpl window) {
        // Every tool window becomes a bottom tab keyed by its title, whatever anchor it declares,
        // whereas IntelliJ places tool windows on the left, right or bottom edge by their anchor.
        JPanel panel = toolWindowPanels.computeIfAbsent(window.getTitle(), title -> new JPanel(new BorderLayout()));
        int index = bottomTabs.indexOfComponent(panel);
        JPanel actions = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        for (AnAction action : window.getTitleActions()) {
            Object[] state = Actions.update(action, Actions.event(panel, action));
            JButton button = new JButton(String.valueOf(state[0]), (Icon) state[3]);
            button.addActionListener(e -> Actions.perform(action, button));
            actions.add(button);
        }
        panel.removeAll();
        panel.add(actions, BorderLayout.NORTH);
        panel.add(window.getComponent(), BorderLayout.CENTER);
        if (index < 0) bottomTabs.addTab(window.getTitle(), panel);
        if (window.isVisible()) bottomTabs.setSelectedComponent(panel);
        panel.revalidate();
        panel.repaint();
    }

    /** The open editor tabs: each a text area over the file's document, under its notification panels. */
    private static void showEditors(Project project) {
        EditorTabs tabs = EditorTabs.of(project);
        rebuilding = true;
        editorTabs.removeAll();
        for (EditorTabs.Tab tab : tabs.tabs()) {
            DocumentImpl document = (DocumentImpl) FileDocumentManager.getInstance().getDocument(tab.file());
            JTextArea text = new JTextArea(document.getText());
            text.setName("editor:" + tab.file().getName());
            text.setEditable(!(tab.editor() instanceof TextEditor t && t.getEditor().isViewer()));
            if (views.put(document, text) == null) document.addChangeListener(() -> SwingUtilities.invokeLater(() -> follow(document)));
            text.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    changed();
                }

                public void removeUpdate(DocumentEvent e) {
                    changed();
                }

                public void changedUpdate(DocumentEvent e) {
                }

                private void changed() {
                    if (!following && !document.getText().equals(text.getText())) document.edit(text.getText());
                }
            });
            text.getInputMap().put(KeyStroke.getKeyStroke("control S"), "save");
            text.getActionMap().put("save", new AbstractAction() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    FileDocumentManager.getInstance().saveAllDocuments();
                }
            });
            JPanel panel = new JPanel(new BorderLayout());
            JPanel notifications = new JPanel();
            notifications.setLayout(new BoxLayout(notifications, BoxLayout.Y_AXIS));
            for (JComponent c : EditorNotificationHooks.collect(project, tab.file(), tab.editor())) notifications.add(c);
            panel.add(notifications, BorderLayout.NORTH);
            panel.add(new JScrollPane(text), BorderLayout.CENTER);
            editorTabs.addTab(tab.file().getName(), panel);
            if (tab == tabs.selected()) editorTabs.setSelectedComponent(panel);
        }
        rebuilding = false;
    }

    /** Shows the document's current text in its editor (after a reload from disk or a change by the plugin). */
    private static void follow(DocumentImpl document) {
        JTextArea text = views.get(document);
        if (text == null || text.getText().equals(document.getText())) return;
        int caret = text.getCaretPosition();
        following = true;
        text.setText(document.getText());
        following = false;
        text.setCaretPosition(Math.min(caret, text.getDocument().getLength()));
    }

    static void projectClosed(Project project) {
        Actions.context = LinkedHashMap::new;
        if (bottomTabs != null) SwingUtilities.invokeLater(() -> {
            for (JPanel panel : toolWindowPanels.values()) bottomTabs.remove(panel);
            toolWindowPanels.clear();
        });
        refreshMenuBar();
    }
}
