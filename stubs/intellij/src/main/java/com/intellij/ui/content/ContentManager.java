// Stand-in for com.intellij.ui.content.ContentManager: the contents (tabs) of a tool window.
package com.intellij.ui.content;

public interface ContentManager {
    void addContent(Content content);

    ContentFactory getFactory();

    void removeAllContents(boolean dispose);
}
