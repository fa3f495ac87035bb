/*
 * Exercises DoubleArray through the List of Double interface: lookup, growth from zero capacity,
 * addAll of an empty array, bulk removal, and removing and setting through the iterator and the
 * list iterator.
 */
package gov.priretec.gsd.fiqas.util.datastruct;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.junit.jupiter.api.Test;

class DoubleArrayTest {

    @Test
    void findsDoubleElements() {
        DoubleArray array = new DoubleArray(new double[] {1.5, 2.0, 1.5});
        assertTrue(array.contains(2.0));
        assertFalse(array.contains(3.0));
        // 1.5 occurs at indexes 0 and 2, so indexOf and lastIndexOf must differ.
        assertEquals(0, array.indexOf(1.5));
        assertEquals(2, array.lastIndexOf(1.5));
    }

    @Test
    void growsFromAnEmptyArray() {
        DoubleArray array = new DoubleArray(new double[0]);
        // The timeout turns a growth loop that never leaves zero capacity into a failure rather
        // than a hang.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> array.add(1.5));
        assertEquals(1.5, array.get(0));
        // The capacity constructor with 0 must grow on its first add as well.
        DoubleArray sized = new DoubleArray(0);
        sized.add(2.5);
        assertEquals(2.5, sized.get(0));
    }

    @Test
    void addsAllOfAnEmptyArray() {
        DoubleArray array = new DoubleArray(new double[] {1.5});
        array.addAll(new DoubleArray(0));
        assertArrayEquals(new double[] {1.5}, array.getElements());
    }

    @Test
    void bulkRemovalActsOnEveryOccurrenceInOrder() {
        DoubleArray array = new DoubleArray(new double[] {1, 2, 3, 2, 1});
        // removeAll drops both 1s, and retainAll then drops the 3 and keeps both 2s in order.
        assertTrue(array.removeAll(List.of(1.0)));
        assertArrayEquals(new double[] {2, 3, 2}, array.getElements());
        assertTrue(array.retainAll(List.of(2.0, 4.0)));
        assertArrayEquals(new double[] {2, 2}, array.getElements());
    }

    @Test
    void iteratorRemoveKeepsTheNextElement() {
        DoubleArray array = new DoubleArray(new double[] {1, 2, 3});
        Iterator<Double> it = array.iterator();
        it.next();
        it.remove();
        // After remove, the cursor steps back over the removed slot, so next gives 2 and does not
        // skip it.
        assertEquals(2.0, it.next());
    }

    @Test
    void listIteratorActsOnTheElementLastReturned() {
        DoubleArray array = new DoubleArray(new double[] {1, 2, 3, 4});
        ListIterator<Double> it = array.listIterator();
        assertEquals(1.0, it.next());
        // Removes the 1 just returned, so the next call to next gives 2.
        it.remove();
        assertArrayEquals(new Object[] {2.0, 3.0, 4.0}, array.toArray());
        assertEquals(2.0, it.next());
        // set replaces the 2 that next just returned.
        it.set(9.0);
        assertArrayEquals(new Object[] {9.0, 3.0, 4.0}, array.toArray());
        assertEquals(3.0, it.next());
        assertEquals(3.0, it.previous());
        // After previous gave 3 again, remove takes that 3, and next then gives 4.
        it.remove();
        assertArrayEquals(new Object[] {9.0, 4.0}, array.toArray());
        assertEquals(4.0, it.next());
    }
}
