/*
 * Exercises IntArray through the List of Integer interface: growth from zero capacity, addAll of
 * an empty array, bulk removal, and removing and setting through the iterator and the list
 * iterator.
 */
package gov.priretec.gsd.fiqas.util.datastruct;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.junit.jupiter.api.Test;

class IntArrayTest {

    @Test
    void growsFromAnEmptyArray() {
        IntArray array = new IntArray(new int[0]);
        // The timeout turns a growth loop that never leaves zero capacity into a failure rather
        // than a hang.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> array.add(7));
        assertEquals(7, array.get(0));
        // The capacity constructor with 0 must grow on its first add as well.
        IntArray sized = new IntArray(0);
        sized.add(8);
        assertEquals(8, sized.get(0));
    }

    @Test
    void addsAllOfAnEmptyArray() {
        IntArray array = new IntArray(new int[] {7});
        array.addAll(new IntArray(0));
        assertArrayEquals(new int[] {7}, array.getElements());
    }

    @Test
    void bulkRemovalActsOnEveryOccurrenceInOrder() {
        IntArray array = new IntArray(new int[] {1, 2, 3, 2, 1});
        // removeAll drops both 1s, and retainAll then drops the 3 and keeps both 2s in order.
        assertTrue(array.removeAll(List.of(1)));
        assertArrayEquals(new int[] {2, 3, 2}, array.getElements());
        assertTrue(array.retainAll(List.of(2, 4)));
        assertArrayEquals(new int[] {2, 2}, array.getElements());
    }

    @Test
    void iteratorRemoveKeepsTheNextElement() {
        IntArray array = new IntArray(new int[] {1, 2, 3, 4});
        Iterator<Integer> it = array.iterator();
        while (it.hasNext()) {
            if (it.next() > 1) {
                // Removing every element after the first while iterating must leave just {1}; a
                // cursor that skips after a remove would leave a value behind.
                it.remove();
            }
        }
        assertArrayEquals(new int[] {1}, array.getElements());
    }

    @Test
    void listIteratorActsOnTheElementLastReturned() {
        IntArray array = new IntArray(new int[] {1, 2, 3, 4});
        ListIterator<Integer> it = array.listIterator();
        assertEquals(1, it.next());
        // Removes the 1 just returned, so the next call to next gives 2.
        it.remove();
        assertArrayEquals(new int[] {2, 3, 4}, array.getElements());
        assertEquals(2, it.next());
        // set replaces the 2 that next just returned.
        it.set(9);
        assertArrayEquals(new int[] {9, 3, 4}, array.getElements());
        assertEquals(3, it.next());
        assertEquals(3, it.previous());
        // After previous gave 3 again, remove takes that 3, and next then gives 4.
        it.remove();
        assertArrayEquals(new int[] {9, 4}, array.getElements());
        assertEquals(4, it.next());
    }
}
