/*
 * Protected region of the type kind, adding a body flag that stays false until set.
 */
package de.zenbeto.sls.subato.intellij.core.project.task.state;

public class ProtectedType extends ProtectedRegion {

    private boolean enableBody;

    public ProtectedType() {
        super(ProtectedRegionConstants.TYPE_TYPE);
    }

    public boolean isEnableBody() {
        return enableBody;
    }

    public void setEnableBody(boolean enableBody) {
        this.enableBody = enableBody;
    }

}
