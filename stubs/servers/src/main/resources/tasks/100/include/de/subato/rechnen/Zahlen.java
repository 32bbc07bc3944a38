package de.subato.rechnen;

/** Eine unveränderliche Folge ganzer Zahlen. */
public final class Zahlen {

    private final int[] werte;

    private Zahlen(int[] werte) {
        this.werte = werte.clone();
    }

    public static Zahlen von(int... werte) {
        return new Zahlen(werte);
    }

    public int anzahl() {
        return werte.length;
    }

    public int get(int index) {
        return werte[index];
    }
}
