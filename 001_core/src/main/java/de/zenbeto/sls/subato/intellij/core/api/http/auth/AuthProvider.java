/*
 * Application service that exchanges credentials for a TokenState and renews one; AuthService uses
 * both methods.
 */
package de.zenbeto.sls.subato.intellij.core.api.http.auth;

import com.intellij.openapi.application.ApplicationManager;

public interface AuthProvider {

    static AuthProvider getInstance() {
        return ApplicationManager.getApplication().getService(AuthProvider.class);
    }

    TokenState authenticate(String username, String password);

    TokenState refresh(TokenState tokenState);

}
