/*
 * Fluent holder for dialog flags; late submission defaults to false, hiding that option unless
 * set.
 */
package de.zenbeto.sls.subato.intellij.core.submit;

public class SubmitDialogOptions {

  private boolean showLateSubmission;

  public SubmitDialogOptions setShowLateSubmission(boolean showLateSubmission) {
    this.showLateSubmission = showLateSubmission;
    return this;
  }

  public boolean isShowLateSubmission() {
    return showLateSubmission;
  }

}
