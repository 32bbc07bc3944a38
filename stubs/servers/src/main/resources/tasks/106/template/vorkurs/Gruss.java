package vorkurs;

public class Gruss {

    /** Liefert "Hallo, name!". */
    public static String fuer(String name) {
        // TODO
        return null;
    }
}
