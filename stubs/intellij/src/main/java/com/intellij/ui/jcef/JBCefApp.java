// Stand-in for com.intellij.ui.jcef.JBCefApp: the embedded browser is always available (Swing HTML pane).
package com.intellij.ui.jcef;

public final class JBCefApp {
    private JBCefApp() {
    }

    public static boolean isSupported() {
        return true;
    }
}
