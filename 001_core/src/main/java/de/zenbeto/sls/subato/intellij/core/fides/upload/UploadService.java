/*
 * Sends the stored events of the logged-in user to the backend, five at a time. For each batch,
 * uploadData reads events from EventStorage and has encryptEvents turn each event into JSON. When
 * encryption is enabled, each event is sealed with a fresh AES key that is wrapped with the RSA
 * public key. uploadBatch then POSTs the batch with the system id, pseudonyms, roles and staff
 * memberships. Events are deleted only after their batch's POST returns, and progress is reported
 * to the caller after every batch.
 */
package de.zenbeto.sls.subato.intellij.core.fides.upload;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.guard.AuthGuard;
import de.zenbeto.sls.subato.intellij.core.common.JsonService;
import de.zenbeto.sls.subato.intellij.core.common.SystemIdService;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.common.util.AES;
import de.zenbeto.sls.subato.intellij.core.common.util.ChecksumUtil;
import de.zenbeto.sls.subato.intellij.core.common.util.RSA;
import de.zenbeto.sls.subato.intellij.core.fides.FidesHttpService;
import de.zenbeto.sls.subato.intellij.core.fides.event.EventStorage;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.Event;
import de.zenbeto.sls.subato.intellij.core.fides.pseudonym.PseudonymService;
import de.zenbeto.sls.subato.intellij.core.fides.pseudonym.PseudonymState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

@Service
public final class UploadService {

  private static final Logger LOG = Logger.getInstance(UploadService.class);
  private final RSA rsa;
  /**
   * SHA-256 of the public key resource; it is put into each encrypted record's metadata to
   * identify the key used.
   */
  private final String publicKeyChecksum;

  public static UploadService getInstance() {
    return ApplicationManager.getApplication().getService(
        UploadService.class);
  }

  public UploadService() {
    ConfigService configService = ConfigService.getInstance();
    this.rsa = new RSA();
    String publicKeyPath = configService.getConfig().fides().encryptionKey();
    // The resource is opened twice because reading a stream consumes it: one stream is for the
    // checksum and a fresh one is for loading the key.
    this.publicKeyChecksum = ChecksumUtil.sha256(getClass().getClassLoader().getResourceAsStream(publicKeyPath));
    rsa.loadPublicKey(getClass().getClassLoader().getResourceAsStream(publicKeyPath));
  }

  public UploadResult uploadData(Consumer<UploadProgress> progressConsumer) {
    // Runs before any user data is read, so a failed auth or consent check uploads nothing.
    AuthGuard.ensureAuthenticatedWithConsent(true);
    ConsentCache consentCache = ConsentCache.getInstance();
    String loginName = consentCache.getLoginName();
    PseudonymService pseudonymService = PseudonymService.getInstance();
    PseudonymState pseudonymState = pseudonymService.getPseudonymState(loginName);
    SystemIdService systemIdService = SystemIdService.getInstance();
    String systemId = systemIdService.getOrGenerateId();
    AuthService authService = AuthService.getInstance();

    EventStorage eventStorage = EventStorage.getInstance();
    long totalCount = eventStorage.getEventsCount(loginName);
    LOG.info("Syncing %s pending events...".formatted(eventStorage.getEventsCount(loginName)));

    int batchSize = 5;
    // The loop count is fixed from the count taken at the start. For example, 12 events give
    // ceil(12/5) = 3 batches. With 0 events there are no batches: only the initial progress is
    // sent and the result is 0.
    long batches = (long) Math.ceil((double) totalCount / batchSize);
    progressConsumer.accept(new UploadProgress(totalCount, 0L));

    for (int i = 0; i < batches; i++) {
      List<Event> events = eventStorage.getEvents(batchSize, loginName);
      List<EventRecord> eventRecords = encryptEvents(events);
      UploadBatch batch = new UploadBatch(
          eventRecords,
          systemId,
          pseudonymState.getPseudonyms(),
          authService.getAuthContext().principal().getRoles(),
          authService.getAuthContext().principal().getStaffMemberships()
      );

      uploadBatch(batch);
      // If uploadBatch throws, this delete is never reached, so the events stay stored for a later
      // run.
      eventStorage.deleteEvents(events);
      // Counts events sent so far. For example, with 12 events the last pass has i = 2 and returns
      // 2 events, so current = 2·5 + 2 = 12.
      int current = i * batchSize + events.size();
      LOG.info("Uploaded %s/%s events".formatted(current, totalCount));
      progressConsumer.accept(new UploadProgress(totalCount, current));
    }

    return new UploadResult(totalCount);
  }

  private List<EventRecord> encryptEvents(List<Event> events) {
    JsonService json = JsonService.getInstance();
    ConfigService configService = ConfigService.getInstance();
    // Read once per batch, so a config change applies from the next batch on.
    boolean shouldEncrypt = configService.getConfig().fides().encryptionEnabled();

    ArrayList<EventRecord> records = new ArrayList<>();
    for (Event event : events) {
      String rawEvent = json.write(event);
      if (shouldEncrypt) {
        // Every record gets an AES key and IV of its own, RSA-encrypted into its metadata.
        AES aes = new AES();
        String encryptedSessionKey = rsa.encrypt(aes.getEncodedKey());
        String encryptedIV = rsa.encrypt(aes.getEncodedIV());
        rawEvent = aes.encrypt(rawEvent);
        // The records carry the checksum of the public key with the wrapped key and IV, so a
        // holder of the private key can unwrap the AES key and decrypt rawEvent.
        EncryptionMetadata encryption = new EncryptionMetadata(publicKeyChecksum, encryptedSessionKey, encryptedIV);
        records.add(new EventRecord(rawEvent, encryption));
      } else {
        // Without encryption, the record holds the plain JSON and no encryption metadata.
        records.add(new EventRecord(rawEvent));
      }
    }
    return records;
  }

  private void uploadBatch(UploadBatch batch) {
    JsonService json = JsonService.getInstance();
    FidesHttpService backend = FidesHttpService.getInstance();
    URIBuilder url = backend.url("/upload");
    HttpPost httpRequest = backend.post(url);
    httpRequest.setEntity(new StringEntity(json.write(batch), ContentType.APPLICATION_JSON));
    // The response body is read but not used, so success simply means this call returned without
    // throwing.
    backend.responseAsString(httpRequest);
  }

}
