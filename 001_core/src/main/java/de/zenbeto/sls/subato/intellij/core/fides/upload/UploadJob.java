/*
 * TimerTask that uploads research data in a background IDE task and retries through resilience4j
 * until an attempt ends without an exception. The supplied IntervalFunction decides how long to
 * wait between attempts. Each attempt blocks the timer thread until its background task finishes,
 * then rethrows any failure so that Retry sees it. An attempt made with no authenticated user
 * uploads nothing and counts as a success, and a FidesResponseException with status 400 also ends
 * the retries.
 */
package de.zenbeto.sls.subato.intellij.core.fides.upload;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.util.Consumer;
import com.intellij.util.ExceptionUtil;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;

import io.github.resilience4j.core.IntervalFunction;
import io.github.resilience4j.retry.Retry;
import io.github.resilience4j.retry.RetryConfig;

import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

public class UploadJob extends TimerTask {

  private static final Logger LOG = Logger.getInstance(UploadJob.class);

  /**
   * Decides the wait before each retry; resilience4j calls it with the attempt number.
   */
  private final IntervalFunction intervalFunction;

  public UploadJob(IntervalFunction intervalFunction) {
    this.intervalFunction = intervalFunction;
  }

  @Override
  public void run() {
    // With maxAttempts at Integer.MAX_VALUE, run keeps retrying until an attempt succeeds, so one
    // call can block the timer thread for a long time.
    RetryConfig retryConfig = RetryConfig
        .custom()
        .maxAttempts(Integer.MAX_VALUE)
        .intervalFunction(intervalFunction)
        .build();
    Retry retry = Retry.of("upload", retryConfig);
    Runnable decorated = Retry.decorateRunnable(retry, this::tryUpload);
    decorated.run();
  }

  private void tryUpload() {
    LOG.debug("tryUpload");
    runWithProgress("(Subato) Forschungsdaten werden hochgeladen", indicator -> {
      indicator.setIndeterminate(false);

      AuthService authService = AuthService.getInstance();
      if (!authService.getAuthContext().isAuthenticated()) {
        LOG.debug("runWithProgress: Not authenticated, skipping upload.");
        // Returning normally counts as a successful attempt, so without a login this run ends
        // without uploading.
        return;
      }
      try {
        UploadService uploadService = UploadService.getInstance();
        uploadService.uploadData(progress -> indicator.setFraction(progress.fraction()));
      } catch (FidesResponseException e) {
        // A 400 ends the retries and tells the user that this plugin version is no longer
        // compatible. Any other status is rethrown and leads to another attempt.
        if (e.getStatusCode() != 400) {
          throw e;
        }
        ErrorAdvice.handleError(e);
      }
    });
  }

  private void runWithProgress(String title, Consumer<ProgressIndicator> action) {

    // The future lets the calling thread wait for the background task, and the AtomicReference
    // carries a failure across threads, because Task.run cannot throw it out to this caller.
    final CompletableFuture<Object> currentExecution = new CompletableFuture<>();
    AtomicReference<Throwable> exception = new AtomicReference<>();

    ProgressManager.getInstance().run(new Task.Backgroundable(null, title, false, PerformInBackgroundOption.ALWAYS_BACKGROUND) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        try {
          action.consume(indicator);
        } catch (Throwable t) {
          exception.set(t);
        } finally {
          // Completing in finally releases the waiting caller even when the action throws.
          currentExecution.complete(null);
        }
      }
    });

    try {
      currentExecution.get();
      Throwable t = exception.get();
      if (t != null) {
        // rethrowUnchecked throws RuntimeExceptions and Errors as they are; a checked Throwable
        // falls through to the wrapping on the next line.
        ExceptionUtil.rethrowUnchecked(t);
        throw new RuntimeException(t);
      }
    } catch (Exception e) {
      // This catch also wraps the RuntimeException rethrown above, so Retry gets a
      // RuntimeException whose cause is the failure; an Error escapes unwrapped.
      throw new RuntimeException(e);
    }
  }
}
