// Stand-in for com.intellij.ui.HyperlinkLabel: a clickable link-styled label.
package com.intellij.ui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JLabel;

/**
 * Runs the given action on a mouse click, whereas IntelliJ's HyperlinkLabel reports clicks to the
 * hyperlink listeners added to it.
 */
public class HyperlinkLabel extends JLabel {
    HyperlinkLabel(String text, Runnable action) {
        super("<html><a href=''>" + escape(text) + "</a></html>");
        setName(text);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (isEnabled()) action.run();
            }
        });
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
