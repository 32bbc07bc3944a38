package de.subato.rechnen;

public class Fakultaet {

    /** Liefert n! für n >= 0; wirft eine IllegalArgumentException für negative n. */
    public static long berechne(int n) {
        // TODO
        return 0;
    }
}
