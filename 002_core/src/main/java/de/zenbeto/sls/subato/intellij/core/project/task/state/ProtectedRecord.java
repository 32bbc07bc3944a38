/*
 * Protected region of the record kind, tagged with the record constant.
 */
package de.zenbeto.sls.subato.intellij.core.project.task.state;

public class ProtectedRecord extends ProtectedRegion {

    /**
     * Whether the record's components are enabled; false until set, independent of the body flag.
     */
    private boolean enableComponents;

    /**
     * Whether the record's body is enabled; false until set.
     */
    private boolean enableBody;

    public ProtectedRecord() {
        super(ProtectedRegionConstants.TYPE_RECORD);
    }

    public boolean isEnableBody() {
        return enableBody;
    }

    public void setEnableBody(boolean enableBody) {
        this.enableBody = enableBody;
    }

    public boolean isEnableComponents() {
        return enableComponents;
    }

    public void setEnableComponents(boolean enableComponents) {
        this.enableComponents = enableComponents;
    }

}
