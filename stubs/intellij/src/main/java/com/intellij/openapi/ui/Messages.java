// Stand-in for the IntelliJ Platform's Messages: real Swing option dialogs, their long lines wrapped.
package com.intellij.openapi.ui;

import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class Messages {

    public static Icon getWarningIcon() {
        return UIManager.getIcon("OptionPane.warningIcon");
    }

    public static int showDialog(String message, String title, String[] options, int defaultOptionIndex, Icon icon) {
        return show(message, title, JOptionPane.PLAIN_MESSAGE, icon, options, options[defaultOptionIndex]);
    }

    public static void showErrorDialog(String message, String title) {
        show(message, title, JOptionPane.ERROR_MESSAGE, null, null, null);
    }

    public static void showInfoMessage(String message, String title) {
        show(message, title, JOptionPane.INFORMATION_MESSAGE, null, null, null);
    }

    /** Shows a modal option dialog; returns the index of the chosen option, -1 when closed. */
    private static int show(String message, String title, int type, Icon icon, Object[] options, Object initial) {
        return standin.Ide.onEdt(() -> {
            JOptionPane pane = new JOptionPane(message, type, JOptionPane.DEFAULT_OPTION, icon, options, initial) {
                @Override
                public int getMaxCharactersPerLineCount() {
                    return 80;
                }
            };
            JDialog dialog = pane.createDialog(standin.Ide.frame(), title);
            dialog.setVisible(true);
            dialog.dispose();
            return options == null ? -1 : Arrays.asList(options).indexOf(pane.getValue());
        });
    }
}
