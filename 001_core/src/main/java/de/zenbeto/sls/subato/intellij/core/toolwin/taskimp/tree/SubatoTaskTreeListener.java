/*
 * Callback fired on every selection change in the task tree.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.tree;

import java.util.EventListener;

public interface SubatoTaskTreeListener extends EventListener {
    void selectionChanged();
}
