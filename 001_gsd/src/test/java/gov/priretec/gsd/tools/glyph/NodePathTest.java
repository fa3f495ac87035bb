/*
 * Builds node paths by clicking each node in turn, then edits them as the node-editing mode does.
 * A node is picked up with the mouse, a keystroke command through GlyphNodeEditor inserts one, and
 * a context-menu action deletes one. Each result is checked by painting, by point count and by KML
 * coordinates on the support map.
 */
package gov.priretec.gsd.tools.glyph;

import static gov.priretec.gsd.tools.glyph.PathTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A node path and a node polygon clicked node by node, then edited as the
 * layer's node-editing mode does: nodes moved with the mouse, inserted and
 * deleted with the keys of the GlyphNodeEditor or the context menu.
 */
class NodePathTest {

    /**
     * Counts keystroke monitoring starts minus stops; it is 1 while a node edit listens for keys
     * and returns to 0 when that edit ends.
     */
    private static int monitoring = 0;

    @BeforeAll
    static void startNodeEditor() {
        // Gives GlyphNodeEditor a client whose hooks do nothing and a monitor that only keeps the
        // count.
        GlyphNodeEditor.initialize(new GlyphNodeEditor.Client() {
            public void handleKeystrokeNodeChangeOccurring(Glyph g) {
            }

            public void handleKeystrokeNodeChangeOccurred(Glyph g) {
            }
        }, new KeystrokeMonitor() {
            public void startKeystrokeMonitoring() {
                monitoring++;
            }

            public void stopKeystrokeMonitoring() {
                monitoring--;
            }
        });
    }

    /** Click each node, then end with the right button. */
    private static NodePath click(boolean closed, int[]... nodes)
            throws Exception {
        NodePath path = create(NodePath.class, "closedShape", closed);
        assertTrue(path.startEdit(Glyph.EditingAction.FINISH_CREATION, null,
                release(nodes[0][0], nodes[0][1]), GC, MAP));
        for (int j = 1; j < nodes.length; j++) {
            // Each move before a release is offset by (-5, 5); the point count and the KML below
            // show that the node lands at the release.
            path.edit(move(nodes[j][0] - 5, nodes[j][1] + 5), GC, MAP);
            assertTrue(path.edit(release(nodes[j][0], nodes[j][1]), GC, MAP));
        }
        // A button-3 release ends creation, and edit answers false.
        assertFalse(path.edit(event(MouseEvent.Type.RELEASE, 3, 0, 0), GC,
                MAP));
        assertEquals(nodes.length, path.points.size());
        return path;
    }

    @Test
    void nodePathNodesAreInsertedMovedAndDeleted() throws Exception {
        NodePath path = click(false, new int[] { 20, 20 },
                new int[] { 120, 20 }, new int[] { 120, 120 });
        BufferedImage image = paint(path, null);
        assertTrue(inked(image, 70, 20) && inked(image, 120, 70));
        assertFalse(inked(image, 70, 70));

        // a key inserts a node after the first of an open path, the mouse places it
        NodePath edited = (NodePath) path.clone();
        assertTrue(edited.isNodeNearPoint(new Point(21, 21), GC, MAP));
        assertTrue(edited.startEdit(Glyph.EditingAction.MOVE_NODE, null,
                release(21, 21), GC, MAP));
        assertEquals(1, monitoring);
        // Insert adds a node after the one picked up at (20, 20); the next release, at (70, 0),
        // which maps to -103, 50, places it.
        GlyphNodeEditor.getGlyphNodeEditor().performCommand("Insert");
        assertEquals(4, edited.points.size());
        assertFalse(edited.edit(release(70, 0), GC, MAP));
        assertEquals(0, monitoring);
        assertTrue(kml(edited).contains(
                "-108.0,48.0,0 -103.0,50.0,0 -98.0,48.0,0 -98.0,38.0,0"));

        // the context menu deletes the node under the mouse
        NodePath deleted = readBack((NodePath) edited.clone());
        assertEquals(edited, deleted);
        // The press at (119, 21) deletes the node at (120, 20) at once, so the edit is already
        // over.
        assertFalse(deleted.startEdit(Glyph.EditingAction.DELETE_NODE, null,
                release(119, 21), GC, MAP));
        assertTrue(kml(deleted).contains(
                "-108.0,48.0,0 -103.0,50.0,0 -98.0,38.0,0"));
    }

    @Test
    void polygonTakesANodeOnItsClosingSideAndIsFilled() throws Exception {
        NodePath polygon = click(true, new int[] { 40, 40 },
                new int[] { 140, 40 }, new int[] { 140, 140 },
                new int[] { 40, 140 });
        BufferedImage image = paint(polygon, null);
        assertEquals(Color.red.getRGB(), image.getRGB(90, 90));
        assertTrue(polygon.contains(new Point(90, 90), GC, MAP));

        NodePath edited = (NodePath) polygon.clone();
        // (41, 90) lies on the closing side, from (40, 140) back to (40, 40), so the new node goes
        // between the last node and the first.
        assertTrue(edited.startEdit(Glyph.EditingAction.INSERT_NODE, null,
                release(41, 90), GC, MAP));
        assertFalse(edited.edit(release(20, 90), GC, MAP));
        assertEquals(5, edited.points.size());
        // The new side from (40, 40) to (20, 90) passes through its midpoint, (30, 65).
        assertTrue(inked(paint(edited, null), 30, 65));
        NodePath back = readBack(edited);
        assertEquals(edited, back);
        String kml = kml(back);
        assertTrue(kml.contains("<Polygon>"), kml);
        // (40, 140), (20, 90) and (40, 40) map to -106, 36; -108, 41; and -106, 46.
        assertTrue(kml.contains("-106.0,36.0,0 -108.0,41.0,0 -106.0,46.0,0"),
                kml);
    }
}
