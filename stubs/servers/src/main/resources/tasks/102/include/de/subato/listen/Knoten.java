package de.subato.listen;

/** Ein Knoten einer einfach verketteten Liste ganzer Zahlen. */
public class Knoten {

    public final int wert;
    public Knoten naechster;

    public Knoten(int wert, Knoten naechster) {
        this.wert = wert;
        this.naechster = naechster;
    }

    @Override
    public String toString() {
        return naechster == null ? String.valueOf(wert) : wert + " -> " + naechster;
    }
}
