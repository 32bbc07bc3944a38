// Stand-in for com.intellij.ui.jcef.JBCefJSQuery: a page-to-Java callback; a link click in the pane reaches it.
package com.intellij.ui.jcef;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public final class JBCefJSQuery {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final String functionName = "cefQuery_standin_" + IDS.incrementAndGet();
    private final List<Function<? super String, ? extends Response>> handlers = new CopyOnWriteArrayList<>();

    private JBCefJSQuery() {
    }

    public static JBCefJSQuery create(JBCefBrowser browser) {
        JBCefJSQuery query = new JBCefJSQuery();
        browser.addQuery(query);
        return query;
    }

    public void addHandler(Function<? super String, ? extends Response> handler) {
        handlers.add(handler);
    }

    /** The script call that hands {@code queryResult} (a script expression) to this query. */
    public String inject(String queryResult) {
        return "window." + functionName + "({request: '' + " + queryResult + "})";
    }

    String functionName() {
        return functionName;
    }

    void fire(String request) {
        for (var h : handlers) h.apply(request);
    }

    public static class Response {
        Response() {
        }
    }
}
