/*
 * Abstract base of all recorded events, holding the metadata EventFactory fills for each one: id,
 * UTC time, system id, pseudonym, optional login name, IDE environment, plugin version, code
 * completion state, session id and time offset. Subclasses add their own fields and are told apart
 * in JSON by the "type" property. Equality and hashing use only the id and the concrete class.
 * Subclasses build their text form by prefixing their own fields to this class's
 * toString(boolean).
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.UUID;

/**
 * Jackson writes the subtype name into a "type" property and reads it back to pick the subclass. A
 * subclass missing from this list cannot be read back as Event.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
  // Each name comes from EventConstants, so a CompileEvent is written with "type": "compile" and
  // that value maps back to CompileEvent when reading.
  @JsonSubTypes.Type(value = CompileEvent.class, name = EventConstants.TYPE_COMPILE),
  @JsonSubTypes.Type(value = RunEvent.class, name = EventConstants.TYPE_RUN),
  @JsonSubTypes.Type(value = SessionStartEvent.class, name = EventConstants.TYPE_SESSION_START),
  @JsonSubTypes.Type(value = SessionEndEvent.class, name = EventConstants.TYPE_SESSION_END),
  @JsonSubTypes.Type(value = FileEditEvent.class, name = EventConstants.TYPE_FILE_EDIT),
  @JsonSubTypes.Type(value = FileSaveEvent.class, name = EventConstants.TYPE_FILE_SAVE),
  @JsonSubTypes.Type(value = FileInitEvent.class, name = EventConstants.TYPE_FILE_INIT),
  @JsonSubTypes.Type(value = FileCreateEvent.class, name = EventConstants.TYPE_FILE_CREATE),
  @JsonSubTypes.Type(value = FileImportEvent.class, name = EventConstants.TYPE_FILE_IMPORT),
  @JsonSubTypes.Type(value = FileResetEvent.class, name = EventConstants.TYPE_FILE_RESET),
  @JsonSubTypes.Type(value = FileDeleteEvent.class, name = EventConstants.TYPE_FILE_DELETE),
  @JsonSubTypes.Type(value = SubmitEvent.class, name = EventConstants.TYPE_SUBMIT),
  @JsonSubTypes.Type(value = LoginEvent.class, name = EventConstants.TYPE_LOGIN),
  @JsonSubTypes.Type(value = LogoutEvent.class, name = EventConstants.TYPE_LOGOUT),
  @JsonSubTypes.Type(value = TimeSyncEvent.class, name = EventConstants.TYPE_TIME_SYNC),
})
public abstract class Event {

  // general info
  private UUID id;
  // Set by EventFactory from LocalDateTime.now(ZoneOffset.UTC), so it is a UTC wall-clock time
  // with no zone stored.
  private LocalDateTime occuredAt;
  private String systemId;
  // Filled by EventFactory with the newest pseudonym from PseudonymService for the cached login
  // name.
  private String pseudonym;
  // Left null unless the fides config enables captureLoginName at creation time.
  private String loginName;

  // plugin info
  private EnvironmentInfo environment;
  private String pluginVersion;

  // subato settings info
  private Boolean codeCompletionEnabled; // nullable

  // session info
  private UUID sessionId;
  // Taken from TimeSyncScheduler.getLastOffset when the event is created.
  private Long timeOffset;

  public UUID getId() {
    return id;
  }

  public LocalDateTime getOccuredAt() {
    return occuredAt;
  }

  public String getSystemId() {
    return systemId;
  }

  public String getPseudonym() {
    return pseudonym;
  }

  public void setId(UUID id) {
    this.id = id;
  }

  public void setOccuredAt(LocalDateTime occuredAt) {
    this.occuredAt = occuredAt;
  }

  public void setSystemId(String systemId) {
    this.systemId = systemId;
  }

  public void setPseudonym(String pseudonym) {
    this.pseudonym = pseudonym;
  }

  public String getLoginName() {
    return loginName;
  }

  public void setLoginName(String loginName) {
    this.loginName = loginName;
  }

  public EnvironmentInfo getEnvironment() {
    return environment;
  }

  public void setEnvironment(EnvironmentInfo environment) {
    this.environment = environment;
  }

  public String getPluginVersion() {
    return pluginVersion;
  }

  public void setPluginVersion(String pluginVersion) {
    this.pluginVersion = pluginVersion;
  }

  // Returns null when EventFactory's code completion check threw, so callers must check before
  // unboxing.
  public Boolean isCodeCompletionEnabled() {
    return codeCompletionEnabled;
  }

  public void setCodeCompletionEnabled(Boolean codeCompletionEnabled) {
    this.codeCompletionEnabled = codeCompletionEnabled;
  }

  public UUID getSessionId() {
    return sessionId;
  }

  public void setSessionId(UUID sessionId) {
    this.sessionId = sessionId;
  }

  public Long getTimeOffset() {
    return timeOffset;
  }

  public void setTimeOffset(Long timeOffset) {
    this.timeOffset = timeOffset;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass means a LoginEvent and a LogoutEvent with the same id are not equal.
    if (o == null || this.getClass() != o.getClass()) return false;
    Event that = (Event) o;
    // Only the id counts: two events of the same class with equal ids are equal even if every
    // other field differs, and two with null ids are equal too.
    return Objects.equals(id, that.id);
  }

  @Override
  public int hashCode() {
    // Hashes the id alone, matching equals.
    return Objects.hash(id);
  }

  @Override
  public String toString() {
    // Delegating here lets a subclass override of toString(boolean) also shape the plain toString
    // output.
    return toString(false);
  }

  // Subclasses call this after their own fields, so output reads like "LoginEvent{...} extends
  // Event{...}".
  public String toString(boolean compact) {
    return "Event{" +
           "id=" + id +
           ", occuredAt=" + occuredAt +
           ", systemId=" + systemId +
           ", pseudonym=" + pseudonym +
           ", loginName=" + loginName +
           ", environment=" + environment +
           ", pluginVersion=" + pluginVersion +
           ", codeCompletionEnabled=" + codeCompletionEnabled +
           ", sessionId=" + sessionId +
           ", timeOffset=" + timeOffset +
           '}';
  }
}
