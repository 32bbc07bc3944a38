// Stand-in internals: runs the new-project wizard of a registered ModuleBuilder (a GeneratorNewProjectWizardBuilderAdapter) as one Swing dialog.
package standin;

import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.ide.wizard.GeneratorNewProjectWizard;
import com.intellij.ide.wizard.NewProjectWizardStep;
import com.intellij.ide.wizard.UIWizardUtil;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;
import java.util.stream.Stream;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The generator's step chain builds one form (its steps' setupUI in order: comment, name and
 * location, Git option, the plugin's own rows). On "Erstellen" the folder location/name is created,
 * {@code openProject} opens or creates the project there, then the chain's setupProject runs in
 * order and the project is saved.
 */
public final class NewProjectWizardRunner {
    private NewProjectWizardRunner() {
    }

    /** Shows the wizard (call on the event thread); returns the set-up project, or null if cancelled. */
    public static Project run(Component parent, ModuleBuilder builder, Function<Path, Project> openProject) {
        GeneratorNewProjectWizard generator = generator(builder);
        NewProjectWizardStep step = generator.createStep(new WizardContext() {
        });
        FormPanel form = new FormPanel();
        util("setupUI", step, form);
        Object base = util("baseStep", step);

        Window owner = parent instanceof Window w ? w : parent != null ? SwingUtilities.getWindowAncestor(parent) : Ide.frame();
        JDialog dialog = new JDialog(owner,
                "Neues Projekt: " + generator.getName(), JDialog.DEFAULT_MODALITY_TYPE);
        JLabel header = new JLabel(generator.getName(), generator.getIcon(), JLabel.LEFT);
        header.setToolTipText(generator.getDescription());
        JLabel error = new JLabel(" ");
        error.setForeground(new java.awt.Color(0xC0392B));
        boolean[] ok = {false};
        JButton create = new JButton("Erstellen");
        create.setName("createProject");
        create.addActionListener(e -> {
            // A message from the name-and-location step's validate shows in red and keeps the
            // dialog open. Without that step, no check is made.
            String problem = base == null ? null : (String) Reflect.call(base, "validate");
            if (problem != null) {
                error.setText(problem);
                return;
            }
            // If the target folder already has entries, creation needs a Yes in the confirm
            // dialog; any other answer leaves the wizard open unchanged.
            if (base != null && notEmpty((Path) Reflect.call(base, "projectPath"))
                    && JOptionPane.showConfirmDialog(dialog, "Der Ordner ist nicht leer. Trotzdem dort erstellen?",
                    "Neues Projekt", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
            ok[0] = true;
            dialog.dispose();
        });
        JButton cancel = new JButton("Abbrechen");
        cancel.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(create);
        buttons.add(cancel);
        JPanel south = new JPanel(new BorderLayout());
        south.add(error, BorderLayout.CENTER);
        south.add(buttons, BorderLayout.EAST);
        JPanel root = new JPanel(new BorderLayout(8, 8));
        root.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        root.add(header, BorderLayout.NORTH);
        root.add(form.getComponent(), BorderLayout.CENTER);
        root.add(south, BorderLayout.SOUTH);
        dialog.setContentPane(root);
        dialog.getRootPane().setDefaultButton(create);
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
        if (!ok[0]) return null;
        return finish(step, base == null ? null : (Path) Reflect.call(base, "projectPath"), openProject);
    }

    /**
     * The same without a dialog: builds the form (so the plugin's rows preselect their values), takes
     * {@code projectDir} as location/name and sets the project up there.
     */
    public static Project create(ModuleBuilder builder, Path projectDir, Function<Path, Project> openProject) {
        NewProjectWizardStep step = generator(builder).createStep(new WizardContext() {
        });
        util("setupUI", step, new FormPanel());
        Object base = util("baseStep", step);
        if (base != null) Reflect.call(base, "choose", projectDir);
        return finish(step, projectDir.toAbsolutePath().normalize(), openProject);
    }

    /**
     * A null dir means the wizard had no name-and-location step, so there is nowhere to create the
     * project.
     */
    private static Project finish(NewProjectWizardStep step, Path dir, Function<Path, Project> openProject) {
        if (dir == null) throw new IllegalStateException("the wizard has no name and location step");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Project project = openProject.apply(dir);
        util("setupProject", step, project);
        project.save();
        return project;
    }

    private static GeneratorNewProjectWizard generator(ModuleBuilder builder) {
        GeneratorNewProjectWizard generator = (GeneratorNewProjectWizard) util("generator", builder);
        if (generator == null) throw new IllegalArgumentException(builder.getClass().getName() + " is no generator wizard builder");
        return generator;
    }

    private static boolean notEmpty(Path dir) {
        if (!Files.isDirectory(dir)) return false;
        try (Stream<Path> entries = Files.list(dir)) {
            return entries.findAny().isPresent();
        } catch (IOException e) {
            return false;
        }
    }

    /** Calls a package-private static helper of UIWizardUtil. */
    private static Object util(String name, Object... args) {
        // Takes the first declared method whose name and argument count match and invokes it
        // statically. A RuntimeException or Error thrown inside is rethrown as it is, so callers
        // see the helper's own failure.
        for (Method m : UIWizardUtil.class.getDeclaredMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            try {
                m.setAccessible(true);
                return m.invoke(null, args);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                if (e.getCause() instanceof Error err) throw err;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no UIWizardUtil." + name);
    }
}
