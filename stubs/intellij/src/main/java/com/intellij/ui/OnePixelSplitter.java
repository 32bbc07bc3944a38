// Stand-in for com.intellij.ui.OnePixelSplitter: a thin two-component split pane.
package com.intellij.ui;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class OnePixelSplitter extends JPanel {
    private final JSplitPane split;
    private final float proportion;

    /** {@code vertical} stacks the components top and bottom, as in IntelliJ. */
    public OnePixelSplitter(boolean vertical, float proportion) {
        super(new BorderLayout());
        this.proportion = proportion;
        split = new JSplitPane(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
        // Three pixels wide here, where IntelliJ's OnePixelSplitter draws a one-pixel divider.
        split.setDividerSize(3);
        split.setBorder(null);
        split.setResizeWeight(proportion);
        split.setTopComponent(null);
        split.setBottomComponent(null);
        add(split, BorderLayout.CENTER);
    }

    public void setFirstComponent(JComponent component) {
        split.setTopComponent(component);
    }

    public void setSecondComponent(JComponent component) {
        split.setBottomComponent(component);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        SwingUtilities.invokeLater(() -> split.setDividerLocation((double) proportion));
    }
}
