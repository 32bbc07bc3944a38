// Stand-in for org.cef.browser.CefFrame: a frame of a page (no members used).
package org.cef.browser;

public interface CefFrame {
}
