// Stand-in for com.intellij.ide.wizard.GitNewProjectWizardStep: the "create Git repository" option (runs git init).
package com.intellij.ide.wizard;

import com.intellij.openapi.project.Project;
import com.intellij.ui.dsl.builder.Panel;

import java.io.File;
import java.util.concurrent.TimeUnit;
import javax.swing.JCheckBox;

import kotlin.Unit;

public class GitNewProjectWizardStep extends AbstractNewProjectWizardStep {
    private final JCheckBox git = new JCheckBox("Git-Repository erstellen");

    public GitNewProjectWizardStep(NewProjectWizardBaseStep parent) {
        super(parent);
        git.setName("createGitRepository");
    }

    @Override
    public void setupUI(Panel builder) {
        builder.row("", row -> {
            row.cell(git);
            return Unit.INSTANCE;
        });
    }

    /** With the option chosen, runs {@code git init} in the project folder (a failure is only reported). */
    @Override
    public void setupProject(Project project) {
        if (!git.isSelected() || project.getBasePath() == null) return;
        try {
            Process p = new ProcessBuilder("git", "init").directory(new File(project.getBasePath()))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0) System.err.println("[new project] git init failed");
        } catch (Exception e) {
            System.err.println("[new project] git init failed: " + e);
        }
    }
}
