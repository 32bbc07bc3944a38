package de.subato.listen;

public class Umkehrer {

    /** Kehrt die Liste um, ohne neue Knoten anzulegen, und liefert ihren neuen Anfang. */
    public static Knoten umkehren(Knoten anfang) {
        Knoten vorher = null;
        while (anfang != null) {
            Knoten naechster = anfang.naechster;
            anfang.naechster = vorher;
            vorher = anfang;
            anfang = naechster;
        }
        return vorher;
    }
}
