// Stand-in for com.intellij.ui.content.Content: one tab of a tool window.
package com.intellij.ui.content;

public interface Content {
    void setCloseable(boolean closeable);
}
