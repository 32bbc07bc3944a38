// Stand-in for com.intellij.ui.SimpleListCellRenderer: a label renderer for list and combo box items.
package com.intellij.ui;

import java.awt.Component;
import java.util.function.Function;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders each item's text on a label, but subclasses must live in this package because text and
 * the constructor are package-private, unlike IntelliJ's subclasses, which override customize.
 */
public abstract class SimpleListCellRenderer<T> extends JLabel implements ListCellRenderer<T> {
    SimpleListCellRenderer() {
        setOpaque(true);
    }

    public static <T> SimpleListCellRenderer<T> create(String nullValue, Function<? super T, String> getText) {
        return new SimpleListCellRenderer<>() {
            @Override
            String text(T value) {
                return value == null ? nullValue : getText.apply(value);
            }
        };
    }

    abstract String text(T value);

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index,
                                                  boolean selected, boolean focused) {
        String text = text(value);
        setText(text == null || text.isEmpty() ? " " : text);
        setBackground(selected ? list.getSelectionBackground() : list.getBackground());
        setForeground(selected ? list.getSelectionForeground() : list.getForeground());
        setFont(list.getFont());
        return this;
    }
}
