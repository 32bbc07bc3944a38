// Stand-in for com.intellij.ui.jcef.JBCefScrollbarsHelper: no overlay scrollbar assets (the Swing pane has its own).
package com.intellij.ui.jcef;

public final class JBCefScrollbarsHelper {
    private JBCefScrollbarsHelper() {
    }

    public static String getOverlayScrollbarStyle() {
        return "";
    }

    public static String getOverlayScrollbarsSourceCSS() {
        return "";
    }

    public static String getOverlayScrollbarsSourceJS() {
        return "";
    }
}
