// Stand-in for the IntelliJ Platform's Presentation: text, icon and state of an action in one place.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.util.function.Supplier;

public final class Presentation {

    private String text;
    private Icon icon;
    private boolean enabled = true;
    private boolean visible = true;

    Presentation(String text) {
        this.text = text;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEnabledAndVisible(boolean enabled) {
        this.enabled = enabled;
        this.visible = enabled;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setText(Supplier<String> text) {
        this.text = text.get();
    }
}
