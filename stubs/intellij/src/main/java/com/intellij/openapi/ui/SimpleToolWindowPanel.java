// Stand-in for com.intellij.openapi.ui.SimpleToolWindowPanel: a tool window panel with one content component.
package com.intellij.openapi.ui;

import com.intellij.ui.components.JBPanelWithEmptyText;

import java.awt.BorderLayout;
import javax.swing.JComponent;

public class SimpleToolWindowPanel extends JBPanelWithEmptyText {
    private JComponent content;

    public SimpleToolWindowPanel(boolean vertical, boolean borderless) {
        super(new BorderLayout());
    }

    /** Replaces the content component. */
    public void setContent(JComponent component) {
        if (content != null && content.getParent() == this) remove(content);
        content = component;
        if (component != null) add(component, BorderLayout.CENTER);
        revalidate();
        repaint();
    }
}
