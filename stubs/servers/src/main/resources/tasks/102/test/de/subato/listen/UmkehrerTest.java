package de.subato.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class UmkehrerTest {

    @Test
    public void leereListe() {
        assertNull(Umkehrer.umkehren(null));
    }

    @Test
    public void dreiKnoten() {
        Knoten drei = new Knoten(3, null);
        Knoten liste = new Knoten(1, new Knoten(2, drei));
        Knoten umgekehrt = Umkehrer.umkehren(liste);
        assertSame(drei, umgekehrt);
        assertEquals("3 -> 2 -> 1", umgekehrt.toString());
    }
}
