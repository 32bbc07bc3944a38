package de.subato.hallo;

public class Hallo {

    /** Liefert den Gruß "Hallo Welt". */
    public static String gruss() {
        // TODO
        return "";
    }

    public static void main(String[] args) {
        System.out.println(gruss());
    }
}
