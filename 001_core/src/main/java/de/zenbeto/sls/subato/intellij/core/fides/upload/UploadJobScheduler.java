/*
 * Uploads pending data periodically or on demand, and never lets two uploads run at once.
 * scheduleUploadJob registers a fixed-rate timer using the configured initial delay and period in
 * seconds. runUploadJob fires the same trigger once. Every trigger goes through the synchronized
 * submitJob, which hands the job to a single worker thread only when no earlier submission is
 * still unfinished.
 */
package de.zenbeto.sls.subato.intellij.core.fides.upload;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.common.config.Config;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;

import io.github.resilience4j.core.IntervalFunction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@Service
public final class UploadJobScheduler {

  /**
   * Future of the most recent submitted job; guarded by the monitor of submitJob so that the check
   * and the replacement happen together.
   */
  private Future<?> lastExecution;
  /**
   * The timer thread only submits work to the executor below, so a long upload never delays the
   * timer's own ticks.
   */
  private final ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(1);
  private final ExecutorService executor = Executors.newSingleThreadExecutor();

  public static UploadJobScheduler getInstance() {
    return ApplicationManager.getApplication().getService(
        UploadJobScheduler.class);
  }

  public void scheduleUploadJob(Project project) {
    ConfigService configService = ConfigService.getInstance();
    Config.FidesConfig.UploadConfig upload = configService.getConfig().fides().upload();
    scheduledExecutor.scheduleAtFixedRate(createUploadJobTrigger(upload), upload.initialDelay(), upload.period(), TimeUnit.SECONDS);
  }

  public void runUploadJob() {
    ConfigService configService = ConfigService.getInstance();
    Config.FidesConfig.UploadConfig upload = configService.getConfig().fides().upload();
    // Running the trigger still only submits the job to the worker thread, so this returns without
    // waiting for the upload to finish.
    createUploadJobTrigger(upload).run();
  }

  private Runnable createUploadJobTrigger(Config.FidesConfig.UploadConfig upload) {
    // Config values are in seconds and are converted to milliseconds: retries start at
    // errorInterval, grow by errorMultiplier and are capped at one period. For example, 5 s, ×2
    // and a 60 s period give waits of 5000, 10000, 20000, 40000 and then 60000 ms.
    UploadJob uploadJob = new UploadJob(IntervalFunction.ofExponentialBackoff(upload.errorInterval() * 1000L, upload.errorMultiplier(), upload.period() * 1000L));
    return () -> submitJob(uploadJob);
  }

  private synchronized void submitJob(UploadJob uploadJob) {
    // A tick that arrives while an upload is still running is dropped, not queued.
    if (lastExecution != null && !lastExecution.isDone()) {
      return;
    }
    lastExecution = executor.submit(uploadJob);
  }

}
