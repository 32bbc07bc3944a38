import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SortiererTest {

    @Test
    public void unsortiert() {
        int[] a = {5, 2, 4, 1};
        Sortierer.sortiere(a);
        assertArrayEquals(new int[] {1, 2, 4, 5}, a);
    }

    @Test
    public void mitDuplikaten() {
        int[] a = {3, 1, 3, 0};
        Sortierer.sortiere(a);
        assertArrayEquals(new int[] {0, 1, 3, 3}, a);
    }

    @Test
    public void leer() {
        int[] a = {};
        Sortierer.sortiere(a);
        assertArrayEquals(new int[] {}, a);
    }
}
