// Stand-in for com.intellij.ide.wizard.CommitStepException: a wizard step refuses to be left; the message is shown.
package com.intellij.ide.wizard;

public class CommitStepException extends Exception {
    public CommitStepException(String message) {
        super(message);
    }
}
