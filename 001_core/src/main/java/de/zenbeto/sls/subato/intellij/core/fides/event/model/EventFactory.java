/*
 * Builds a new event of any Event subclass and fills the shared metadata, leaving subclass fields
 * for the caller to set afterwards, as SessionAuthListener does. It draws on ApplicationInfo,
 * ConsentCache, ConfigService, SystemIdService, TimeSyncScheduler, CodeCompletionService and
 * PseudonymService at the moment of the call. Only the code completion lookup may fail without
 * stopping creation; any other failure is rethrown as a RuntimeException.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.model;

import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.common.CodeCompletionService;
import de.zenbeto.sls.subato.intellij.core.common.PluginConstants;
import de.zenbeto.sls.subato.intellij.core.common.SystemIdService;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.fides.TimeSyncScheduler;
import de.zenbeto.sls.subato.intellij.core.fides.pseudonym.PseudonymService;
import de.zenbeto.sls.subato.intellij.core.fides.pseudonym.PseudonymState;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.UUID;

/**
 * An application-level service: getInstance returns the one instance the platform holds for the
 * application.
 */
@Service
public final class EventFactory {

  private static final Logger LOG = Logger.getInstance(EventFactory.class);

  public static EventFactory getInstance() {
    return ApplicationManager.getApplication().getService(EventFactory.class);
  }

  /**
   * The class needs a public no-args constructor; passing the abstract Event itself fails at
   * newInstance and ends in the RuntimeException below.
   */
  public <T extends Event> T create(Class<T> clazz, UUID sessionId) {
    try {
      // create instance using public no args constructor
      T event = clazz.getConstructor().newInstance();

      // general info
      event.setId(UUID.randomUUID());
      event.setOccuredAt(LocalDateTime.now(ZoneOffset.UTC));
      event.setPluginVersion(PluginConstants.PLUGIN_VERSION);

      // session info
      event.setSessionId(sessionId);

      // plugin info
      ApplicationInfo info = ApplicationInfo.getInstance();
      EnvironmentInfo environment = new EnvironmentInfo();
      environment.setBuild(info.getBuild().toString());
      environment.setVersion(info.getFullVersion());
      event.setEnvironment(environment);

      // user info
      ConsentCache consentCache = ConsentCache.getInstance();

      ConfigService configService = ConfigService.getInstance();
      // The flag is read on every call, so a config change takes effect for the next event; when
      // off, loginName stays null.
      if (configService.getConfig().fides().captureLoginName()) {
        event.setLoginName(consentCache.getLoginName());
      }

      SystemIdService systemIdService = SystemIdService.getInstance();
      String systemId = systemIdService.getOrGenerateId();
      event.setSystemId(systemId);

      TimeSyncScheduler timeSyncScheduler = TimeSyncScheduler.getInstance();
      // The offset is whatever the scheduler last recorded, read once per event.
      event.setTimeOffset(timeSyncScheduler.getLastOffset());

      // code completion state
      try {
        CodeCompletionService codeCompletionService = CodeCompletionService.getInstance();
        boolean codeCompletionEnabled = codeCompletionService.getCodeCompletionEnabled();
        event.setCodeCompletionEnabled(codeCompletionEnabled);
      } catch (Exception e) {
        // On failure only a warning is logged and codeCompletionEnabled stays null; the event is
        // still built.
        LOG.warn("code completion check failed", e);
      }

      PseudonymService pseudonymService = PseudonymService.getInstance();
      // The login name is used for the pseudonym lookup regardless of the captureLoginName flag
      // above.
      PseudonymState pseudonymState = pseudonymService.getPseudonymState(consentCache.getLoginName());
      event.setPseudonym(pseudonymState.getNewestPseudonym());

      return event;
    } catch (Exception e) {
      // Reflection exceptions and every other failure are rethrown unchecked, and the listeners
      // that call create do not catch it themselves.
      throw new RuntimeException(e);
    }
  }
}
