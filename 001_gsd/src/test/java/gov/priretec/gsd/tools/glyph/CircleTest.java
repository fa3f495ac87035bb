package gov.priretec.gsd.tools.glyph;

import static gov.priretec.gsd.tools.glyph.PathTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * A circle of the Shapes toolbar: created by a click at the center and a drag
 * to the rim, painted filled, resized from its rim as EditPolygonAction asks,
 * moved, cloned, read back and written as KML.
 */
class CircleTest {

    private static final int RED = Color.red.getRGB();

    @Test
    void circleIsDrawnResizedFromItsRimMovedAndWritten() throws Exception {
        Circle circle = create(Circle.class, "closedShape", true);
        assertTrue(circle.startEdit(Glyph.EditingAction.FINISH_CREATION,
                null, release(100, 100), GC, MAP));
        // The click at (100,100) is the center. Ending the drag at (140,100) gives a radius of 40.
        assertFalse(drag(circle, new int[] { 120, 100 }, new int[] { 140, 100 }));
        assertEquals(Glyph.EditType.NONE, circle.getEdit());
        BufferedImage image = paint(circle, null);
        assertEquals(RED, image.getRGB(100, 100));
        assertEquals(RED, image.getRGB(100, 139));
        assertEquals(0, image.getRGB(100, 145));
        // (128,128) is about 39.6 pixels from the center, inside the circle. (132,132) is about
        // 45.3 pixels away, outside it.
        assertTrue(circle.contains(new Point(128, 128), GC, MAP));
        assertFalse(circle.contains(new Point(132, 132), GC, MAP));

        // a click inside is not on the rim, so no resize starts there
        Circle resized = (Circle) circle.clone();
        assertFalse(resized.startEdit(Glyph.EditingAction.RESIZE, null,
                release(110, 100), GC, MAP));
        // (100,141) lies one pixel outside the rim. Dragging it to (100,160) gives a radius of 60.
        assertTrue(resized.startEdit(Glyph.EditingAction.RESIZE, null,
                release(100, 141), GC, MAP));
        assertFalse(drag(resized, new int[] { 100, 150 }, new int[] { 100, 160 }));
        assertEquals(RED, paint(resized, null).getRGB(155, 100));
        assertEquals(0, paint(circle, null).getRGB(155, 100));

        assertTrue(resized.startEdit(Glyph.EditingAction.MOVE,
                new CommandAction("move", "Move"), release(100, 100), GC, MAP));
        // Moving by (40,20) puts the center at (140,120). (195,120) is 55 pixels away, inside.
        // (80,100) is about 63 pixels away, outside.
        assertFalse(drag(resized, new int[] { 120, 110 }, new int[] { 140, 120 }));
        Circle back = readBack(resized);
        assertEquals(resized, back);
        assertNotEquals(circle, back);
        image = paint(back, null);
        assertEquals(RED, image.getRGB(195, 120));
        assertEquals(0, image.getRGB(80, 100));
        String kml = kml(back);
        assertTrue(kml.contains("<Polygon>"), kml);
        // the ring starts at the rightmost point, 60 pixels east of the
        // center at 96W 38N
        assertTrue(kml.contains("-90.0,38.0,0"), kml);
    }
}
