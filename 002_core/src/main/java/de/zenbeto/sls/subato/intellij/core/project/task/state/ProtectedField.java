/*
 * Protected region of the field kind, with no settings beyond the base region.
 */
package de.zenbeto.sls.subato.intellij.core.project.task.state;

public class ProtectedField extends ProtectedRegion {

    public ProtectedField() {
        super(ProtectedRegionConstants.TYPE_FIELD);
    }

}
