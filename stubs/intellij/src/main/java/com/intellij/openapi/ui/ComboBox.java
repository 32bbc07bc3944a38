// Stand-in for com.intellij.openapi.ui.ComboBox: a combo box with a typed selected item.
package com.intellij.openapi.ui;

import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
    public ComboBox() {
        super();
    }

    @SuppressWarnings("unchecked")
    public E getItem() {
        return (E) getSelectedItem();
    }
}
