// Stand-in for com.intellij.util.ui.IndentedIcon: an icon padded by insets.
package com.intellij.util.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import javax.swing.Icon;

public class IndentedIcon implements Icon {
    private final Icon base;
    private final Insets insets;

    public IndentedIcon(Icon base, Insets insets) {
        this.base = base;
        this.insets = (Insets) insets.clone();
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        base.paintIcon(c, g, x + insets.left, y + insets.top);
    }

    @Override
    public int getIconWidth() {
        return insets.left + base.getIconWidth() + insets.right;
    }

    @Override
    public int getIconHeight() {
        return insets.top + base.getIconHeight() + insets.bottom;
    }
}
