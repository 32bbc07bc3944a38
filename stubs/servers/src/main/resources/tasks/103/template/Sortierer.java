public class Sortierer {

    /** Sortiert das Array aufsteigend durch Einfügen. */
    public static void sortiere(int[] a) {
        // TODO
    }
}
