package gov.priretec.gsd.tools.glyph;

import static gov.priretec.gsd.tools.glyph.PathTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The fronts of the Fronts toolbar, ground and aloft, drawn eastward along
 * y = 150 from x = 20 to x = 260 (decorations on the right side, below the
 * line), painted with their decorations, moved by the mouse, cloned, read
 * back and written as KML. At the medium size and moderate spacing the
 * decorations are 24 pixels wide, centred at x = 44, 92, 140, 188 and 236; a
 * stationary or occluded front alternates triangles centred at 80 and 200
 * with semicircles centred at 122 and 242.
 */
class FrontsTest {

    /**
     * Colours as getRGB packs them, with alpha 255. A pixel nothing was painted on reads 0, and
     * the tests use that to check that an open decoration has an empty inside.
     */
    private static final int BLUE = Color.blue.getRGB();
    private static final int RED = Color.red.getRGB();
    private static final int PURPLE = new Color(128, 0, 128).getRGB();
    private static final int BROWN = new Color(204, 102, 0).getRGB();

    /** Draw a front as FreehandPathDrawingAction creates it. */
    private static <T extends Front> T front(Class<T> type, boolean aloft)
            throws Exception {
        // closedShape false keeps the front an open line, and the aloft flag selects the open
        // decorations.
        T front = create(type, "closedShape", false, "aloft", aloft);
        front.startEdit(Glyph.EditingAction.FINISH_CREATION, null,
                release(20, 150), GC, MAP);
        // The release at x = 260 ends creation, so edit must answer false. The move through 140
        // gives the freehand stroke a middle point.
        assertFalse(drag(front, new int[] { 20, 150 }, new int[] { 140, 150 },
                new int[] { 260, 150 }));
        return front;
    }

    /** Move a clone 40 pixels down with the mouse, read it back, and check it is a copy of the moved front only. */
    @SuppressWarnings("unchecked")
    private static <T extends Front> T movedAndReadBack(T front)
            throws Exception {
        // The clone is moved so the front stays as drawn and can be compared against. Pressing at
        // (140, 150) and releasing at (140, 190) moves it 0 across and 40 down.
        T moved = (T) front.clone();
        assertTrue(moved.startEdit(Glyph.EditingAction.MOVE, new CommandAction(
                "move", "Move"), release(140, 150), GC, MAP));
        assertFalse(drag(moved, new int[] { 140, 170 }, new int[] { 140, 190 }));
        T back = readBack(moved);
        // Equality after the round trip shows that serialization keeps every field equals looks
        // at. The same-instance check shows the decoration points back to the object that was
        // read, not to the moved one.
        assertEquals(moved, back);
        assertNotEquals(front, back);
        assertSame(back, back.getAdornments()[0].glyph);
        return back;
    }

    private static int count(String text, String part) {
        // A split limit of -1 keeps trailing empty pieces, so a part at the very end is still
        // counted. The part is read as a regular expression, and these tags hold no
        // metacharacters.
        return text.split(part, -1).length - 1;
    }

    @Test
    void coldFrontHasFilledTrianglesAtTheGroundAndOpenOnesAloft()
            throws Exception {
        ColdFront ground = front(ColdFront.class, false);
        BufferedImage image = paint(ground, null);
        assertEquals(BLUE, image.getRGB(140, 150));
        assertEquals(BLUE, image.getRGB(44, 165)); // inside a triangle
        // Nothing is drawn above the line: decorations on the right of an eastward line fall below
        // it.
        assertFalse(inked(image, 44, 140));

        ColdFront aloft = front(ColdFront.class, true);
        image = paint(aloft, null);
        // Aloft the triangle is only outlined, with its centre empty and its sides near x = 38 and
        // 50 inked.
        assertEquals(0, image.getRGB(44, 160));
        assertTrue(inked(image, 38, 160) && inked(image, 50, 160));
        assertNotEquals(ground, aloft);

        ColdFront back = movedAndReadBack(ground);
        image = paint(back, null);
        // The triangle that sat at y = 165 is now at 205 after the 40-pixel move.
        assertEquals(BLUE, image.getRGB(44, 205));
        assertFalse(inked(image, 44, 165));
        String kml = kml(back);
        // Five filled triangles are written as five polygons, blue in KML's aabbggrr order.
        assertEquals(5, count(kml, "<Polygon>"), kml);
        assertTrue(kml.contains("<color>ffff0000</color>"), kml);
    }

