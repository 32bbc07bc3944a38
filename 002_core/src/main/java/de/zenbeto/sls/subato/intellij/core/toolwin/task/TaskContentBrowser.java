/*
 * Wraps a JCEF browser that displays task HTML. It starts hidden, attaches a
 * BrowserLauncherCefLoadHandler to the underlying CEF browser, and switches visibility on each
 * show or hide call.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.task;

import com.intellij.ui.jcef.JBCefBrowser;
import com.intellij.ui.jcef.JBCefClient;

import de.zenbeto.sls.subato.intellij.core.common.ui.BrowserLauncherCefLoadHandler;

import javax.swing.JComponent;

class TaskContentBrowser {
    private final JBCefBrowser browser = new JBCefBrowser();
    private final JComponent browserComponent = browser.getComponent();
    private final JBCefClient browserClient = browser.getJBCefClient();

    public TaskContentBrowser() {
        browserClient.addLoadHandler(new BrowserLauncherCefLoadHandler(browser), browser.getCefBrowser());
        hide();
    }

    public void hide() {
        browserComponent.setVisible(false);
    }

    public void show(String taskContent) {
        // The HTML is loaded before the component is made visible.
        browser.loadHTML(taskContent);
        browserComponent.setVisible(true);
    }

    public JComponent getBrowserComponent() {
        return browserComponent;
    }

    public void dispose() {
        // Releases the JCEF browser; SubatoTaskPanel calls this from its own dispose.
        this.browser.dispose();
    }
}
