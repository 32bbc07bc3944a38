/*
 * Creates event objects of a given class and stamps them with common metadata gathered from
 * several application services. create instantiates the type through its public no-argument
 * constructor. It then sets a random id, the current UTC time, the plugin version, the given
 * session id, the IDE build and version, the system id, the last time offset, the code completion
 * flag and the newest pseudonym, plus the login name when the configuration asks for it. Any
 * failure except the code completion check is rethrown as RuntimeException, so a partly filled
 * event is never returned.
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
 * FactoryService to create an Event.
 *
 */
@Service
public final class EventFactory {

  private static final Logger LOG = Logger.getInstance(EventFactory.class);

  public static EventFactory getInstance() {
    return ApplicationManager.getApplication().getService(EventFactory.class);
  }

  /**
   * @param type the Event Class.
   * @throws RuntimeException if constructor could not be called.
   */
  public <T extends Event> T create(Class<T> type, UUID sessionId) {
    try {
      // Requires a public no-argument constructor; a missing one throws NoSuchMethodException,
      // which is wrapped by the outer catch.
      var event = type.getConstructor().newInstance();
      event.setId(UUID.randomUUID());
      // LocalDateTime holds no zone, so the time is in UTC only because of this call; the time
      // offset set below is stored next to it.
      event.setOccuredAt(LocalDateTime.now(ZoneOffset.UTC));
      event.setPluginVersion(PluginConstants.PLUGIN_VERSION);
      event.setSessionId(sessionId);

      var info = ApplicationInfo.getInstance();
      var environment = new EnvironmentInfo();
      environment.setBuild(info.getBuild().toString());
      environment.setVersion(info.getFullVersion());
      event.setEnvironment(environment);

      var consentCache = ConsentCache.getInstance();

      var configService = ConfigService.getInstance();
      // This flag controls only the loginName field; the pseudonym lookup below uses the login
      // name either way.
      if (configService.getConfig().fides().captureLoginName()) {
        event.setLoginName(consentCache.getLoginName());
      }

      var systemIdService = SystemIdService.getInstance();
      var systemId = systemIdService.getOrGenerateId();
      event.setSystemId(systemId);

      var timeSyncScheduler = TimeSyncScheduler.getInstance();
      event.setTimeOffset(timeSyncScheduler.getLastOffset());

      // check if code completion is enabled
      try {
        // A failure in this block only logs a warning and leaves the flag unset, so the event is
        // still built.
        CodeCompletionService codeCompletionService = CodeCompletionService.getInstance();
        boolean codeCompletionEnabled = codeCompletionService.getCodeCompletionEnabled();
        event.setCodeCompletionEnabled(codeCompletionEnabled);
      } catch (Exception e) {
        LOG.warn("code completion check failed", e);
      }

      var pseudonymService = PseudonymService.getInstance();
      PseudonymState pseudonymState = pseudonymService.getPseudonymState(
          consentCache.getLoginName()
      );
      event.setPseudonym(pseudonymState.getNewestPseudonym());

      return event;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
