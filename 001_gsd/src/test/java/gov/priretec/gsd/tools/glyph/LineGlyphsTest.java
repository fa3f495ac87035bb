/*
 * Drives a straight Line and an ArrowLine through the drawing layer's steps with the
 * PathTestSupport helpers. Each is drawn, painted into an image and probed by pixel, then edited
 * on a clone, so the original can be checked as unchanged. Edited copies are read back from a byte
 * stream, compared and written as KML, whose coordinates follow from the support map of 10 pixels
 * a degree.
 */
package gov.priretec.gsd.tools.glyph;

import static gov.priretec.gsd.tools.glyph.PathTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * A straight line and an arrow line, as the Lines toolbar creates them: drawn,
 * painted, edited at a node and moved, cloned, read back and written as KML.
 */
class LineGlyphsTest {

    @Test
    void straightLineIsDrawnEditedAtANodeAndWritten() throws Exception {
        // Only the press and the release make nodes, so the move through (60, 50) leaves the line
        // flat from (20, 20) to (100, 20).
        Line line = draw(Line.class, false, new int[] { 20, 20 },
                new int[] { 60, 50 }, new int[] { 100, 20 });
        assertEquals(Glyph.EditType.NONE, line.getEdit());
        BufferedImage image = paint(line, null);
        assertTrue(inked(image, 60, 20));
        assertFalse(inked(image, 60, 40));
        assertTrue(line.contains(new Point(60, 22), GC, MAP));
        assertFalse(line.contains(new Point(60, 30), GC, MAP));

        // the layer edits a clone; the far end is dragged down
        Line edited = (Line) line.clone();
        // The press at (98, 21) picks up the far node at (100, 20); the drag then carries it to
        // (100, 80).
        assertTrue(edited.startEdit(Glyph.EditingAction.MOVE_NODE, null,
                release(98, 21), GC, MAP));
        assertFalse(drag(edited, new int[] { 100, 50 }, new int[] { 100, 80 }));
        // From (20, 20) to (100, 80), the line at x = 60 sits at y = 20 + 40 * 40 / 80 = 50.
        assertTrue(paint(edited, null).getRGB(60, 50) != 0);
        assertTrue(inked(paint(line, null), 60, 20));
        assertFalse(edited.startEdit(Glyph.EditingAction.MOVE_NODE, null,
                release(60, 60), GC, MAP));

        Line back = readBack(edited);
        assertEquals(edited, back);
        assertNotEquals(line, back);
        String kml = kml(back);
        assertTrue(kml.contains("<LineString>"), kml);
        // (20, 20) maps to -110 + 2 = -108, 50 - 2 = 48, and (100, 80) maps to -100, 42.
        assertTrue(kml.contains("-108.0,48.0,0 -100.0,42.0,0"), kml);
        // KML writes a colour as alpha, blue, green, red, so ff0000ff is the opaque red of the
        // default attributes.
        assertTrue(kml.contains("<color>ff0000ff</color>"), kml);
    }

    @Test
    void arrowLineKeepsItsHeadAtTheEndThroughEdits() throws Exception {
        ArrowLine arrow = draw(ArrowLine.class, false, new int[] { 20, 100 },
                new int[] { 120, 100 });
        BufferedImage image = paint(arrow, null);
        assertTrue(inked(image, 70, 100));
        // the head's sides run back from the tip at 30 degrees to the line
        assertTrue(inked(image, 108, 93) && inked(image, 108, 107));
        assertFalse(inked(image, 32, 93));

        ArrowLine edited = (ArrowLine) arrow.clone();
        // The clone's adornment refers back to the clone, not to the arrow it was copied from.
        assertSame(edited, edited.getAdornments()[0].glyph);
        assertTrue(edited.startEdit(Glyph.EditingAction.MOVE_NODE, null,
                release(120, 100), GC, MAP));
        drag(edited, new int[] { 120, 200 });
        image = paint(edited, null);
        // Dragged to (120, 200), the line runs at 45 degrees, so the head's sides point back at
        // screen angles 195 and 255; about 10 pixels out they land near (110, 197) and (117, 190).
        assertTrue(inked(image, 110, 197) && inked(image, 117, 190));
        assertFalse(inked(image, 108, 93));

        edited.setColor(Color.green);
        ArrowLine back = readBack(edited);
        assertEquals(edited, back);
        assertSame(back, back.getAdornments()[0].glyph);
        assertEquals(Color.green, back.getAdornments()[0].color);
        String kml = kml(back);
        assertTrue(kml.contains("-108.0,40.0,0 -98.0,30.0,0"), kml);
        // Splitting on <Placemark> gives more than two parts, so at least two placemarks are
        // written.
        assertTrue(kml.split("<Placemark>").length > 2, kml);
    }

    @Test
    void lineIsMovedAndHaloedWhenSelected()
            throws Exception {
        Line line = draw(Line.class, false, new int[] { 20, 20 },
                new int[] { 100, 20 });
        Line moved = (Line) line.clone();
        assertTrue(moved.startEdit(Glyph.EditingAction.MOVE,
                new CommandAction("move", "Move"), release(60, 20), GC, MAP));
        assertFalse(drag(moved, new int[] { 60, 40 }, new int[] { 70, 60 }));
        BufferedImage image = paint(moved, null);
        // The drag took the press point from (60, 20) to (70, 60), so the line shifts by (10, 40)
        // and runs from (30, 60) to (110, 60).
        assertTrue(inked(image, 80, 60) && inked(image, 105, 60));
        assertFalse(inked(image, 60, 20));
        assertTrue(kml(moved).contains("-107.0,44.0,0 -99.0,44.0,0"));

        image = paint(moved, Color.yellow);
        // With a select colour the line is haloed: the pixels 3 above it and 2 below it take that
        // colour.
        assertEquals(Color.yellow.getRGB(), image.getRGB(80, 57));
        assertEquals(Color.yellow.getRGB(), image.getRGB(80, 62));
    }
}
