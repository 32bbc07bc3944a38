package de.zenbeto.sls.subato.intellij.core.fides.pseudonym;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * All pseudonyms of one user, oldest first, and when the list was last updated. Stored as JSON by
 * PseudonymStateService.
 */
public class PseudonymState {

  private List<String> pseudonyms = new ArrayList<>();

  private LocalDateTime lastUpdate;

  public List<String> getPseudonyms() {
    return pseudonyms;
  }

  /**
   * The last pseudonym of the list, or null when there is none.
   */
  @JsonIgnore
  public String getNewestPseudonym() {
    return pseudonyms.isEmpty() ? null : pseudonyms.get(pseudonyms.size() - 1);
  }

  public LocalDateTime getLastUpdate() {
    return lastUpdate;
  }

  public void setLastUpdate(LocalDateTime lastUpdate) {
    this.lastUpdate = lastUpdate;
  }

}
