/*
 * Drives a fresh DrawingHost for each test by pressing toolbar tools by name and sending SWT mouse
 * and key events at pixel positions. The results are checked through the layer's glyph list, the
 * selection and the glyph the layer reports topmost at chosen points, where null means the point
 * is empty. The helpers draw, nodePath and edit turn a list of points into click gestures. Each
 * one presses its tool before sending any events, so the events reach the mode just chosen.
 * Several tests also check that an edit yields a new glyph object rather than changing the old
 * one.
 */
package gov.priretec.gsd.viz.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import gov.priretec.gsd.tools.glyph.Glyph;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Existing glyphs selected, moved, copied, removed and reshaped with the main
 * toolbar's editing modes, as a user does it.
 */
class EditGlyphsTest {

    /**
     * Built before and closed after every test, so no glyphs or selection carry over from one test
     * to the next.
     */
    private DrawingHost host;

    @BeforeEach
    void open() throws Exception {
        host = new DrawingHost();
    }

    @AfterEach
    void close() {
        host.close();
    }

    /** The topmost glyph the layer finds at a point. */
    private Glyph at(int x, int y) {
        // Returns null where no glyph lies, which the tests use to prove that a point was left
        // empty by a move or edit.
        return host.layer.getTopmostGlyphContainingPoint(new Point(x, y));
    }

    @Test
    void selectByRubberBandAndShift() throws Exception {
        Glyph a = host.drawLine(100, 100, 200, 100);
        Glyph b = host.drawLine(100, 200, 200, 200);
        Glyph c = host.drawLine(300, 300, 400, 300);
        host.pressTool("Select Multiple Glyphs");
        // The band runs from (80,80) to (220,220), enclosing lines a and b (x 100 to 200 at y 100
        // and 200) but not c, which lies at x 300 to 400.
        host.drag(1, 80, 80, 150, 150, 220, 220);
        assertEquals(new HashSet<>(Arrays.asList(a, b)),
                new HashSet<>(host.selected()));
        // With Shift held, the click on c at (350,300) adds it and the click on a at (150,100)
        // drops a, leaving b and c; Shift must be released before the plain click below.
        host.send(SWT.KeyDown, 0, 0, 0, SWT.SHIFT);
        host.click(1, 350, 300);
        host.click(1, 150, 100);
        host.send(SWT.KeyUp, 0, 0, 0, SWT.SHIFT);
        assertEquals(new HashSet<>(Arrays.asList(b, c)),
                new HashSet<>(host.selected()));
        // Without Shift, a click replaces the whole selection with the one glyph hit.
        host.click(1, 150, 100);
        assertEquals(Arrays.asList(a), host.selected());
    }

    @Test
    void move() throws Exception {
        Glyph old = host.drawLine(100, 100, 200, 100);
        host.pressTool("Move");
        host.click(1, 150, 100);
        // The pointer moves to the target before the second click, and the asserts expect a single
        // glyph there that is a new object, with the old spot at (150,100) empty.
        host.send(SWT.MouseMove, 150, 200, 0, 0);
        host.click(1, 150, 200);
        assertEquals(1, host.glyphs().size());
        assertNotNull(at(150, 200));
        assertNotSame(old, at(150, 200));
        assertNull(at(150, 100));
    }

    @Test
    void copy() throws Exception {
        Glyph old = host.drawLine(100, 100, 200, 100);
        host.pressTool("Copy");
        host.click(1, 150, 100);
        host.send(SWT.MouseMove, 150, 200, 0, 0);
        host.click(1, 150, 200);
        assertEquals(2, host.glyphs().size());
        // Unlike move, the original object stays at its old place and the copy is added beside it,
        // giving two glyphs.
        assertEquals(old, at(150, 100));
        assertNotNull(at(150, 200));
    }

    @Test
    void remove() throws Exception {
        host.drawLine(100, 100, 200, 100);
        Glyph kept = host.drawLine(100, 200, 200, 200);
        host.pressTool("Remove");
        host.click(1, 150, 100);
        assertEquals(Arrays.asList(kept), host.glyphs());
    }

    /** Move the mouse, no button pressed, through the points. */
    private void moves(int... xy) {
        // The varargs are flat x,y pairs, so the loop steps by two and needs an even count.
        for (int i = 0; i < xy.length; i += 2) {
            host.send(SWT.MouseMove, xy[i], xy[i + 1], 0, 0);
        }
    }

    /** Draw with a toolbar button by clicking at each point in turn; return the glyph. */
    private Glyph draw(String tool, int... xy) throws Exception {
        host.pressTool(tool);
        for (int i = 0; i < xy.length; i += 2) {
            // Moving to the point before each click lets the tool see the pointer there before the
            // press.
            host.send(SWT.MouseMove, xy[i], xy[i + 1], 0, 0);
            host.click(1, xy[i], xy[i + 1]);
        }
        List<Glyph> glyphs = host.glyphs();
        // The glyph last in the layer's list is taken as the one just drawn.
        return glyphs.get(glyphs.size() - 1);
    }

