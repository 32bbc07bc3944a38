package de.subato.listen;

public class Umkehrer {

    /** Kehrt die Liste um, ohne neue Knoten anzulegen, und liefert ihren neuen Anfang. */
    public static Knoten umkehren(Knoten anfang) {
        // TODO
        return anfang;
    }
}
