package de.zenbeto.sls.subato.intellij.core.common.ui;

/**
 * Empty abstract base for the loading, ready and error states.
 */
public abstract class ComponentState {

}
