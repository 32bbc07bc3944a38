package de.subato.rechnen;

public class Fakultaet {

    /** Liefert n! für n >= 0; wirft eine IllegalArgumentException für negative n. */
    public static long berechne(int n) {
        if (n < 0) {
            throw new IllegalArgumentException("n < 0: " + n);
        }
        long ergebnis = 1;
        for (int i = 2; i <= n; i++) {
            ergebnis *= i;
        }
        return ergebnis;
    }
}
