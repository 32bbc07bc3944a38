/*
 * Callback through which the term combo box reports the term the user picked.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.term;

import de.zenbeto.sls.subato.intellij.core.api.dto.Term;

import java.util.EventListener;

public interface TermComboBoxListener extends EventListener {
    void termSelected(Term term);
}
