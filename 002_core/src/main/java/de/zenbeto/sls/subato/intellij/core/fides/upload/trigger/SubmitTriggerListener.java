package de.zenbeto.sls.subato.intellij.core.fides.upload.trigger;

import de.zenbeto.sls.subato.intellij.core.api.dto.Solution;
import de.zenbeto.sls.subato.intellij.core.api.service.SubmitListener;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.fides.upload.UploadJobScheduler;
import de.zenbeto.sls.subato.intellij.core.project.task.SubatoTaskContext;

/**
 * Use this class to start an upload job when a submit is made. The upload job is only run if an automatic upload is
 * enabled by user configuration.
 *
 */
public class SubmitTriggerListener implements SubmitListener {

  @Override
  public void afterSubmit(Solution solution, SubatoTaskContext taskContext) {
    final var configService = ConfigService.getInstance();
    // The setting is checked on every submit. The solution and task context are not used, so every
    // submit starts the same upload job.
    if (configService.getConfig().fides().upload().automated()) {
      final var uploadJobScheduler = UploadJobScheduler.getInstance();
      uploadJobScheduler.runUploadJob();
    }
  }
}
