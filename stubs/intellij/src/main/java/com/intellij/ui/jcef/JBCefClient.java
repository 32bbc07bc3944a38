// Stand-in for com.intellij.ui.jcef.JBCefClient: keeps the load handlers of a browser.
package com.intellij.ui.jcef;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefLoadHandler;

public final class JBCefClient {
    private final List<CefLoadHandler> loadHandlers = new CopyOnWriteArrayList<>();
    private static final CefFrame MAIN_FRAME = new CefFrame() {
    };

    JBCefClient() {
    }

    public JBCefClient addLoadHandler(CefLoadHandler handler, CefBrowser browser) {
        loadHandlers.add(handler);
        return this;
    }

    void fireLoadEnd(CefBrowser browser) {
        for (CefLoadHandler h : loadHandlers) h.onLoadEnd(browser, MAIN_FRAME, 200);
    }
}
