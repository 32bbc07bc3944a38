// Stand-in for com.intellij.ui.JBColor: a colour with a dark-theme variant (the light one is used).
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
    private final Color dark;

    public JBColor(Color regular, Color dark) {
        super(regular.getRGB(), true);
        this.dark = dark;
    }
}
