package de.zenbeto.sls.subato.intellij.core.api.service;

import com.intellij.util.messages.Topic;

import de.zenbeto.sls.subato.intellij.core.api.dto.Solution;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

public interface SubmitListener {
  Topic<SubmitListener> SUBMISSION_TOPIC = Topic.create("SubmissionTopic", SubmitListener.class);

  /**
   * Delivered on the project bus through a synchronous publisher, after the upload succeeded.
   */
  void afterSubmit(Solution solution, SubatoTaskContext taskContext);
}
