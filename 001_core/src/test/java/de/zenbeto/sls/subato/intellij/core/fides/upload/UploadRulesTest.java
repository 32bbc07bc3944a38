/*
 * Checks the rules of UploadService and UploadJobScheduler against the Standin research server:
 * batching and deletion, encryption of records, and which error status ends the job or leads to a
 * retry. Each test starts with alice in a new project and an upload that empties the events stored
 * so far; store then appends bare FileSaveEvents under alice. setResearchStatus(status, n) is set
 * per test, and the request counts asserted below fit n being the number of requests answered with
 * that status before the server accepts again.
 */
package de.zenbeto.sls.subato.intellij.core.fides.upload;

import static de.zenbeto.sls.subato.intellij.core.Standin.await;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitNotification;
import static de.zenbeto.sls.subato.intellij.core.Standin.servers;
import static de.zenbeto.sls.subato.intellij.core.Standin.sleep;
import static de.zenbeto.sls.subato.intellij.core.fides.upload.UploadTest.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenbeto.sls.subato.intellij.core.fides.event.EventStorage;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.Event;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileSaveEvent;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.servers.ResearchServer.ReceivedBatch;
import standin.servers.ResearchServer.ReceivedRecord;

/**
 * The rules the upload rests on: batches of five deleted once the backend took them, records the
 * stand-in opens with its private key, and the upload job's retry decision by status.
 */
public class UploadRulesTest {

    @BeforeEach
    void aliceWithNothingStored() {
        UploadTest.aliceInANewProject();
        // Uploads what the login and project setup stored, so every test's stored() count starts
        // at zero.
        UploadService.getInstance().uploadData(p -> {
        });
    }

    static void store(int count) {
        for (int i = 0; i < count; i++)
            EventStorage.getInstance().appendEvent(EventFactory.getInstance().create(FileSaveEvent.class, UUID.randomUUID()), "alice");
    }

    static List<ReceivedBatch> batchesSince(int before) {
        // Returns a subList view from index before on, taken right after an upload so that the
        // server's list does not grow under it.
        return servers.getReceivedBatches().subList(before, servers.getReceivedBatches().size());
    }

    @Test
    void batchesOfFiveAreDeletedOnlyOnceTheBackendTookThem() {
        store(12);
        // One request is answered with 500, so the upload throws with that status and deletes
        // nothing; all 12 events stay stored.
        servers.setResearchStatus(500, 1);
        assertEquals(500, assertThrows(FidesResponseException.class, () -> UploadService.getInstance().uploadData(p -> {
        })).getStatusCode());
        assertEquals(12, stored());

        int before = servers.getReceivedBatches().size();
        List<Long> progress = new CopyOnWriteArrayList<>();
        // Twelve events go out in batches of 5, 5 and 2; progress is reported once before the
        // first batch and after each one, giving 0, 5, 10, 12.
        assertEquals(12, UploadService.getInstance().uploadData(p -> progress.add(p.current())).eventsUploaded());
        assertEquals(List.of(5, 5, 2), batchesSince(before).stream().map(b -> b.records().size()).toList());
        assertEquals(List.of(0L, 5L, 10L, 12L), progress);
        // Every batch the server took is deleted from storage, so nothing is left.
        assertEquals(0, stored());
    }

    @Test
    void encryptedRecordsAreOpenedWithTheStandinsPrivateKey() throws Exception {
        byte[] key = getClass().getClassLoader().getResourceAsStream("fides-public-key.pem").readAllBytes();
        // The checksum is over the raw PEM resource bytes, the same value the key check shows.
        String checksum = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(key));
        UploadTest.withProperties("fides.encryption.enabled=true", () -> {
            store(2);
            int before = servers.getReceivedBatches().size();
            UploadService.getInstance().uploadData(p -> {
            });
            List<ReceivedRecord> records = batchesSince(before).get(0).records();
            assertEquals(2, records.size());
            for (ReceivedRecord r : records) {
                assertTrue(r.encrypted());
                assertEquals(checksum, r.publicKeyChecksum());
                assertEquals("fileSave", r.type());
            }
            try {
                // encryptEvents is private, so it is reached by reflection; encrypting one event
                // twice must still give two different raw outputs.
                Method encryptEvents = UploadService.class.getDeclaredMethod("encryptEvents", List.class);
                encryptEvents.setAccessible(true);
                Event event = EventFactory.getInstance().create(FileSaveEvent.class, UUID.randomUUID());
                List<?> twice = (List<?>) encryptEvents.invoke(UploadService.getInstance(), List.of(event, event));
                assertNotEquals(((EventRecord) twice.get(0)).rawEvent(), ((EventRecord) twice.get(1)).rawEvent(), "each record has a key and IV of its own");
            } catch (ReflectiveOperationException e) {
                // Wrapped as unchecked because the Runnable passed to withProperties cannot throw
                // checked exceptions.
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    void theJobEndsAt400AndRetriesOtherErrorsWithBackoff() {
        store(1);
        int requests = servers.getUploadRequestCount();
        // One 400 answer ends the job after a single request with the incompatibility
        // notification; the 2.5 s sleep then shows that no retry follows and the event stays
        // stored.
        servers.setResearchStatus(400, 1);
        UploadJobScheduler.getInstance().runUploadJob();
        await(() -> servers.getUploadRequestCount() == requests + 1);
        awaitNotification("Diese Plugin-Version ist nicht mehr mit dem Forschungsdatenbackend kompatibel.");
        sleep(2500);
        assertEquals(requests + 1, servers.getUploadRequestCount());
        assertEquals(1, stored());

        // Two 503 answers and then success take three more requests, requests + 4 in all, with
        // waits of 1 s and then 2 s, so at least 3 s pass.
        servers.setResearchStatus(503, 2);
        long start = System.currentTimeMillis();
        UploadJobScheduler.getInstance().runUploadJob();
        await(() -> stored() == 0);
        assertEquals(requests + 4, servers.getUploadRequestCount());
        assertTrue(System.currentTimeMillis() - start >= 3000, "waits of 1 s and 2 s between the attempts");
    }
}
