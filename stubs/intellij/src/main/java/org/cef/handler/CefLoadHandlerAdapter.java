// Stand-in for org.cef.handler.CefLoadHandlerAdapter: a load handler with empty callbacks.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public abstract class CefLoadHandlerAdapter implements CefLoadHandler {
    public CefLoadHandlerAdapter() {
    }

    @Override
    public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
    }
}
