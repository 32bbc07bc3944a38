package de.subato.hallo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HalloTest {

    @Test
    public void gruss() {
        assertEquals("Hallo Welt", Hallo.gruss());
    }
}
