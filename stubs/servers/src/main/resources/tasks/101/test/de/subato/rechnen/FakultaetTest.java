package de.subato.rechnen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FakultaetTest {

    @Test
    public void fakultaetVonNull() {
        assertEquals(1L, Fakultaet.berechne(0));
    }

    @Test
    public void fakultaetVonZwanzig() {
        assertEquals(120L, Fakultaet.berechne(5));
        assertEquals(2432902008176640000L, Fakultaet.berechne(20));
    }

    @Test(expected = IllegalArgumentException.class)
    public void negativeZahl() {
        Fakultaet.berechne(-1);
    }
}
