/*
 * Shows a list of terms in a combo box, labelled by each term's name, and tells registered
 * listeners which term is selected whenever the box fires an action event; setTerms replaces the
 * whole list and preselects its first entry.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.term;

import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.util.EventDispatcher;

import de.zenbeto.sls.subato.intellij.core.api.dto.Term;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class TermComboBox extends ComboBox<Term> {

    private DefaultComboBoxModel<Term> model = new DefaultComboBoxModel<>();

    private final EventDispatcher<TermComboBoxListener> eventDispatcher =
            EventDispatcher.create(TermComboBoxListener.class);

    public TermComboBox() {
        setModel(model);
        setRenderer(SimpleListCellRenderer.create("", Term::name));
        // getItem() yields the current selection, so listeners can receive null when nothing is
        // selected.
        addActionListener(e -> eventDispatcher.getMulticaster().termSelected(getItem()));
    }

    public void addListener(TermComboBoxListener listener) {
        this.eventDispatcher.addListener(listener);

    }

    public void setTerms(List<Term> terms) {
        model.removeAllElements();
        model.addAll(terms);

        if (!terms.isEmpty()) {
            setSelectedItem(terms.get(0));
        }
    }


}
