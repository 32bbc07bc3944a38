// Stand-in for the IntelliJ Platform's DocumentEvent: a change of a document's text.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

public abstract class DocumentEvent {
    protected DocumentEvent() {
    }

    public abstract Document getDocument();

    public abstract boolean isWholeTextReplaced();
}
