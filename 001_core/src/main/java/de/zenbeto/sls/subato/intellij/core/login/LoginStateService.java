/*
 * Persists the remembered login as JSON under one prefixed storage key and reads it back for the
 * login form.
 */
package de.zenbeto.sls.subato.intellij.core.login;

import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.common.JsonService;
import de.zenbeto.sls.subato.intellij.core.common.StorageService;
import de.zenbeto.sls.subato.intellij.core.common.util.PropertyKeyGenerator;

@Service
final class LoginStateService {

  private static final String KEY = PropertyKeyGenerator.prefix("loginState");

  public LoginState load() {
    StorageService storageService = StorageService.getInstance();
    String raw = storageService.getValue(KEY);
    // A missing value yields null, which LoginController treats as no remembered user.
    if (raw == null) return null;
    JsonService json = JsonService.getInstance();
    // Parsing expects text that save produced with JsonService.write for the same LoginState type.
    return json.parse(raw, LoginState.class);
  }

  public void save(LoginState loginState) {
    StorageService storageService = StorageService.getInstance();
    // A null state writes null instead of serialising, matching load() returning null for a
    // missing value.
    if (loginState == null) {
      storageService.setValue(KEY, null);
    } else {
      JsonService json = JsonService.getInstance();
      String raw = json.write(loginState);
      storageService.setValue(KEY, raw);
    }
  }

}
