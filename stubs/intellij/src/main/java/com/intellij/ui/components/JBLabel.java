// Stand-in for com.intellij.ui.components.JBLabel: a plain label.
package com.intellij.ui.components;

import javax.swing.JLabel;

public class JBLabel extends JLabel {
    public JBLabel() {
        super();
    }

    public JBLabel(String text) {
        super(text);
    }
}
