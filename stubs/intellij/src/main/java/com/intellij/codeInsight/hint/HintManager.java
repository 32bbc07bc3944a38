// Stand-in for com.intellij.codeInsight.hint.HintManager: shows a short-lived information hint.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class HintManager {
    HintManager() {
    }

    public static HintManager getInstance() {
        return ApplicationManager.getApplication().getService(HintManager.class);
    }

    /** Prints the hint and, with a display, shows it near the mouse pointer for three seconds. */
    public void showInformationHint(Editor editor, String text) {
        System.out.println("[hint] " + text);
        if (GraphicsEnvironment.isHeadless()) return;
        SwingUtilities.invokeLater(() -> {
            JWindow window = new JWindow();
            JLabel label = new JLabel(text);
            label.setOpaque(true);
            label.setBackground(new Color(0xF7F7D0));
            label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                    BorderFactory.createEmptyBorder(4, 8, 4, 8)));
            window.getContentPane().add(label);
            window.pack();
            PointerInfo pointer = MouseInfo.getPointerInfo();
            Point at = pointer == null ? new Point(100, 100) : pointer.getLocation();
            window.setLocation(at.x + 12, at.y + 12);
            window.setVisible(true);
            Timer timer = new Timer(3000, e -> window.dispose());
            timer.setRepeats(false);
            timer.start();
        });
    }
}
