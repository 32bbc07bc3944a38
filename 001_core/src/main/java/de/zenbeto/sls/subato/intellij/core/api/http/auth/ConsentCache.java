package de.zenbeto.sls.subato.intellij.core.api.http.auth;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

/**
 * Keeps the consent state in memory over ConsentStateService, so the many event listeners can ask
 * for it without reading storage.
 */
@Service
public final class ConsentCache {

    private volatile ConsentState state;

    public static ConsentCache getInstance() {
        return ApplicationManager.getApplication().getService(ConsentCache.class);
    }

    /**
     * Starts with the stored state, so consent given before a restart still counts.
     */
    public ConsentCache() {
        state = ConsentStateService.getInstance().load();
    }

    public boolean hasConsent() {
        return state != null;
    }

    /**
     * Null without consent.
     */
    public String getLoginName() {
        ConsentState current = state;
        return current == null ? null : current.loginName();
    }

    /**
     * Null clears the consent, in memory and in storage.
     */
    public void setConsent(ConsentState consentState) {
        state = consentState;
        ConsentStateService.getInstance().save(consentState);
    }

}
