package de.zenbeto.sls.subato.intellij.core.api.service;

/**
 * Options the user picked in the submit dialog. The comment stays null until set.
 */
public class SubmitOptions {

    private String comment;
    private boolean lateSubmission;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isLateSubmission() {
        return lateSubmission;
    }

    public void setLateSubmission(boolean lateSubmission) {
        this.lateSubmission = lateSubmission;
    }
}
