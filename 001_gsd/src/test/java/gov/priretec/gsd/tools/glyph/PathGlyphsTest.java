/*
 * Draws each freehand path type as a dense run of mouse moves, made by the arc and stroke helpers,
 * then checks what is painted and what is hit. copiedAndWritten clones, serialises and reads back
 * each result, checks equality, checks that every adornment points at its own copy and looks for
 * the expected geometry in the KML.
 */
package gov.priretec.gsd.tools.glyph;

import static gov.priretec.gsd.tools.glyph.PathTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * Freehand paths as the Lines and Shapes toolbars create them: a path, a
 * freehand polygon, an arrow path, a scalloped cloud and a ridge line are
 * drawn, smoothed, painted, edited, cloned, read back and written as KML.
 */
class PathGlyphsTest {

    /** Points every 4 pixels along an arc of the circle around (cx, cy). */
    private static int[][] arc(int cx, int cy, int radius, double from,
            double to) {
        // Spacing is about 4 pixels of arc length: arc(115, 150, 45, PI, 2 * PI) takes count =
        // (int) (PI * 45 / 4) + 1 = 36 steps, which gives 37 points with both ends.
        int count = (int) (Math.abs(to - from) * radius / 4.0) + 1;
        int[][] points = new int[count + 1][];
        for (int j = 0; j <= count; j++) {
            // Screen y grows downward, so angles from PI to 2 * PI trace the upper half, and a
            // rising angle turns clockwise on screen.
            double angle = from + (to - from) * j / count;
            points[j] = new int[] {
                    (int) Math.round(cx + radius * Math.cos(angle)),
                    (int) Math.round(cy + radius * Math.sin(angle)) };
        }
        return points;
    }

    /** A straight stroke from (x1, y) to (x2, y), its inner points wobbling up and down. */
    private static int[][] stroke(int x1, int x2, int y, int wobble) {
        // One point every 5 pixels: stroke(20, 220, 150, 4) makes 41 points, the inner ones
        // alternating between y 154 and 146, while both ends stay at 150.
        int[][] points = new int[(x2 - x1) / 5 + 1][];
        for (int j = 0; j < points.length; j++) {
            boolean end = ((j == 0) || (j == points.length - 1));
            points[j] = new int[] { x1 + 5 * j,
                    y + (end ? 0 : (j % 2 == 1 ? wobble : -wobble)) };
        }
        return points;
    }

    private static <T extends FreehandPath> T copiedAndWritten(T glyph,
            String geometry) throws Exception {
        @SuppressWarnings("unchecked")
        T copy = (T) readBack(glyph.clone());
        assertEquals(glyph, copy);
        // The test expects each adornment's back reference to be the copy itself after both the
        // clone and the deserialisation.
        for (Adornment adornment : copy.getAdornments()) {
            assertSame(copy, adornment.glyph);
        }
        String kml = kml(copy);
        assertTrue(kml.contains(geometry), kml);
        return copy;
    }

    @Test
    void freehandPathIsSmoothedAndASectionRedrawn() throws Exception {
        FreehandPath path = draw(FreehandPath.class, false,
                stroke(20, 220, 150, 4));
        assertEquals(Glyph.EditType.NONE, path.getEdit());
        BufferedImage image = paint(path, null);
        assertTrue(inked(image, 121, 150));
        // Smoothing keeps the line on y = 150, away from the peaks of the 4-pixel wobble.
        assertFalse(inked(image, 125, 146) || inked(image, 120, 154),
                "the wobble is smoothed out");

        FreehandPath edited = (FreehandPath) path.clone();
        // The press at (71, 151) is on the path; the arc from (70, 150) over (115, 105) to (160,
        // 150) replaces the section it spans.
        assertTrue(edited.startEdit(Glyph.EditingAction.CHANGE_PATH, null,
                release(71, 151), GC, MAP));
        assertFalse(drag(edited, arc(115, 150, 45, Math.PI, 2 * Math.PI)));
        assertTrue(edited.contains(new Point(115, 105), GC, MAP));
        assertFalse(edited.contains(new Point(115, 150), GC, MAP));
        assertTrue(edited.contains(new Point(40, 150), GC, MAP)
                && edited.contains(new Point(200, 150), GC, MAP));
        // The original keeps its straight section, so the redraw changed only the clone.
        assertTrue(path.contains(new Point(115, 150), GC, MAP));
        assertFalse(path.contains(new Point(115, 105), GC, MAP));

        String kml = kml(copiedAndWritten(edited, "<LineString>"));
        // (20, 150) maps to -108, 35 and (220, 150) maps to -88, 35: both ends survive the redraw.
        assertTrue(kml.contains("<coordinates>-108.0,35.0,0 "), kml);
        assertTrue(kml.contains(" -88.0,35.0,0</coordinates>"), kml);
    }