    /** Draw a straight-edged path through the points, ended by the right button. */
    private Glyph nodePath(int... xy) throws Exception {
        host.pressTool("Draw Straight-Edged Path");
        for (int i = 0; i < xy.length; i += 2) {
            host.send(SWT.MouseMove, xy[i], xy[i + 1], 0, 0);
            host.click(1, xy[i], xy[i + 1]);
        }
        // A button-3 click at the last point ends the path; at least one pair is needed or the
        // index goes negative.
        host.click(3, xy[xy.length - 2], xy[xy.length - 1]);
        List<Glyph> glyphs = host.glyphs();
        return glyphs.get(glyphs.size() - 1);
    }

    /** In the given editing mode, press at a point, move to another and release there. */
    private void edit(String tool, int x1, int y1, int x2, int y2) {
        host.pressTool(tool);
        host.click(1, x1, y1);
        // Passing through the midpoint, for example (200,150) for a drag from (200,100) to
        // (200,200), gives the mode an intermediate drag step before the release.
        host.send(SWT.MouseMove, (x1 + x2) / 2, (y1 + y2) / 2, 0, 0);
        host.send(SWT.MouseMove, x2, y2, 0, 0);
        host.click(1, x2, y2);
    }

    @Test
    void pathAndRectangleStayShownWhileMoveIsChosen() throws Exception {
        // Blank baseline, taken before anything is drawn, for comparing pixels at (150,100) on the
        // path and (150,200) on the rectangle's top edge.
        BufferedImage blank = host.example.getEditor().screenshot();
        nodePath(100, 100, 200, 100, 300, 100);
        host.chooseGlyphType("Shapes");
        draw("Draw Rectangle", 100, 200, 200, 300);
        host.pressTool("Move");
        BufferedImage shown = host.example.getEditor().screenshot();
        assertNotEquals(blank.getRGB(150, 100), shown.getRGB(150, 100));
        assertNotEquals(blank.getRGB(150, 200), shown.getRGB(150, 200));
    }

    @Test
    void editFreehandPath() throws Exception {
        host.pressTool("Draw Freehand Path");
        host.click(1, 100, 100);
        moves(150, 100, 200, 100, 250, 100, 300, 100);
        host.click(1, 300, 100);
        Glyph old = host.glyphs().get(0);
        // Nothing lies off the straight path before the edit, so the later non-null proves the
        // reshape.
        assertNull(at(200, 150));
        host.pressTool("Edit Freehand Path/Polygon");
        host.click(1, 150, 100);
        // Eleven moves along y=150, from x=150 to 250, redraw the middle of the path; the click at
        // (250,100) rejoins it.
        for (int x = 150; x <= 250; x += 10) {
            moves(x, 150);
        }
        host.click(1, 250, 100);
        assertEquals(1, host.glyphs().size());
        assertNotSame(old, host.glyphs().get(0));
        assertNotNull(at(200, 150));
    }

    @Test
    void moveNodeOfPath() throws Exception {
        nodePath(100, 100, 200, 100, 300, 100);
        // Dragging the middle node down to (200,200) turns both segments diagonal, so their
        // midpoints (150,150) and (250,150) are hit and the old node spot is empty.
        edit("Edit Straight Line/Polygon", 200, 100, 200, 200);
        assertNotNull(at(150, 150));
        assertNotNull(at(250, 150));
        assertNull(at(200, 100));
    }

    @Test
    void moveLineEnd() throws Exception {
        host.drawLine(100, 100, 200, 100);
        // The new segment runs from (100,100) to (200,200) with midpoint (150,150), while
        // (180,100) on the old segment is now empty.
        edit("Edit Straight Line/Polygon", 200, 100, 200, 200);
        assertNotNull(at(150, 150));
        assertNull(at(180, 100));
    }

    @Test
    void resizeRectangle() throws Exception {
        host.chooseGlyphType("Shapes");
        draw("Draw Rectangle", 100, 100, 200, 200);
        assertNull(at(300, 250));
        // Dragging the corner at (200,200) to (300,300) puts (300,250) on the new right edge.
        edit("Edit Straight Line/Polygon", 200, 200, 300, 300);
        assertNotNull(at(300, 250));
    }

    @Test
    void nodeKeysDuringNodeEdit() throws Exception {
        nodePath(100, 100, 200, 100, 300, 100);
        host.pressTool("Edit Straight Line/Polygon");
        host.click(1, 200, 100);
        // The keys are sent while the node picked at (200,100) is being edited; the asserts then
        // require that only a segment through (250,150) remains, with nothing at (150,100) or
        // (150,150).
        host.key(SWT.ARROW_LEFT, (char) 0, 0);
        host.key(SWT.DEL, SWT.DEL, 0);
        host.send(SWT.MouseMove, 200, 200, 0, 0);
        host.click(1, 200, 200);
        assertNull(at(150, 150));
        assertNull(at(150, 100));
        assertNotNull(at(250, 150));
    }
}
