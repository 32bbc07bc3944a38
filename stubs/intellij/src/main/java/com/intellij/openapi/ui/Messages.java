// Stand-in for the IntelliJ Platform's Messages: real Swing option dialogs.
package com.intellij.openapi.ui;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class Messages {

    public static Icon getWarningIcon() {
        return UIManager.getIcon("OptionPane.warningIcon");
    }

    public static int showDialog(String message, String title, String[] options, int defaultOptionIndex, Icon icon) {
        return standin.Ide.onEdt(() -> JOptionPane.showOptionDialog(standin.Ide.frame(), message, title, JOptionPane.DEFAULT_OPTION,
                JOptionPane.PLAIN_MESSAGE, icon, options, options[defaultOptionIndex]));
    }

    public static void showErrorDialog(String message, String title) {
        standin.Ide.onEdt(() -> {
            JOptionPane.showMessageDialog(standin.Ide.frame(), message, title, JOptionPane.ERROR_MESSAGE);
            return null;
        });
    }

    public static void showInfoMessage(String message, String title) {
        standin.Ide.onEdt(() -> {
            JOptionPane.showMessageDialog(standin.Ide.frame(), message, title, JOptionPane.INFORMATION_MESSAGE);
            return null;
        });
    }
}