    @Test
    void freehandPolygonIsFilledAndWrittenAsAPolygon() throws Exception {
        ArrayList<int[]> square = new ArrayList<int[]>();
        for (int j = 0; j < 100; j += 4) {
            square.add(new int[] { 40 + j, 40 });
        }
        for (int j = 0; j < 100; j += 4) {
            square.add(new int[] { 140, 40 + j });
        }
        for (int j = 0; j < 100; j += 4) {
            square.add(new int[] { 140 - j, 140 });
        }
        // The last side stops at (40, 44) rather than coming back to (40, 40).
        for (int j = 0; j < 98; j += 4) {
            square.add(new int[] { 40, 140 - j });
        }
        FreehandPath polygon = draw(FreehandPath.class, true,
                square.toArray(new int[0][]));
        assertTrue(polygon.isClosed());
        BufferedImage image = paint(polygon, null);
        assertEquals(Color.red.getRGB(), image.getRGB(90, 90));
        // (160, 90) lies outside the square and stays transparent.
        assertEquals(0, image.getRGB(160, 90));
        assertTrue(polygon.contains(new Point(90, 90), GC, MAP));
        String kml = kml(copiedAndWritten(polygon, "<Polygon>"));
        assertTrue(kml.contains("<fill>1</fill>"), kml);
    }

    @Test
    void arrowPathCarriesItsHeadToTheEnd() throws Exception {
        ArrowFreehandPath arrow = draw(ArrowFreehandPath.class, false,
                stroke(20, 200, 200, 0));
        BufferedImage image = paint(arrow, null);
        // The head sits at (200, 200), with its sides 5 pixels above and below near x = 191;
        // nothing is drawn at the start.
        assertTrue(inked(image, 191, 195) && inked(image, 191, 205));
        assertFalse(inked(image, 29, 195));
        String kml = kml(copiedAndWritten(arrow, "<LineString>"));
        assertTrue(kml.split("<Placemark>").length > 2, kml);
    }

    @Test
    void scallopedCloudTurnsItsScallopsOutward() throws Exception {
        // drawn clockwise, so its right-hand scallops start inside
        ScallopedPath cloud = draw(ScallopedPath.class, true,
                arc(150, 150, 60, 0.0, 1.97 * Math.PI));
        // The attributes ask for Right, yet the test expects LEFT for this path drawn with a
        // rising screen angle, which puts the scallops outward.
        assertEquals(EdgeAdornedPath.DecorationsSide.LEFT,
                cloud.getDecorationsSide());
        ArrayList<Point> apexes = ((ArcEdgeAdornment) cloud.getAdornments()[0])
                .getProjectionApexes(GC, MAP);
        assertFalse(apexes.isEmpty());
        for (Point apex : apexes) {
            // Every apex must lie more than 2 pixels outside the radius of 60.
            assertTrue(apex.distance(150, 150) > 62, apex.toString());
        }
        assertTrue(inked(paint(cloud, null), apexes.get(0).x, apexes.get(0).y));
        copiedAndWritten(cloud, "<Polygon>");
    }

    @Test
    void ridgeLineZigZagsAlongItsPath() throws Exception {
        RidgeLine ridge = draw(RidgeLine.class, false,
                stroke(20, 220, 250, 0));
        BufferedImage image = paint(ridge, null);
        int zigZagPixels = 0;
        for (int x = 20; x < 220; x++) {
            // Row 254 lies 4 pixels under the line; the zig-zag must reach it in more than 10
            // columns.
            zigZagPixels += ((image.getRGB(x, 254) != 0) ? 1 : 0);
        }
        assertTrue(zigZagPixels > 10, "zig-zag pixels: " + zigZagPixels);
        String kml = kml(copiedAndWritten(ridge, "<LineString>"));
        // More than one LineString is written, the zig-zag alongside the path.
        assertTrue(kml.split("<LineString>").length > 2, kml);
    }
}
