// Stand-in for com.intellij.ui.jcef.JBCefBrowser: shows HTML in a Swing JEditorPane instead of Chromium.
package com.intellij.ui.jcef;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.cef.browser.CefBrowser;

/**
 * Scripts are not run. A script given to {@code executeJavaScript} that calls a {@link JBCefJSQuery}
 * of this browser (through its {@code inject}) binds that query to link clicks: activating a link
 * in the pane then hands the link's URL to the query, as the click handlers the plugin installs do.
 */
public class JBCefBrowser {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final JEditorPane pane = new JEditorPane();
    /** A plain panel around the scroll pane, so showing it lays out its parent too (a scroll pane is a validate root). */
    private final JComponent component = new javax.swing.JPanel(new java.awt.BorderLayout());
    private final JBCefClient client = new JBCefClient();
    private final List<JBCefJSQuery> queries = new CopyOnWriteArrayList<>();
    private final Set<JBCefJSQuery> clickQueries = new CopyOnWriteArraySet<>();
    private final String pageUrl = "file:///jbcefbrowser/" + IDS.incrementAndGet() + "#url=about:blank";
    private final CefBrowser cefBrowser = new CefBrowser() {
        @Override
        public void executeJavaScript(String code, String url, int line) {
            for (JBCefJSQuery q : queries) if (code != null && code.contains(q.functionName())) clickQueries.add(q);
        }

        @Override
        public String getURL() {
            return pageUrl;
        }
    };

    public JBCefBrowser() {
        component.add(new JScrollPane(pane), java.awt.BorderLayout.CENTER);
        pane.setEditable(false);
        pane.setContentType("text/html");
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        pane.addHyperlinkListener(e -> {
            if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
            String link = e.getURL() != null ? e.getURL().toString() : e.getDescription();
            for (JBCefJSQuery q : clickQueries) q.fire(link);
        });
    }

    public CefBrowser getCefBrowser() {
        return cefBrowser;
    }

    public JComponent getComponent() {
        return component;
    }

    public JBCefClient getJBCefClient() {
        return client;
    }

    /** Shows the page (scripts and external style sheets left out), then reports the load to the load handlers. */
    public void loadHTML(String html) {
        String shown = strip(html == null ? "" : html);
        Runnable load = () -> {
            clickQueries.clear();
            pane.setText(shown);
            pane.setCaretPosition(0);
            client.fireLoadEnd(cefBrowser);
        };
        if (SwingUtilities.isEventDispatchThread()) load.run();
        else SwingUtilities.invokeLater(load);
    }

    void addQuery(JBCefJSQuery query) {
        queries.add(query);
    }

    private static String strip(String html) {
        return html.replaceAll("(?is)<script\\b.*?</script\\s*>", "")
                .replaceAll("(?is)<link\\b[^>]*>", "")
                .replaceAll("(?is)<!DOCTYPE[^>]*>", "");
    }
}
