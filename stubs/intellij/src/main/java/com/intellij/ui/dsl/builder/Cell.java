// Stand-in for com.intellij.ui.dsl.builder.Cell: a component placed in a form row (no members used).
package com.intellij.ui.dsl.builder;

import javax.swing.JComponent;

public interface Cell<T extends JComponent> {
}
