/*
 * Shows the outcome of one solution evaluation: a loading or error message, a failure or no-result
 * message, or a tabbed view of the result. Both updateState and setEvalState lead into
 * updateStatus, which rebuilds the panel from the current state and the stored evaluation.
 * setEvalState also resets the state to ready, so the newly stored result is shown at once.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.solution;

import com.intellij.ui.components.JBPanelWithEmptyText;

import de.zenbeto.sls.subato.intellij.core.api.dto.EvalStateDetail;
import de.zenbeto.sls.subato.intellij.core.common.ui.ComponentState;
import de.zenbeto.sls.subato.intellij.core.common.ui.ErrorState;
import de.zenbeto.sls.subato.intellij.core.common.ui.LoadingState;
import de.zenbeto.sls.subato.intellij.core.common.ui.ReadyState;

import java.awt.BorderLayout;

public class EvalResultContainer extends JBPanelWithEmptyText {
    private EvalStateDetail evalState = null;
    private ComponentState state;

    public EvalResultContainer() {
        super(new BorderLayout());
        updateState(new ReadyState());
    }

    public void updateState(ComponentState state) {
        this.state = state;
        updateStatus();
    }

    public void setEvalState(EvalStateDetail evalState) {
        this.evalState = evalState;
        updateState(new ReadyState());
    }

    private void updateStatus() {
        // Clearing first means repeated updates never leave more than one tabbed pane in the
        // panel.
        removeAll();

        if (this.state instanceof LoadingState) {
            withEmptyText("Ergebnisse werden geladen...");
        } else if (state instanceof ErrorState errorState) {
            withEmptyText(errorState.getMessage());
        } else {
            if (this.evalState != null) {
                if (this.evalState.failed()) {
                    withEmptyText("Lösungsauswertung fehlgeschlagen.");
                } else {
                    add(new EvalResultTabbedPane(this.evalState.result()));
                }
            } else {
                withEmptyText("Keine Ergebnisse vorhanden.");
            }
        }
        // Swing lays out and repaints the changed content only when asked to.
        revalidate();
        repaint();
    }
}
