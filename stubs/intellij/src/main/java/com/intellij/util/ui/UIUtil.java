// Stand-in for com.intellij.util.ui.UIUtil: look-and-feel colours, insets and tree icons.
package com.intellij.util.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;
import javax.swing.Icon;
import javax.swing.UIManager;

public final class UIUtil {
    private UIUtil() {
    }

    public static Color getEditorPaneBackground() {
        return color("EditorPane.background", Color.WHITE);
    }

    public static Color getLabelTextForeground() {
        return color("Label.foreground", Color.BLACK);
    }

    public static Insets getRegularPanelInsets() {
        return new Insets(8, 12, 8, 12);
    }

    public static Icon getTreeCollapsedIcon() {
        return icon("Tree.collapsedIcon", false);
    }

    public static Icon getTreeExpandedIcon() {
        return icon("Tree.expandedIcon", true);
    }

    private static Color color(String key, Color fallback) {
        Color c = UIManager.getColor(key);
        return c != null ? new Color(c.getRGB(), true) : fallback;
    }

    private static Icon icon(String key, boolean expanded) {
        Icon i = UIManager.getIcon(key);
        return i != null ? i : new Arrow(expanded);
    }

    /** Fallback tree arrow when the look and feel has none. */
    private record Arrow(boolean expanded) implements Icon {
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(Color.GRAY);
            Polygon p = expanded
                    ? new Polygon(new int[]{x + 2, x + 10, x + 6}, new int[]{y + 4, y + 4, y + 9}, 3)
                    : new Polygon(new int[]{x + 4, x + 9, x + 4}, new int[]{y + 2, y + 6, y + 10}, 3);
            g.fillPolygon(p);
        }

        @Override
        public int getIconWidth() {
            return 12;
        }

        @Override
        public int getIconHeight() {
            return 12;
        }
    }
}
