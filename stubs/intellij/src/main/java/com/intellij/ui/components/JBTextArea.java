// Stand-in for com.intellij.ui.components.JBTextArea: a plain text area.
package com.intellij.ui.components;

import javax.swing.JTextArea;

public class JBTextArea extends JTextArea {
    public JBTextArea(String text) {
        super(text);
    }
}
