// Stand-in for com.intellij.util.ui.ListUiUtil: list helpers (right-click selection).
package com.intellij.util.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JList;
import javax.swing.SwingUtilities;

public final class ListUiUtil {
    private ListUiUtil() {
    }

    public static final class Selection {
        public static final Selection INSTANCE = new Selection();

        private Selection() {
        }

        /** A right click selects the row under the mouse unless it is already selected. */
        public void installSelectionOnRightClick(JList<?> list) {
            list.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    if (!SwingUtilities.isRightMouseButton(e)) return;
                    int index = list.locationToIndex(e.getPoint());
                    if (index >= 0 && !list.isSelectedIndex(index)) list.setSelectedIndex(index);
                }
            });
        }
    }
}
