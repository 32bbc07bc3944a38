/*
 * Protected region of the method kind, adding one flag, false until set, for whether the method
 * body is enabled.
 */
package de.zenbeto.sls.subato.intellij.core.project.task.state;

public class ProtectedMethod extends ProtectedRegion {

    private boolean enableBody;

    public ProtectedMethod() {
        super(ProtectedRegionConstants.TYPE_METHOD);
    }

    public boolean isEnableBody() {
        return enableBody;
    }

    public void setEnableBody(boolean enableBody) {
        this.enableBody = enableBody;
    }

}
