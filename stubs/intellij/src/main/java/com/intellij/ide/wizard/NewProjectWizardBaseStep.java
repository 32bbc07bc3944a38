// Stand-in for com.intellij.ide.wizard.NewProjectWizardBaseStep: the project name and location fields.
package com.intellij.ide.wizard;

import com.intellij.ui.dsl.builder.Panel;

import java.awt.Dimension;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import kotlin.Unit;

public class NewProjectWizardBaseStep extends AbstractNewProjectWizardStep {
    private final JTextField name = new JTextField(24);
    private final JTextField location = new JTextField(24);
    private boolean bottomGap = true;

    public NewProjectWizardBaseStep(NewProjectWizardStep parent) {
        super(parent);
        // The default location here is always under the home folder, while the platform starts
        // from the configured default project folder.
        Path dir = Path.of(System.getProperty("user.home"), "IdeaProjects");
        String candidate = "untitled";
        for (int i = 1; Files.exists(dir.resolve(candidate)); i++) candidate = "untitled" + i;
        name.setText(candidate);
        name.setName("projectName");
        location.setText(dir.toString());
        location.setName("projectLocation");
    }

    /** Kotlin-internal setter (name as seen from Java): whether a gap follows the fields. */
    public void setBottomGap$intellij_platform_ide_impl(boolean bottomGap) {
        this.bottomGap = bottomGap;
    }

    @Override
    public void setupUI(Panel builder) {
        builder.row("Name:", row -> {
            row.cell(name);
            return Unit.INSTANCE;
        });
        // A Swing JFileChooser stands in for the platform's own folder chooser with its browse
        // field.
        JButton browse = new JButton("...");
        browse.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(location.getText());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(location) == JFileChooser.APPROVE_OPTION)
                location.setText(chooser.getSelectedFile().getAbsolutePath());
        });
        builder.row("Location:", row -> {
            row.cell(location);
            row.cell(browse);
            return Unit.INSTANCE;
        });
        if (bottomGap) {
            JPanel gap = new JPanel();
            gap.setPreferredSize(new Dimension(1, 12));
            builder.row("", row -> {
                row.cell(gap);
                return Unit.INSTANCE;
            });
        }
    }

    String projectName() {
        return name.getText().trim();
    }

    /** The folder of the new project: location/name. */
    Path projectPath() {
        return Path.of(location.getText().trim()).resolve(projectName()).toAbsolutePath().normalize();
    }

    /** Uses {@code dir} as location/name (for runs without the dialog). */
    void choose(Path dir) {
        Path abs = dir.toAbsolutePath().normalize();
        name.setText(abs.getFileName().toString());
        location.setText(abs.getParent() == null ? abs.toString() : abs.getParent().toString());
    }

    /** An error message, or null when name and location are usable. */
    String validate() {
        if (projectName().isEmpty()) return "Der Projektname darf nicht leer sein.";
        if (location.getText().isBlank()) return "Der Speicherort darf nicht leer sein.";
        try {
            projectPath();
        } catch (InvalidPathException e) {
            return "Ungültiger Pfad: " + e.getMessage();
        }
        return null;
    }
}
