package de.subato.rechnen;

public class Rechner {

    /** Liefert die Summe aller Zahlen der Folge; 0 für eine leere Folge. */
    public static int summe(Zahlen folge) {
        int summe = 0;
        for (int i = 0; i < folge.anzahl(); i++) {
            summe += folge.get(i);
        }
        return summe;
    }

    /** Liefert die größte Zahl der Folge. */
    public static int maximum(Zahlen folge) {
        int maximum = folge.get(0);
        for (int i = 1; i < folge.anzahl(); i++) {
            maximum = Math.max(maximum, folge.get(i));
        }
        return maximum;
    }
}
