/*
 * Panel that puts a clickable titled separator above a content component and shows or hides that
 * content as the separator toggles. A mouse release on the separator flips its expanded flag,
 * swaps the arrow icon and then calls onAction. The panel implements onAction to match the
 * content's visibility to the flag and to notify every registered CollapseListener. The panel
 * starts collapsed because the one-argument separator constructor passes false.
 */
package de.zenbeto.sls.subato.intellij.core.common.ui;

import com.intellij.openapi.util.IconLoader;
import com.intellij.ui.TitledSeparator;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ui.IndentedIcon;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class CollapsiblePanel extends JPanel {

    private final JComponent content;

    private final EventDispatcher<CollapseListener> eventDispatcher = EventDispatcher.create(CollapseListener.class);

    private final CollapsibleTitledSeparator collapsibleTitledSeparator;

    public CollapsiblePanel(String title, JComponent content) {
        setLayout(new BorderLayout());

        this.content = content;

        // onAction reads the collapsibleTitledSeparator field. This works because onAction runs
        // only on clicks, and by then the constructor has assigned the field.
        collapsibleTitledSeparator = new CollapsibleTitledSeparator(title) {
            @Override
            public void onAction() {
                CollapsiblePanel.this.content.setVisible(collapsibleTitledSeparator.isExpanded());
                eventDispatcher.getMulticaster().collapseChanged();
            }
        };

        initUI();
    }

    public void addListener(CollapseListener listener) {
        eventDispatcher.addListener(listener);
    }

    private void initUI() {
        // Hides the content at first, since the separator starts collapsed; without this the
        // content would show while the arrow points closed.
        content.setVisible(collapsibleTitledSeparator.isExpanded());

        add(collapsibleTitledSeparator, BorderLayout.NORTH);
        add(content, BorderLayout.CENTER);
    }

    private abstract class CollapsibleTitledSeparator extends TitledSeparator {

        private boolean isExpanded;

        public CollapsibleTitledSeparator(String title) {
            this(title, false);
        }

        public CollapsibleTitledSeparator(String title, boolean expanded) {
            super(title);

            this.isExpanded = expanded;

            updateIcon();
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            // Any mouse button toggles on release. The icon is updated before onAction, so
            // listeners already see the new arrow.
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    isExpanded = !isExpanded;
                    updateIcon();
                    onAction();
                }
            });
        }

        public boolean isExpanded() {
            return isExpanded;
        }

        public abstract void onAction();

        private void updateIcon() {
            Icon treeExpandedIcon = UIUtil.getTreeExpandedIcon();
            Icon treeCollapsedIcon = UIUtil.getTreeCollapsedIcon();

            // Pads the narrower arrow so both states take the same width and the title text does
            // not shift. For widths 12 and 8, the 8-wide icon gets extraSpace 4, split as 2 left
            // and 2 right. An odd 5 splits as 2 left and 3 right.
            int width = Math.max(treeExpandedIcon.getIconWidth(), treeCollapsedIcon.getIconWidth());
            Icon icon = isExpanded ? treeExpandedIcon : treeCollapsedIcon;

            int extraSpace = width - icon.getIconWidth();

            if (extraSpace > 0) {
                int left = extraSpace / 2;
                icon = new IndentedIcon(icon, JBUI.insets(0, left, 0, extraSpace - left));
            }

            // myLabel is the title label inherited from TitledSeparator. The disabled variant is
            // the same icon at half opacity.
            myLabel.setIcon(icon);
            myLabel.setDisabledIcon(IconLoader.getTransparentIcon(icon, 0.5f));
        }

    }

    /**
     * Fired after each toggle. Listeners must query the panel or separator for the new state,
     * because none is passed.
     */
    public interface CollapseListener extends EventListener {

        void collapseChanged();

    }

}
