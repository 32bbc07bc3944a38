// Stand-in for the IntelliJ Platform's BrowserLauncher: logs and prints the URL instead of opening a browser.
package com.intellij.ide.browsers;

public abstract class BrowserLauncher {

    private static final BrowserLauncher INSTANCE = new BrowserLauncher() {
    };

    public static BrowserLauncher getInstance() {
        return INSTANCE;
    }

    public void open(String url) {
        standin.Notifications.browse(url);
    }
}
