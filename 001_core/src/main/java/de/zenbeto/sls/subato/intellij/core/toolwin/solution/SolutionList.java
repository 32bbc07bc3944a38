/*
 * Holds the list of submitted solutions, with a right-click menu offering the browser action and a
 * custom cell renderer. The component state only changes the empty text shown when the list has no
 * entries. addSolution puts one solution at the top. addSolutions merges a batch by id: a solution
 * already listed replaces its entry in place, and the others are appended. Both methods select the
 * first row afterwards.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.solution;

import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.components.JBList;
import com.intellij.util.ui.ListUiUtil;

import de.zenbeto.sls.subato.intellij.core.api.dto.Solution;
import de.zenbeto.sls.subato.intellij.core.common.ui.ComponentState;
import de.zenbeto.sls.subato.intellij.core.common.ui.ErrorState;
import de.zenbeto.sls.subato.intellij.core.common.ui.LoadingState;
import de.zenbeto.sls.subato.intellij.core.common.ui.ReadyState;
import de.zenbeto.sls.subato.intellij.core.toolwin.ViewInBrowserAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.IntStream;

import javax.swing.DefaultListModel;
import javax.swing.ListSelectionModel;

class SolutionList extends JBList<Solution> {
    private DefaultListModel<Solution> listModel;
    private ComponentState state = new ReadyState();

    public SolutionList() {
        super();

        listModel = new DefaultListModel<>();
        setModel(listModel);

        DefaultActionGroup group = new DefaultActionGroup() {{
            add(new ViewInBrowserAction());
        }};
        PopupHandler.installPopupMenu(this, group, "SubatoViewPopup");

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setCellRenderer(new SolutionListCellRenderer());

        //noinspection UnstableApiUsage
        ListUiUtil.Selection.INSTANCE.installSelectionOnRightClick(this);

        updateStatus();
    }

    public void updateState(ComponentState state) {
        this.state = state;
        updateStatus();
    }

    public ComponentState getState() {
        return state;
    }

    private void updateStatus() {
        if (state instanceof LoadingState) {
            setEmptyText("Lösungen werden geladen...");
        } else if(state instanceof ErrorState errorState) {
            setEmptyText(errorState.getMessage());
        } else {
            setEmptyText("Keine Lösungen vorhanden");
        }
    }

    public void addSolution(Solution solution) {
        listModel.add(0, solution);
        setSelectedIndex(0);
    }

    public void addSolutions(Collection<Solution> solutions) {
        for (Solution solution : solutions) {
            // The model is copied again for each solution, so ids also match entries appended
            // earlier in the same batch. A repeated id in one batch therefore replaces its entry
            // rather than appending a second one.
            ArrayList<Solution> elements = Collections.list(listModel.elements());
            int idx = IntStream.range(0, elements.size())
                    .filter(i -> elements.get(i).id() == solution.id())
                    .findFirst()
                    .orElse(-1);

            if (idx != -1) {
                listModel.removeElementAt(idx);
                listModel.insertElementAt(solution, idx);
            } else {
                listModel.addElement(solution);
            }
        }
        // On an empty list JList ignores this index, so nothing is selected.
        setSelectedIndex(0);
    }
}
