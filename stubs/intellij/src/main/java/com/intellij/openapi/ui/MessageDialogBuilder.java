// Stand-in for the IntelliJ Platform's MessageDialogBuilder: an OK/Cancel question as a Swing dialog.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.JOptionPane;

/**
 * ask ignores its project in this stub, unlike the IntelliJ Platform, which uses it to choose the
 * dialog's parent window.
 */
public abstract class MessageDialogBuilder {

    final String title;
    final String message;
    int messageType = JOptionPane.QUESTION_MESSAGE;

    MessageDialogBuilder(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public static OkCancelDialogBuilder okCancel(String title, String message) {
        return new OkCancelDialogBuilder(title, message);
    }

    public static final class OkCancelDialogBuilder extends MessageDialogBuilder {

        OkCancelDialogBuilder(String title, String message) {
            super(title, message);
        }

        public OkCancelDialogBuilder asWarning() {
            messageType = JOptionPane.WARNING_MESSAGE;
            return this;
        }

        public boolean ask(Project project) {
            return standin.Ide.onEdt(() -> JOptionPane.showConfirmDialog(standin.Ide.frame(), message, title,
                    JOptionPane.OK_CANCEL_OPTION, messageType) == JOptionPane.OK_OPTION);
        }
    }
}