    @Test
    void warmFrontHasSemicirclesThatTurnToTheChosenSide() throws Exception {
        WarmFront ground = front(WarmFront.class, false);
        BufferedImage image = paint(ground, null);
        assertEquals(RED, image.getRGB(44, 157)); // inside a semicircle
        assertFalse(inked(image, 44, 144));

        WarmFront aloft = front(WarmFront.class, true);
        image = paint(aloft, null);
        // Aloft semicircles are outlines: empty near the line and inked at their rim.
        assertEquals(0, image.getRGB(44, 156));
        assertTrue(inked(image, 44, 162));
        // WarmFront.equals ignored whether the front is aloft
        assertNotEquals(ground, aloft);

        WarmFront back = movedAndReadBack(aloft);
        // The side change takes effect at once, so startEdit answers false, and the semicircles
        // turn above the moved line at y = 190.
        assertFalse(back.startEdit(Glyph.EditingAction.DECORATIONS_SIDE,
                choice("decorationsSide", "Left"), release(140, 190), GC, MAP));
        image = paint(back, null);
        assertTrue(inked(image, 44, 178));
        assertFalse(inked(image, 44, 202));
        String kml = kml(back);
        // Open semicircles are written as lines rather than polygons. The minus one leaves out the
        // front's own line.
        assertEquals(0, count(kml, "<Polygon>"), kml);
        assertEquals(5, count(kml, "<LineString>") - 1, kml);
    }

    @Test
    void stationaryFrontAlternatesTrianglesAndSemicirclesOnOppositeSides()
            throws Exception {
        StationaryFront ground = front(StationaryFront.class, false);
        BufferedImage image = paint(ground, null);
        // Triangles sit below the line in blue, and semicircles sit above it in red.
        assertEquals(BLUE, image.getRGB(80, 165));
        assertEquals(RED, image.getRGB(122, 143));
        assertFalse(inked(image, 80, 140) || inked(image, 122, 160));

        StationaryFront aloft = front(StationaryFront.class, true);
        image = paint(aloft, null);
        assertEquals(0, image.getRGB(80, 160));
        assertEquals(0, image.getRGB(122, 144));
        assertTrue(inked(image, 122, 138));
        assertNotEquals(ground, aloft);

        StationaryFront back = movedAndReadBack(ground);
        assertEquals(RED, paint(back, null).getRGB(122, 183));
        String kml = kml(back);
        // Two triangles and two semicircles, all filled at the ground, give four polygons.
        // ff0000ff is red in aabbggrr order.
        assertEquals(4, count(kml, "<Polygon>"), kml);
        assertTrue(kml.contains("<color>ff0000ff</color>"), kml);
    }

    @Test
    void occludedFrontAlternatesTrianglesAndSemicirclesOnOneSide()
            throws Exception {
        OccludedFront front = front(OccludedFront.class, false);
        BufferedImage image = paint(front, null);
        assertEquals(PURPLE, image.getRGB(140, 150));
        assertEquals(PURPLE, image.getRGB(80, 165));
        assertEquals(PURPLE, image.getRGB(122, 157));
        // a triangle reaches further from the line than a semicircle
        assertTrue(inked(image, 80, 169));
        assertFalse(inked(image, 122, 165) || inked(image, 100, 155));

        OccludedFront back = movedAndReadBack(front);
        // The semicircle at y = 157 has moved 40 down.
        assertEquals(PURPLE, paint(back, null).getRGB(122, 197));
        assertEquals(4, count(kml(back), "<Polygon>"));
    }

    @Test
    void dryLineHasOpenSemicirclesSpacedAsChosen() throws Exception {
        DryLine line = front(DryLine.class, false);
        BufferedImage image = paint(line, null);
        assertEquals(BROWN, image.getRGB(140, 150));
        assertEquals(0, image.getRGB(44, 156));
        assertTrue(inked(image, 44, 162));

        DryLine back = movedAndReadBack(line);
        assertFalse(back.startEdit(Glyph.EditingAction.DECORATIONS_SPACING,
                choice("decorationsSpacing", "Very Wide"), release(140, 190),
                GC, MAP));
        // 36 pixels between decorations: four of them, centred at 50, 110,
        // 170 and 230
        image = paint(back, null);
        // Each decoration is 24 wide with a 36-pixel gap, so centres are 60 apart and x = 80 falls
        // in a gap.
        assertTrue(inked(image, 50, 202) && inked(image, 110, 202));
        assertFalse(inked(image, 80, 202));
        // Four open semicircles are written as lines, plus the front itself.
        assertEquals(4, count(kml(back), "<LineString>") - 1);
    }
}
