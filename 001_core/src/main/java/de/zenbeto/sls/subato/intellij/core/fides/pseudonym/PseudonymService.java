package de.zenbeto.sls.subato.intellij.core.fides.pseudonym;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.util.HexFormat;

@Service
public final class PseudonymService {

  public static PseudonymService getInstance() {
    return ApplicationManager.getApplication().getService(PseudonymService.class);
  }

  /**
   * Returns null when no pseudonym was stored for the user yet.
   */
  public PseudonymState getPseudonymState(String loginName) {
    PseudonymStateService pseudonymStateService = PseudonymStateService.getInstance();
    return pseudonymStateService.loadState(loginName);
  }

  /**
   * The pseudonym is the hex SHA-256 of "login:password", so the same credentials give the same
   * pseudonym on every machine. It becomes the newest one of the user, and the update time is
   * set to now on every login.
   */
  public synchronized void generateAndStore(String loginName, String password) {
    PseudonymStateService pseudonymStateService = PseudonymStateService.getInstance();
    PseudonymState state = pseudonymStateService.loadState(loginName);
    if (state == null) {
      state = new PseudonymState();
    }
    String pseudonym = sha256Hex(loginName + ":" + password);
    // A known pseudonym moves to the end, so the newest one is always the current one.
    state.getPseudonyms().remove(pseudonym);
    state.getPseudonyms().add(pseudonym);
    state.setLastUpdate(LocalDateTime.now());
    pseudonymStateService.saveState(state, loginName);
  }

  private static String sha256Hex(String text) {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      return HexFormat.of().formatHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
  }
}
