/*
 * Builds stamped events: create instantiates the requested Event subtype reflectively and fills in
 * id, UTC timestamp, session, IDE build and version, system id, time offset and pseudonym from
 * application services. The login name is copied only when the config enables it, while the
 * pseudonym lookup uses the consent login name either way.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.model;

import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.common.CodeCompletionService;
import de.zenbeto.sls.subato.intellij.core.common.SystemIdService;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.fides.TimeSyncScheduler;
import de.zenbeto.sls.subato.intellij.core.fides.pseudonym.PseudonymContext;
import de.zenbeto.sls.subato.intellij.core.fides.pseudonym.PseudonymService;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.UUID;

@Service
public final class EventFactory {
	private static final Logger LOG = Logger.getInstance(EventFactory.class);

	public static EventFactory getInstance() {
		return ApplicationManager.getApplication().getService(EventFactory.class);
	}

	/**
	 * Requires a public no-argument constructor on clazz; any failure here or in a service lookup
	 * is rethrown wrapped in RuntimeException.
	 */
	public <T extends Event> T create(Class<T> clazz, UUID sessionId) {
		try {
			T event = clazz.getConstructor().newInstance();
			event.setId(UUID.randomUUID());
			// Taken in UTC, so the value does not depend on the machine's time zone.
			event.setOccuredAt(LocalDateTime.now(ZoneOffset.UTC));
			event.setPluginVersion("4.0.1");
			event.setSessionId(sessionId);

			var info = ApplicationInfo.getInstance();
			var environment = new EnvironmentInfo();
			environment.setBuild(info.getBuild().toString());
			environment.setVersion(info.getFullVersion());
			event.setEnvironment(environment);

			ConsentCache consentCache = ConsentCache.getInstance();
			ConfigService configService = ConfigService.getInstance();
			if (configService.getConfig().fides().captureLoginName()) {
				event.setLoginName(consentCache.getContext().loginName());
			}

			SystemIdService systemIdService = SystemIdService.getInstance();
			String systemId = systemIdService.getOrGenerateId();
			event.setSystemId(systemId);

			TimeSyncScheduler timeSyncScheduler = TimeSyncScheduler.getInstance();
			event.setTimeOffset(timeSyncScheduler.getLastOffset());

			// Only this check may fail without aborting: the error is logged and
			// codeCompletionEnabled stays unset, while any other failure aborts creation.
			try {
				CodeCompletionService codeCompletionService = CodeCompletionService.getInstance();
				boolean codeCompletionEnabled = codeCompletionService.getCodeCompletionEnabled();
				event.setCodeCompletionEnabled(codeCompletionEnabled);
			} catch (Exception e) {
				LOG.warn("code completion check failed", e);
			}

			PseudonymService pseudonymService = PseudonymService.getInstance();
			// Uses the newest pseudonym for the consent context's login name, even when the login
			// name itself is not captured.
			PseudonymContext pseudonymContext = pseudonymService.getPseudonymContext(consentCache.getContext().loginName());
			event.setPseudonym(pseudonymContext.getNewestPseudonym());

			return event;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
