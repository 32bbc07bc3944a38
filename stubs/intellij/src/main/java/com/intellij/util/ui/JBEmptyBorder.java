// Stand-in for com.intellij.util.ui.JBEmptyBorder: an empty border of the given insets.
package com.intellij.util.ui;

import java.awt.Insets;
import javax.swing.border.EmptyBorder;

public class JBEmptyBorder extends EmptyBorder {
    public JBEmptyBorder(Insets insets) {
        super(insets);
    }
}
