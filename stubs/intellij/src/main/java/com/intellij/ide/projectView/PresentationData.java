// Stand-in for com.intellij.ide.projectView.PresentationData: the text and icon a tree node shows.
package com.intellij.ide.projectView;

import javax.swing.Icon;

public class PresentationData {
    private String presentableText;
    private Icon icon;

    protected PresentationData() {
    }

    public void clearText() {
        presentableText = null;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public void setPresentableText(String text) {
        presentableText = text;
    }
}
