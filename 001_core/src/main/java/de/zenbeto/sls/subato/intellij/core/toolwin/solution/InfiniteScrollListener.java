/*
 * Runs a callback when a scroll bar reaches its bottom while moving down, so staying at the bottom
 * or scrolling up never triggers it.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.solution;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

class InfiniteScrollListener implements AdjustmentListener {
    private int lastScrollPosition = 0;
    private Runnable runnable;

    public InfiniteScrollListener(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        JScrollBar verticalScrollBar = (JScrollBar) e.getAdjustable();
        int scrollPosition = verticalScrollBar.getValue();
        // For example, with maximum 500 and visible amount 100, the bottom is 400, so a move from
        // 390 to 400 fires once.
        int maxScroll = verticalScrollBar.getMaximum() - verticalScrollBar.getVisibleAmount();

        boolean scrollsDown = scrollPosition > lastScrollPosition;
        if (scrollPosition == maxScroll && scrollsDown) {
            runnable.run();
        }
        lastScrollPosition = scrollPosition;
    }
}
