// Stand-in for com.intellij.ui.ColorUtil: colour arithmetic and hex formatting.
package com.intellij.ui;

import java.awt.Color;

public final class ColorUtil {
    private ColorUtil() {
    }

    /** Lowers the brightness by 10% per tone. */
    public static Color darker(Color color, int tones) {
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        float brightness = hsb[2];
        for (int i = 0; i < tones; i++) brightness = Math.max(0f, brightness / 1.1f);
        int rgb = Color.HSBtoRGB(hsb[0], hsb[1], brightness);
        return new Color((color.getAlpha() << 24) | (rgb & 0xFFFFFF), true);
    }

    /** Six lower-case hex digits, without '#'. */
    public static String toHex(Color color) {
        return String.format("%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
}
