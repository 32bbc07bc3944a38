// Stand-in for org.cef.handler.CefLoadHandler: callbacks about page loading.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public interface CefLoadHandler {
    void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode);
}
