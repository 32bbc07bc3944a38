/*
 * Timer task that uploads events with retries: each run wraps tryUpload in a resilience4j Retry
 * whose waits come from the injected interval function. tryUpload runs the upload in a background
 * progress task and blocks until it ends, so a failure in that task surfaces on the timer thread
 * and triggers the next attempt. Missing login or consent ends the attempt quietly, which counts
 * as success.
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
import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.fides.http.FidesResponseException;

import io.github.resilience4j.core.IntervalFunction;
import io.github.resilience4j.retry.Retry;
import io.github.resilience4j.retry.RetryConfig;

import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

public class UploadJob extends TimerTask {
	private static final Logger LOG = Logger.getInstance(UploadJob.class);

	private final IntervalFunction intervalFunction;

	public UploadJob(IntervalFunction intervalFunction) {
		this.intervalFunction = intervalFunction;
	}

	@Override
	public void run() {
		// Attempts are capped at Integer.MAX_VALUE, so a failing upload keeps being retried with
		// the interval function's delays while the timer thread stays occupied.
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

		runWithProgress(
				"(Subato) Forschungsdaten werden hochgeladen",
				(indicator) -> {
					indicator.setIndeterminate(false);

					AuthService authService = AuthService.getInstance();
					if (!authService.getContext().isAuthenticated()) {
						LOG.debug("runWithProgress: Not authenticated, skipping upload.");
						return;
					}

					ConsentCache consentCache = ConsentCache.getInstance();
					if (!consentCache.hasConsent()) {
						LOG.debug("runWithProgress: No consent given, skipping upload.");
						return;
					}

					try {
						UploadService uploadService = UploadService.getInstance();
						uploadService.uploadData(progress -> indicator.setFraction(progress.fraction()));
					} catch (FidesResponseException e) {
						// A 400 response is swallowed, ending the retry loop; any other status is
						// rethrown to trigger another attempt.
						if (e.getStatusCode() != 400) {
							throw e;
						}
					}
				}
		);
	}

	private void runWithProgress(String title, Consumer<ProgressIndicator> action) {
		// The future signals that the background task finished, and the reference carries its
		// failure back to this thread.
		CompletableFuture<Object> currentExecution = new CompletableFuture<>();
		AtomicReference<Throwable> exception = new AtomicReference<>();

		ProgressManager.getInstance().run(new Task.Backgroundable(null, title, false, PerformInBackgroundOption.ALWAYS_BACKGROUND) {
			@Override
			public void run(@NotNull ProgressIndicator indicator) {
				try {
					action.consume(indicator);
				} catch (Throwable t) {
					exception.set(t);
				} finally {
					currentExecution.complete(null);
				}
			}
		});

		try {
			// Blocks until the task finishes; a stored Throwable is rethrown as is if unchecked,
			// else wrapped, and the catch below wraps any Exception again.
			currentExecution.get();
			Throwable t = exception.get();
			if (t != null) {
				ExceptionUtil.rethrowUnchecked(t);
				throw new RuntimeException(t);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
