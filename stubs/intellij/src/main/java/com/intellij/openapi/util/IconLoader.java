// Stand-in for the IntelliJ Platform's IconLoader: the plugin's SVG icons are shown as blank 16x16 icons.
package com.intellij.openapi.util;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public final class IconLoader {

    public static Icon getIcon(String path, Class<?> owner) {
        if (owner.getResource(path) == null)
            throw new IllegalStateException("icon not found: " + path);
        // Paints nothing at a fixed 16x16, unlike IntelliJ, which draws the loaded image.
        return new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
            }

            public int getIconWidth() {
                return 16;
            }

            public int getIconHeight() {
                return 16;
            }

            @Override
            public String toString() {
                return path;
            }
        };
    }

    public static Icon getTransparentIcon(Icon icon, float alpha) {
        return icon;
    }
}
