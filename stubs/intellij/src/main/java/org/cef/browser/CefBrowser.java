// Stand-in for org.cef.browser.CefBrowser: the page side of an embedded browser.
package org.cef.browser;

public interface CefBrowser {
    void executeJavaScript(String code, String url, int line);

    String getURL();
}
