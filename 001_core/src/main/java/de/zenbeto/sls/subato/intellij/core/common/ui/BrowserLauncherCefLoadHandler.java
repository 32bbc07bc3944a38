/*
 * Makes link clicks inside an embedded JCEF page open in the IDE's external browser instead of
 * navigating the embedded view. A JS query bound to the browser forwards each received URL to
 * BrowserLauncher, and a script injected after every page load intercepts anchor clicks and calls
 * that query.
 */
package de.zenbeto.sls.subato.intellij.core.common.ui;

import com.intellij.ide.browsers.BrowserLauncher;
import com.intellij.ui.jcef.JBCefBrowser;
import com.intellij.ui.jcef.JBCefJSQuery;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefLoadHandlerAdapter;

public class BrowserLauncherCefLoadHandler extends CefLoadHandlerAdapter {

  private JBCefBrowser browser;
  private final JBCefJSQuery openLinkQuery;

  public BrowserLauncherCefLoadHandler(JBCefBrowser browser) {
    this.browser = browser;
    this.openLinkQuery = JBCefJSQuery.create(browser);
    // Registered once so that reloading the page does not open links multiple times
    openLinkQuery.addHandler(link -> {
      BrowserLauncher.getInstance().open(link);
      // Returning null sends no reply back to the page script.
      return null;
    });
  }

  @Override
  public void onLoadEnd(CefBrowser cefBrowser, CefFrame cefFrame, int httpStatusCode) {
    // closest('a') also catches clicks on elements nested inside a link; inject("link") produces
    // the JS call that passes the link variable to openLinkQuery.
    browser.getCefBrowser().executeJavaScript("""
        document.addEventListener('click', (e) => {
            const link = e.target.closest('a')?.href;
            if(link) {
                e.preventDefault();
                %s;
            }
        });
        """.formatted(openLinkQuery.inject("link")),
        browser.getCefBrowser().getURL(), 0);
  }

}
