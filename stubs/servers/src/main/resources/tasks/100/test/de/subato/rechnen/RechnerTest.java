package de.subato.rechnen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RechnerTest {

    @Test
    public void summe() {
        assertEquals(8, Rechner.summe(Zahlen.von(3, 7, -2)));
        assertEquals(0, Rechner.summe(Zahlen.von()));
    }

    @Test
    public void maximum() {
        assertEquals(7, Rechner.maximum(Zahlen.von(3, 7, -2)));
        assertEquals(-1, Rechner.maximum(Zahlen.von(-5, -1, -9)));
    }
}
