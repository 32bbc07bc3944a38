package de.zenbeto.sls.subato.intellij.core.common.util;

import javax.swing.JTextPane;

public class JTextPaneFactory {

    /**
     * A text pane that shows text the user can select and copy but not edit.
     */
    public static JTextPane readOnly() {
        JTextPane textPane = new JTextPane();
        textPane.setEditable(false);
        return textPane;
    }

}
