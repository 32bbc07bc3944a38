/*
 * Stores the AuthContext as a JSON string under a prefixed key in the application-wide
 * PropertiesComponent. AuthService loads it once at construction and saves it on every context
 * change. load returns null when nothing is stored.
 */
package de.zenbeto.sls.subato.intellij.core.api.http.auth;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.common.JsonService;
import de.zenbeto.sls.subato.intellij.core.common.util.PropertyKeyGenerator;

/**
 * Persists the auth context as JSON in the application properties
 */
@Service
final class AuthStateService {

    private PropertiesComponent propComp;

    /**
     * The prefix keeps this entry apart from the consent key and other plugin properties.
     */
    private final String KEY = PropertyKeyGenerator.prefix("auth");

    static AuthStateService getInstance() {
        return ApplicationManager.getApplication().getService(AuthStateService.class);
    }

    public AuthStateService() {
        propComp = PropertiesComponent.getInstance();
    }

    public void save(AuthContext authState) {
        if (authState == null) {
            // Writing null to PropertiesComponent removes the stored entry, so a later load
            // returns null.
            propComp.setValue(KEY, null);
        } else {
            JsonService json = JsonService.getInstance();
            var raw = json.write(authState);
            propComp.setValue(KEY, raw);
        }
    }

    public AuthContext load() {
        var raw = propComp.getValue(KEY);
        if (raw == null)
            return null;
        JsonService json = JsonService.getInstance();
        // JSON parsing is delegated to JsonService with the AuthContext type as target.
        return json.parse(raw, AuthContext.class);
    }
}
