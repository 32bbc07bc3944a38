// Stand-in for com.intellij.ide.wizard.comment.CommentNewProjectWizardStep: a step that shows a comment text in the form.
package com.intellij.ide.wizard.comment;

import com.intellij.ide.wizard.AbstractNewProjectWizardStep;
import com.intellij.ide.wizard.NewProjectWizardStep;
import com.intellij.ui.dsl.builder.Panel;

import javax.swing.JLabel;

import kotlin.Unit;

public abstract class CommentNewProjectWizardStep extends AbstractNewProjectWizardStep {
    public CommentNewProjectWizardStep(NewProjectWizardStep parent) {
        super(parent);
    }

    public abstract String getComment();

    @Override
    public void setupUI(Panel builder) {
        String text = getComment() == null ? "" : getComment();
        // Markup is escaped and shown as plain text, whereas the platform renders it as HTML.
        JLabel label = new JLabel("<html><body style='width:360px'>"
                + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</body></html>");
        label.setName("comment");
        builder.row("", row -> {
            row.cell(label);
            return Unit.INSTANCE;
        });
    }
}
