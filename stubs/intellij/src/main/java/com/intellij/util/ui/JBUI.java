// Stand-in for com.intellij.util.ui.JBUI: insets and borders (no HiDPI scaling).
package com.intellij.util.ui;

import java.awt.Insets;
import javax.swing.border.Border;

public final class JBUI {
    private JBUI() {
    }

    public static Insets insets(int all) {
        return new Insets(all, all, all, all);
    }

    public static Insets insets(int top, int left, int bottom, int right) {
        return new Insets(top, left, bottom, right);
    }

    public static Insets insetsTop(int top) {
        return new Insets(top, 0, 0, 0);
    }

    public static Insets insetsBottom(int bottom) {
        return new Insets(0, 0, bottom, 0);
    }

    public static Insets insetsRight(int right) {
        return new Insets(0, 0, 0, right);
    }

    public static final class Borders {
        private Borders() {
        }

        public static Border empty(int all) {
            return new JBEmptyBorder(insets(all));
        }
    }
}
