/*
 * Wraps an embedded Chromium browser that displays rendered task HTML and sends clicked links to
 * the system browser. After each page load a load handler injects a click listener into the page.
 * That listener passes the clicked link's href through a JavaScript query bridge, and the Java
 * side opens it only if its scheme is http, https, mailto or ftp. The component starts hidden and
 * becomes visible when content is shown.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.task;

import com.intellij.ide.browsers.BrowserLauncher;
import com.intellij.ui.jcef.JBCefBrowser;
import com.intellij.ui.jcef.JBCefClient;
import com.intellij.ui.jcef.JBCefJSQuery;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Set;

import javax.swing.JComponent;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefLoadHandlerAdapter;

class TaskContentBrowser {
    private final JBCefBrowser browser = new JBCefBrowser();
    private final JComponent browserComponent = browser.getComponent();
    private final JBCefClient browserClient = browser.getJBCefClient();

    public TaskContentBrowser() {
        this.browserClient.addLoadHandler(new MyCefLoadHandler(), browser.getCefBrowser());
        // Kept invisible until show supplies content.
        hide();
    }

    public void hide() {
        this.browserComponent.setVisible(false);
    }

    public void show(String taskContent) {
        // The HTML is loaded before the component is made visible, and each call replaces the
        // whole document.
        this.browser.loadHTML(taskContent);
        this.browserComponent.setVisible(true);
    }

    public JComponent getBrowserComponent() {
        return browserComponent;
    }

    private static boolean isOpenableLink(String link) {
        try {
            String scheme = new URI(link).getScheme();
            return scheme != null
                    && Set.of("http", "https", "mailto", "ftp").contains(scheme.toLowerCase(Locale.ROOT));
        } catch (URISyntaxException e) {
            return false;
        }
    }

    private final class MyCefLoadHandler extends CefLoadHandlerAdapter {
        /**
         * Bridge bound to this browser; the call produced by inject sends a string from the page
         * to the handler below.
         */
        private final JBCefJSQuery openLinkQuery = JBCefJSQuery.create(TaskContentBrowser.this.browser);

        public MyCefLoadHandler() {
            // registered once, so a link opens only once regardless of how often a page is loaded
            openLinkQuery.addHandler((link) -> {
                if (isOpenableLink(link)) {
                    BrowserLauncher.getInstance().open(link);
                }
                // Returning null sends no reply back to the page.
                return null;
            });
        }

        @Override
        public void onLoadEnd(CefBrowser cefBrowser, CefFrame cefFrame, int httpStatusCode) {
            // The listener is injected again at every load end because loadHTML replaces the
            // document. preventDefault stops the embedded browser from navigating away from the
            // task page itself.
            TaskContentBrowser.this.browser.getCefBrowser().executeJavaScript(
                    """
                            document.addEventListener('click', (e) => {
                                const link = e.target.closest('a').href;
                                if(link) {
                                    e.preventDefault();
                                    %s;
                                }
                            });
                            """.formatted(openLinkQuery.inject("link")),
                    TaskContentBrowser.this.browser.getCefBrowser().getURL(), 0);
        }
    }
}
