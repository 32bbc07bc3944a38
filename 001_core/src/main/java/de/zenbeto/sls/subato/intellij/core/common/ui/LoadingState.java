/*
 * Data-free state, distinguished from its siblings only by its type.
 */
package de.zenbeto.sls.subato.intellij.core.common.ui;

public class LoadingState extends ComponentState {

}
