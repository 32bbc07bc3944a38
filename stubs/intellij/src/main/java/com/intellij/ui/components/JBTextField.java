// Stand-in for com.intellij.ui.components.JBTextField: a plain text field.
package com.intellij.ui.components;

import javax.swing.JTextField;

public class JBTextField extends JTextField {
    public JBTextField(int columns) {
        super(columns);
    }

    public JBTextField(String text) {
        super(text);
    }
}
