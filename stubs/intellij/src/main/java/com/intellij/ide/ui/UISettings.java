// Stand-in for com.intellij.ide.ui.UISettings: the IDE's appearance settings (no members used).
package com.intellij.ide.ui;

public class UISettings {
    UISettings() {
    }
}
