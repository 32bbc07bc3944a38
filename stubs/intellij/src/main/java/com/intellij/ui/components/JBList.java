// Stand-in for com.intellij.ui.components.JBList: a list that shows a text while it is empty.
package com.intellij.ui.components;

import java.awt.Graphics;
import javax.swing.JList;

public class JBList<E> extends JList<E> {
    private String emptyText = "";

    public JBList() {
        super();
    }

    public void setEmptyText(String text) {
        emptyText = text;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getModel().getSize() == 0) EmptyText.paint(this, g, emptyText);
    }

    @Override
    protected String paramString() {
        return super.paramString() + ",emptyText=" + emptyText;
    }
}
