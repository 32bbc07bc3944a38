package de.subato.rechnen;

public class Rechner {

    /** Liefert die Summe aller Zahlen der Folge; 0 für eine leere Folge. */
    public static int summe(Zahlen folge) {
        // TODO
        return 0;
    }

    /** Liefert die größte Zahl der Folge. */
    public static int maximum(Zahlen folge) {
        // TODO
        return 0;
    }
}
