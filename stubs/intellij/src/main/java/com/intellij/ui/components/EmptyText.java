// Stand-in helper (no IntelliJ counterpart of its own): paints the centred grey "empty text" of JB components.
package com.intellij.ui.components;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import javax.swing.JComponent;

final class EmptyText {
    private EmptyText() {
    }

    static void paint(JComponent c, Graphics g, String text) {
        if (text == null || text.isEmpty()) return;
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setFont(c.getFont());
            g2.setColor(Color.GRAY);
            FontMetrics fm = g2.getFontMetrics();
            int x = Math.max(4, (c.getWidth() - fm.stringWidth(text)) / 2);
            int y = Math.max(fm.getAscent() + 4, Math.min(c.getHeight() / 2, 40));
            g2.drawString(text, x, y);
        } finally {
            g2.dispose();
        }
    }
}
