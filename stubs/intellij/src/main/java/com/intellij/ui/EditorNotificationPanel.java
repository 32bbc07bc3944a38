// Stand-in for com.intellij.ui.EditorNotificationPanel: a banner with a text and action links.
package com.intellij.ui;

import com.intellij.openapi.editor.colors.ColorKey;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EditorNotificationPanel extends JPanel {
    private final JLabel label = new JLabel();
    private final JPanel links = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));

    public EditorNotificationPanel(ColorKey backgroundColor, Status status) {
        super(new BorderLayout(8, 0));
        // The backgroundColor key is ignored and each status gets a fixed colour, whereas IntelliJ
        // takes the background from that colour key.
        Color bg = status == Status.Warning ? new Color(0xFFF6D5) : new Color(0xE6F0FC);
        setBackground(bg);
        label.setName("notificationText");
        links.setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        add(label, BorderLayout.CENTER);
        add(links, BorderLayout.EAST);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public HyperlinkLabel createActionLabel(String text, Runnable action) {
        HyperlinkLabel link = new HyperlinkLabel(text, action);
        links.add(link);
        return link;
    }

    public enum Status {
        Info, Warning
    }
}
