// Stand-in for com.intellij.ide.projectView.ViewSettings: project view options (no members used).
package com.intellij.ide.projectView;

public interface ViewSettings {
}
