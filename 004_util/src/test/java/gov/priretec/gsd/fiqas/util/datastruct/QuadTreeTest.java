package gov.priretec.gsd.fiqas.util.datastruct;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class QuadTreeTest {

    @Test
    void iteratesAfterALaterChildIsSplit() {
        QuadTree<String> tree = new QuadTree<>("root");
        tree.split(tree.getHead(), "a", "b", "c", "d");
        tree.split(tree.getSecondChild(tree.getHead()), "e", "f", "g", "h");
        StringBuilder all = new StringBuilder();
        for (String s : tree) {
            all.append(s);
        }
        assertEquals("rootabcdefgh", all.toString());
    }
}
