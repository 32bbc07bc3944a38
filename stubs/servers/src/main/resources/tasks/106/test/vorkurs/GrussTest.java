package vorkurs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GrussTest {

    @Test
    public void ada() {
        assertEquals("Hallo, Ada!", Gruss.fuer("Ada"));
    }

    @Test
    public void leererName() {
        assertEquals("Hallo, !", Gruss.fuer(""));
    }
}
