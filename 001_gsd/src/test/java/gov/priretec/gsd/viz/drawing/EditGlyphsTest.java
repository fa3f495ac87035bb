package gov.priretec.gsd.viz.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.priretec.gsd.tools.glyph.Glyph;

import java.awt.Point;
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

    private DrawingHost host;

    @BeforeEach
    void open() throws Exception {
        host = new DrawingHost();
    }

    @AfterEach
    void close() {
        host.close();
    }

    /** Draw a straight line from the toolbar; return it. */
    private Glyph line(int x1, int y1, int x2, int y2) throws Exception {
        host.pressTool("Draw Straight Line");
        host.click(1, x1, y1);
        host.send(SWT.MouseMove, x2, y2, 0, 0);
        host.click(1, x2, y2);
        List<Glyph> glyphs = host.glyphs();
        return glyphs.get(glyphs.size() - 1);
    }

    /** The topmost glyph the layer finds at a point. */
    private Glyph at(int x, int y) {
        return host.layer.getTopmostGlyphContainingPoint(new Point(x, y));
    }

    @Test
    void selectByRubberBandAndShift() throws Exception {
        Glyph a = line(100, 100, 200, 100);
        Glyph b = line(100, 200, 200, 200);
        Glyph c = line(300, 300, 400, 300);
        host.pressTool("Select Multiple Glyphs");
        host.drag(1, 80, 80, 150, 150, 220, 220);
        assertEquals(new HashSet<>(Arrays.asList(a, b)),
                new HashSet<>(host.selected()));
        host.send(SWT.KeyDown, 0, 0, 0, SWT.SHIFT);
        host.click(1, 350, 300);
        host.click(1, 150, 100);
        host.send(SWT.KeyUp, 0, 0, 0, SWT.SHIFT);
        assertEquals(new HashSet<>(Arrays.asList(b, c)),
                new HashSet<>(host.selected()));
        host.click(1, 150, 100);
        assertEquals(Arrays.asList(a), host.selected());
    }

    @Test
    void move() throws Exception {
        Glyph old = line(100, 100, 200, 100);
        host.pressTool("Move");
        host.click(1, 150, 100);
        host.send(SWT.MouseMove, 150, 200, 0, 0);
        host.click(1, 150, 200);
        assertEquals(1, host.glyphs().size());
        assertNotSame(old, at(150, 200));
        assertNull(at(150, 100));
    }

    @Test
    void copy() throws Exception {
        Glyph old = line(100, 100, 200, 100);
        host.pressTool("Copy");
        host.click(1, 150, 100);
        host.send(SWT.MouseMove, 150, 200, 0, 0);
        host.click(1, 150, 200);
        assertEquals(2, host.glyphs().size());
        assertEquals(old, at(150, 100));
        assertNotNull(at(150, 200));
    }

    @Test
    void remove() throws Exception {
        line(100, 100, 200, 100);
        Glyph kept = line(100, 200, 200, 200);
        host.pressTool("Remove");
        host.click(1, 150, 100);
        assertEquals(Arrays.asList(kept), host.glyphs());
    }
}
