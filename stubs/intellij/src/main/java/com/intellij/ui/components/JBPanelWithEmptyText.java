// Stand-in for com.intellij.ui.components.JBPanelWithEmptyText: a panel that shows a text while it has no children.
package com.intellij.ui.components;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.LayoutManager;
import javax.swing.JPanel;

public class JBPanelWithEmptyText extends JPanel {
    private String emptyText = "";

    public JBPanelWithEmptyText() {
        super(new BorderLayout());
    }

    public JBPanelWithEmptyText(LayoutManager layout) {
        super(layout);
    }

    public JBPanelWithEmptyText withEmptyText(String text) {
        emptyText = text;
        repaint();
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getComponentCount() == 0) EmptyText.paint(this, g, emptyText);
    }

    @Override
    protected String paramString() {
        return super.paramString() + ",emptyText=" + emptyText;
    }
}
