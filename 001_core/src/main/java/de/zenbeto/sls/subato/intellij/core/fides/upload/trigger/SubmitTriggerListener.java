/*
 * Starts the upload job after each solution submission when the configuration has automated upload
 * switched on, using the same check as the login trigger.
 */
package de.zenbeto.sls.subato.intellij.core.fides.upload.trigger;

import de.zenbeto.sls.subato.intellij.core.api.dto.Solution;
import de.zenbeto.sls.subato.intellij.core.api.service.SubmitListener;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.fides.upload.UploadJobScheduler;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

public class SubmitTriggerListener implements SubmitListener {

  @Override
  public void afterSubmit(Solution solution, SubatoTaskContext taskContext) {
    ConfigService configService = ConfigService.getInstance();

    // Because the config is read on each call, switching automation on or off applies from the
    // next submission.
    if (configService.getConfig().fides().upload().automated()) {
      UploadJobScheduler uploadJobScheduler = UploadJobScheduler.getInstance();
      uploadJobScheduler.runUploadJob();
    }
  }
}
