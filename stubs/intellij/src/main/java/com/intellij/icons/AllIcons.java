// Stand-in for com.intellij.icons.AllIcons: the platform icons used, as blank placeholders.
package com.intellij.icons;

import java.awt.image.BufferedImage;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class AllIcons {
    AllIcons() {
    }

    public static final class Icons {
        private Icons() {
        }

        public static final class Ide {
            /**
             * A blank transparent 16 by 16 image instead of the platform's drawn icon.
             */
            public static final Icon NextStep = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

            private Ide() {
            }
        }
    }
}
