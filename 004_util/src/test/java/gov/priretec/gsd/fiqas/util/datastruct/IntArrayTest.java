package gov.priretec.gsd.fiqas.util.datastruct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class IntArrayTest {

    @Test
    void growsFromAnEmptyArray() {
        IntArray array = new IntArray(new int[0]);
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> array.add(7));
        assertEquals(7, array.get(0));
        IntArray sized = new IntArray(0);
        sized.add(8);
        assertEquals(8, sized.get(0));
    }
}
