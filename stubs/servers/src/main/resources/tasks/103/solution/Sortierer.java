public class Sortierer {

    /** Sortiert das Array aufsteigend durch Einfügen. */
    public static void sortiere(int[] a) {
        for (int i = 1; i < a.length; i++) {
            int wert = a[i];
            int j = i - 1;
            while (j >= 0 && a[j] > wert) {
                a[j + 1] = a[j];
                j--;
            }
            a[j + 1] = wert;
        }
    }
}
