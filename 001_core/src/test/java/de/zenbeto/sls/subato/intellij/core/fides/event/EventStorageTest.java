/*
 * Writes one event of every subtype listed in Event's JsonSubTypes annotation into EventStorage
 * under a fresh random login name. Each subtype's own setters are filled through reflection before
 * the event is appended. The events are then read back and compared by class name and every
 * instance field as text. The test also checks that getEvents keeps its limit and append order,
 * that writes under another login leave alice's count unchanged, and that deleteEvents removes
 * just the events passed to it; the final delete clears what remains.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.annotation.JsonSubTypes;

import de.zenbeto.sls.subato.intellij.core.Standin;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.LogoutReason;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.Event;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileSnapshot;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.LoginEvent;
import de.zenbeto.sls.subato.intellij.core.login.LoginTest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The local event storage: events of every type read back with their type and fields, kept apart by
 * login name, in the order they were appended.
 */
class EventStorageTest {

    @Test
    void eachEventTypeIsReadBackAsWrittenAndOnlyForItsLoginName() throws Exception {
        Standin.start();
        // Starts from a logged-out session so that logIn goes through its dialog the same way
        // whatever earlier tests left behind.
        AuthService.getInstance().logOut(LogoutReason.MANUAL, null);
        LoginTest.logIn("alice", "alice");
        EventStorage storage = EventStorage.getInstance();
        String login = "roundtrip-" + UUID.randomUUID();
        // Taken before any append, so the later assertion shows that events stored under the
        // random login never count for alice.
        long aliceEventCount = storage.getEventsCount("alice");
        List<Event> written = new ArrayList<>();
        // The subtypes come from the annotation itself, so a newly registered subtype is covered
        // without changing this test.
        for (JsonSubTypes.Type type : Event.class.getAnnotation(JsonSubTypes.class).value()) {
            Event event = EventFactory.getInstance().create(type.value().asSubclass(Event.class), UUID.randomUUID());
            // Only methods declared on the subclass are filled, each with sample(...) for its
            // first parameter type; fields inherited from Event are set explicitly below.
            for (Method setter : type.value().getDeclaredMethods())
                if (setter.getName().startsWith("set")) setter.invoke(event, sample(setter.getParameterTypes()[0]));
            // The pseudonym is added through the list the getter returns, so the round trip covers
            // a non-empty list.
            if (event instanceof LoginEvent loginEvent) loginEvent.getPseudonyms().add("p1");
            event.setLoginName("name");
            event.setCodeCompletionEnabled(true);
            // A negative offset shows that the sign survives storage and reading.
            event.setTimeOffset(-12L);
            storage.appendEvent(event, login);
            written.add(event);
        }

        // The limit of 100 must cover every written event, which the size check verifies; the
        // index-by-index comparison then needs the events in append order.
        List<Event> read = storage.getEvents(100, login);
        assertEquals(written.size(), read.size());
        for (int i = 0; i < written.size(); i++)
            assertEquals(fields(written.get(i)), fields(read.get(i)));
        // With a limit of 2, the first two appended events come back; here the lists are compared
        // through the elements' own equals.
        assertEquals(written.subList(0, 2), storage.getEvents(2, login));
        assertEquals(aliceEventCount, storage.getEventsCount("alice"));

        // Deletes the objects returned by getEvents, so deletion must match stored events given
        // objects that were read back.
        storage.deleteEvents(read.subList(0, 3));
        assertEquals(written.size() - 3, storage.getEventsCount(login));
        storage.deleteEvents(storage.getEvents(100, login));
    }

    /**
     * Gives fixed values for long, int, boolean, String and FileSnapshot; any other type is
     * treated as an enum and gets its last constant, while a non-enum type makes getEnumConstants
     * return null and the call fails.
     */
    private static Object sample(Class<?> type) {
        if (type == long.class || type == Long.class) return 7L;
        if (type == int.class) return 3;
        if (type == boolean.class) return true;
        if (type == String.class) return "text";
        if (type == FileSnapshot.class) return new FileSnapshot("de/subato/A.java", "class A {}\n");
        return type.getEnumConstants()[type.getEnumConstants().length - 1];
    }

    /** The class and every field value of the event, through its class hierarchy. */
    private static Map<String, String> fields(Event event) throws IllegalAccessException {
        // The class entry makes events of different subtypes unequal even when their fields match;
        // TreeMap sorts the keys, so a failing assertion lists both maps in the same order.
        Map<String, String> fields = new TreeMap<>(Map.of("class", event.getClass().getName()));
        // Stops before Object and keys each field by its declaring class's simple name, so
        // same-named fields in a subclass and a superclass do not overwrite each other.
        for (Class<?> c = event.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields are shared by all instances, so they carry no state of the stored
                // event.
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                // String.valueOf writes null as "null" and compares nested values such as a
                // FileSnapshot or a list by their toString.
                fields.put(c.getSimpleName() + "." + field.getName(), String.valueOf(field.get(event)));
            }
        }
        return fields;
    }
}
