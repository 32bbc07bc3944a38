// Stand-in for com.intellij.ui.ScrollPaneFactory: creates scroll panes.
package com.intellij.ui;

import java.awt.Component;
import javax.swing.JScrollPane;

/**
 * Returns plain Swing scroll panes, where IntelliJ's factory builds JBScrollPane instances.
 */
public final class ScrollPaneFactory {
    private ScrollPaneFactory() {
    }

    public static JScrollPane createScrollPane(Component view) {
        return new JScrollPane(view);
    }

    public static JScrollPane createScrollPane(Component view, boolean withoutBorder) {
        JScrollPane pane = new JScrollPane(view);
        if (withoutBorder) pane.setBorder(null);
        return pane;
    }
}
