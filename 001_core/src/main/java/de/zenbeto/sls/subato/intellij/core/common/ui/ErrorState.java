/*
 * Component state for a failure, holding a message set at construction and read back unchanged.
 */
package de.zenbeto.sls.subato.intellij.core.common.ui;

public class ErrorState extends ComponentState {

    private String message;

    public ErrorState(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

}
