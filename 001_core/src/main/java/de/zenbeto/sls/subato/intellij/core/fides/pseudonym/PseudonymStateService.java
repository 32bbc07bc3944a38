/*
 * Application-level service that persists one PseudonymState per user name as JSON in
 * StorageService, under a key made of a shared prefix plus the name. Both methods are synchronized
 * on the single service instance, so a load cannot interleave with a save.
 */
package de.zenbeto.sls.subato.intellij.core.fides.pseudonym;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.common.JsonService;
import de.zenbeto.sls.subato.intellij.core.common.StorageService;
import de.zenbeto.sls.subato.intellij.core.common.util.PropertyKeyGenerator;

@Service
public final class PseudonymStateService {

  private final String BASE_KEY = PropertyKeyGenerator.prefix("pseudonyms");

  public static PseudonymStateService getInstance() {
    return ApplicationManager.getApplication().getService(PseudonymStateService.class);
  }

  private String getKey(String username) {
    // For user name student1 the key becomes BASE_KEY followed by .student1, so each user has a
    // separate entry.
    return "%s.%s".formatted(BASE_KEY, username);
  }

  public synchronized PseudonymState loadState(String username) {
    StorageService storageService = StorageService.getInstance();
    var raw = storageService.getValue(getKey(username));
    // Nothing stored yet for this user yields null rather than a default state, so callers must
    // handle null.
    if (raw == null) {
      return null;
    }
    var json = JsonService.getInstance();
    return json.parse(raw, PseudonymState.class);
  }

  public synchronized void saveState(PseudonymState state, String username) {
    StorageService storageService = StorageService.getInstance();
    if (state == null) {
      // Saving null passes null to StorageService instead of writing JSON for it.
      storageService.setValue(getKey(username), null);
    } else {
      var json = JsonService.getInstance();
      var raw = json.write(state);
      storageService.setValue(getKey(username), raw);
    }
  }
}
