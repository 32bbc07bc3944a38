// Stand-in for com.intellij.ui.dsl.builder.Row: a labelled row of a form.
package com.intellij.ui.dsl.builder;

import javax.swing.JComponent;

public interface Row {
    <T extends JComponent> Cell<T> cell(T component);
}
