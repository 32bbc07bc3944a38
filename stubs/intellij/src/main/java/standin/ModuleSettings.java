// Stand-in internals: the IDE's Module Settings dialog — for a chosen module, the editor tabs of its
// facets with their validators; OK applies the modified tabs.
package standin;

import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

final class ModuleSettings {

    private ModuleSettings() {
    }

    static void registerAction() {
        Actions.register("ModuleSettings", new AnAction() {
            @Override
            public void actionPerformed(AnActionEvent e) {
                if (e.getProject() != null) show(e.getProject());
            }
        }, "Module Settings...");
        Actions.addToGroup("FileMenu", Actions.get("ModuleSettings"));
    }

    /**
     * This dialog shows only the facet editor tabs of the selected module, whereas the IDE's
     * Project Structure dialog also edits a module's sources, paths and dependencies.
     */
    static void show(Project project) {
        JDialog dialog = new JDialog(Ide.frame(), "Module Settings", true);
        JComboBox<Module> modules = new JComboBox<>(ModuleManager.getInstance(project).getModules());
        JTabbedPane tabs = new JTabbedPane();
        JLabel status = new JLabel(" ");
        status.setForeground(Color.RED);
        List<FacetEditorTab> editors = new ArrayList<>();
        List<FacetEditorValidator> validators = new ArrayList<>();
        Runnable check = () -> {
            String error = null;
            for (FacetEditorValidator v : validators) {
                String result = v.check().toString();
                if (!"OK".equals(result) && error == null) error = result;
            }
            status.setText(error == null ? " " : error);
        };
        FacetValidatorsManager manager = (validator, watched) -> {
            validators.add(validator);
            for (JComponent c : watched)
                if (c instanceof JTextComponent t) t.getDocument().addDocumentListener(new DocumentListener() {
                    public void insertUpdate(DocumentEvent e) {
                        check.run();
                    }

                    public void removeUpdate(DocumentEvent e) {
                        check.run();
                    }

                    public void changedUpdate(DocumentEvent e) {
                    }
                });
        };
        Runnable load = () -> {
            tabs.removeAll();
            editors.clear();
            validators.clear();
            Module module = (Module) modules.getSelectedItem();
            if (module == null) return;
            for (ModelData.FacetEntry entry : module.getService(ModelData.Facets.class).facets)
                for (FacetEditorTab tab : entry.facet().getConfiguration().createEditorTabs(new FacetEditorContext() {
                }, manager)) {
                    editors.add(tab);
                    tabs.addTab(tab.getDisplayName(), tab.createComponent());
                    tab.reset();
                }
            check.run();
            dialog.pack();
        };
        modules.addActionListener(e -> load.run());
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            try {
                for (FacetEditorTab tab : editors) if (tab.isModified()) tab.apply();
                project.save();
                dialog.dispose();
            } catch (ConfigurationException ex) {
                status.setText(ex.getMessage());
                dialog.pack();
            }
        });
        JButton cancel = new JButton("Abbrechen");
        cancel.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel south = new JPanel(new BorderLayout());
        south.add(status, BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);
        dialog.getContentPane().add(modules, BorderLayout.NORTH);
        dialog.getContentPane().add(tabs, BorderLayout.CENTER);
        dialog.getContentPane().add(south, BorderLayout.SOUTH);
        load.run();
        dialog.setLocationRelativeTo(Ide.frame());
        dialog.setVisible(true);
    }
}
