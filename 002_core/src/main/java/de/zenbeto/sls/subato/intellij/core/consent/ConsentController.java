/*
 * Decides whether to ask a user for research consent, downloads and renders the notice, shows the
 * dialog and records the answer. tryRequestConsent checks a per-login attempt record in the
 * key-value store, then fetches the notice in a background task and opens the dialog on the UI
 * thread. While the dialog is open, UI settings changes re-render the notice in the current label
 * color; the dialog and the raw notice are shared fields set by the download task and read by both
 * inner listeners. Either answer counts as an attempt and disposes the controller, and agreeing
 * also sends and caches the consent and publishes on the consented topic.
 */
package de.zenbeto.sls.subato.intellij.core.consent;

import com.intellij.ide.ui.UISettings;
import com.intellij.ide.ui.UISettingsListener;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.UIUtil;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentContext;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.guard.AuthGuard;
import de.zenbeto.sls.subato.intellij.core.api.service.ConsentService;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.common.KeyValueStore;
import de.zenbeto.sls.subato.intellij.core.common.util.PropertyKeyGenerator;

import java.time.LocalDateTime;

import org.jetbrains.annotations.NotNull;

public class ConsentController implements Disposable {

  /**
   * Null until the download task's UI-thread callback creates it.
   */
  private ConsentDialog dialog;
  /**
   * Raw notice fragment, kept so it can be re-rendered with new colors.
   */
  private String consentNoticeHtml;
  private ConsentNoticeRenderer consentNoticeRenderer = new ConsentNoticeRenderer();
  private MessageBusConnection messageBusConnection;

  public ConsentController() {
    // The connection stays open until dispose() disconnects it, which happens only after the user
    // answers.
    messageBusConnection = ApplicationManager.getApplication().getMessageBus().connect();
    messageBusConnection.subscribe(UISettingsListener.TOPIC, new MyUISettingsListener());
  }

  private RequestConsentContext getRequestConsentContext(String loginName) {
    KeyValueStore store = KeyValueStore.getInstance();
    return store.getValue(getStoreKey(loginName), RequestConsentContext.class);
  }

  private String getStoreKey(String loginName) {
    // Appends the login name after a dot to the generated prefix, so each user has a separate
    // attempt record.
    return "%s.%s".formatted(PropertyKeyGenerator.prefix("requestConsent"), loginName);
  }

  public void tryRequestConsent(String loginName) {
    RequestConsentContext requestConsentContext = getRequestConsentContext(loginName);
    if (requestConsentContext != null) {
      // Attempts grow by one per answer, so a user is asked at most three times; with no record at
      // all, the request goes ahead immediately.
      if (requestConsentContext.getAttempts() >= 3) {
        return;
      }

      LocalDateTime now = LocalDateTime.now();
      // Example: a last attempt on day 1 at 10:00 allows the next request only after day 8 at
      // 10:00; a record without a timestamp allows it now.
      boolean shouldRequest = requestConsentContext.getLastAttempt() == null
          || now.isAfter(requestConsentContext.getLastAttempt().plusDays(7));
      if (!shouldRequest) {
        return;
      }
    }

    // Network download runs off the UI thread in a non-cancellable task with no project.
    ProgressManager.getInstance().run(new Task.Backgroundable(
        null,
        "Einwilligungstext herunterladen",
        false) {
      @Override
      public void run(@NotNull ProgressIndicator progressIndicator) {
        AuthService authService = AuthService.getInstance();
        ConsentService consentService = ConsentService.getInstance();
        // Written on the background thread and later read by the settings listener on the UI
        // thread.
        consentNoticeHtml = consentService.getConsentNotice(authService.getContext());
        String html = consentNoticeRenderer.renderNotice(
            consentNoticeHtml,
            createRendererOptions()
        );

        // The dialog is a Swing component, so it is built and shown back on the UI thread.
        ApplicationManager.getApplication().invokeLater(() -> {
          dialog = new ConsentDialog(html);
          dialog.addListener(new MyConsentListener(loginName));
          dialog.show();
        });
      }
    });
  }

  private ConsentNoticeRenderer.Options createRendererOptions() {
    // Uses the current theme's label color so the notice text matches light and dark themes.
    return new ConsentNoticeRenderer.Options(UIUtil.getLabelTextForeground());
  }

  @Override
  public void dispose() {
    messageBusConnection.disconnect();
  }

  private final class MyConsentListener implements ConsentListener {

    private String loginName;

    public MyConsentListener(String loginName) {
      this.loginName = loginName;
    }

    @Override
    public void onReject() {
      updateContext();
      dialog.close(DialogWrapper.CANCEL_EXIT_CODE);
      dispose();
    }

    @Override
    public void onAgree() {
      // Agreeing also counts as an attempt, which bounds further prompts if sending the consent
      // fails.
      updateContext();
      dialog.close(DialogWrapper.OK_EXIT_CODE);
      dispose();

      ProgressManager.getInstance().run(new Task.Backgroundable(
          null,
          "Einwilligung \u00fcbertragen",
          false
      ) {
        @Override
        public void run(@NotNull ProgressIndicator progressIndicator) {
          AuthGuard authGuard = AuthGuard.getInstance();
          // Refreshes the session first so the update is sent with a valid authentication context.
          AuthContext ctx = authGuard.refreshAuthenticationIfRequired();
          ConsentService consentService = ConsentService.getInstance();
          try {
            // The cache and subscribers are updated only if this call succeeds; any failure is
            // reported on the UI thread instead.
            consentService.updateConsent(ctx, true);
            ConsentCache consentCache = ConsentCache.getInstance();
            consentCache.setContext(new ConsentContext(ctx.principal().getLoginName()));
            MessageBus messageBus = ApplicationManager.getApplication().getMessageBus();
            // syncPublisher delivers afterAgree to subscribers immediately on this background
            // thread.
            ConsentedListener publisher = messageBus.syncPublisher(ConsentedListener.CONSENTED_TOPIC);
            publisher.afterAgree();
          } catch (Exception e) {
            ApplicationManager.getApplication().invokeLater(() -> {
              ErrorAdvice.handleError(e);
            });
          }
        }
      });
    }

    private void updateContext() {
      KeyValueStore store = KeyValueStore.getInstance();
      RequestConsentContext requestConsentContext = getRequestConsentContext(loginName);
      // First answer for this login: start a new record.
      if (requestConsentContext == null) {
        requestConsentContext = new RequestConsentContext();
      }
      requestConsentContext.setAttempts(requestConsentContext.getAttempts() + 1);
      // This timestamp drives the seven-day wait in tryRequestConsent.
      requestConsentContext.setLastAttempt(LocalDateTime.now());
      store.setValue(getStoreKey(loginName), requestConsentContext);
    }
  }

  private final class MyUISettingsListener implements UISettingsListener {
    @Override
    public void uiSettingsChanged(@NotNull UISettings uiSettings) {
      // The dialog only exists once the consent notice has been downloaded
      if (dialog == null) {
        return;
      }
      // Re-renders from the stored fragment so the text color follows the new theme.
      String html = consentNoticeRenderer.renderNotice(
          consentNoticeHtml,
          createRendererOptions()
      );
      // Reloading the page runs the load handler again, which re-installs link interception.
      dialog.setConsentBodyHtml(html);
    }
  }
}
