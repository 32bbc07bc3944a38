/*
 * Stores a ConsentState as a JSON string in the application-wide PropertiesComponent under its own
 * prefixed key, separate from the auth entry. Saving null removes it, and load returns null when
 * nothing is stored.
 */
package de.zenbeto.sls.subato.intellij.core.api.http.auth;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.common.JsonService;
import de.zenbeto.sls.subato.intellij.core.common.util.PropertyKeyGenerator;

/**
 * Persists the consent state as JSON in the application properties
 */
@Service
final class ConsentStateService {

    private PropertiesComponent propComp;

    /**
     * This key differs from the auth key, so clearing one entry leaves the other intact.
     */
    private final String KEY = PropertyKeyGenerator.prefix("consent");

    static ConsentStateService getInstance() {
        return ApplicationManager.getApplication().getService(ConsentStateService.class);
    }

    public ConsentStateService() {
        propComp = PropertiesComponent.getInstance();
    }

    public void save(ConsentState state) {
        if (state == null) {
            // Removing the entry makes the next load report no stored consent.
            propComp.setValue(KEY, null);
        } else {
            JsonService json = JsonService.getInstance();
            var raw = json.write(state);
            propComp.setValue(KEY, raw);
        }
    }

    public ConsentState load() {
        var raw = propComp.getValue(KEY);
        if (raw == null)
            return null;
        JsonService json = JsonService.getInstance();
        // JSON parsing is delegated to JsonService with ConsentState as the target type.
        return json.parse(raw, ConsentState.class);
    }
}
