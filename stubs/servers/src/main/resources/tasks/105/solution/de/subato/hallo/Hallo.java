package de.subato.hallo;

public class Hallo {

    /** Liefert den Gruß "Hallo Welt". */
    public static String gruss() {
        return "Hallo Welt";
    }

    public static void main(String[] args) {
        System.out.println(gruss());
    }
}
