/*
 * Builds quad trees with split and join and checks the order of iteration and the path strings of
 * the nodes.
 */
package gov.priretec.gsd.fiqas.util.datastruct;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class QuadTreeTest {

    @Test
    void iteratesAfterALaterChildIsSplit() {
        QuadTree<String> tree = new QuadTree<>("root");
        // Splits the head into four children, a to d.
        tree.split(tree.getHead(), "a", "b", "c", "d");
        // Splits the second child, "b", into e to h.
        tree.split(tree.getSecondChild(tree.getHead()), "e", "f", "g", "h");
        StringBuilder all = new StringBuilder();
        for (String s : tree) {
            all.append(s);
        }
        // The head still yields "root" after its split, then its four children, then the children
        // of "b".
        assertEquals("rootabcdefgh", all.toString());
    }

    @Test
    void joinedChildrenAreNoLongerIterated() {
        QuadTree<String> tree = new QuadTree<>("root");
        tree.split(tree.getHead(), "a", "b", "c", "d");
        // Joining the head replaces its value with "x" and drops its children, so iteration yields
        // only "x".
        tree.join(tree.getHead(), "x");
        StringBuilder all = new StringBuilder();
        for (String s : tree) {
            all.append(s);
        }
        assertEquals("x", all.toString());
    }

    @Test
    void pathsAreThoseOfTheNodesThatExist() {
        QuadTree<String> tree = new QuadTree<>("root");
        tree.split(tree.getHead(), "a", "b", "c", "d");
        tree.split(tree.getSecondChild(tree.getHead()), "e", "f", "g", "h");
        List<String> paths = new ArrayList<>();
        for (Iterator<String> it = tree.pathIterator(); it.hasNext();) {
            paths.add(it.next());
        }
        // The head is "0", its children "1" to "4", and each deeper level adds a digit to the
        // parent path, so the children of "b" are "21" to "24".
        assertEquals(List.of("0", "1", "2", "3", "4", "21", "22", "23", "24"), paths);
    }
}
