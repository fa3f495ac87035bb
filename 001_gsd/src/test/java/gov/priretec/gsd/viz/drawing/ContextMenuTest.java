package gov.priretec.gsd.viz.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.priretec.gsd.tools.glyph.Glyph;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The entries of the map pane's right-click menu, chosen on a glyph as a user
 * chooses them.
 */
class ContextMenuTest {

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

    /** The frames of the layer's glyphs, in painting order. */
    private List<Integer> frames() throws Exception {
        List<Integer> frames = new ArrayList<>();
        for (Glyph glyph : host.glyphs()) {
            frames.add(glyph.getFrame());
        }
        return frames;
    }

    @Test
    void layerOrder() throws Exception {
        Glyph a = line(100, 100, 200, 100);
        Glyph b = line(150, 50, 150, 150);
        host.runMenuItem(120, 100, "Layer", "Bring to Front");
        assertEquals(Arrays.asList(b, a), host.glyphs());
        assertEquals(a, host.layer.getTopmostGlyphContainingPoint(new Point(150, 100)));
    }

    @Test
    void copyToNextAndPreviousFrame() throws Exception {
        line(100, 100, 200, 100);
        host.runMenuItem(150, 100, "Copy to Frame", "Next");
        host.runMenuItem(150, 100, "Copy to Frame", "Previous");
        assertEquals(Arrays.asList(0, 1, 2), frames());
    }

    @Test
    void copyToNextFrameOfGlyphInAllFrames() throws Exception {
        line(100, 100, 200, 100).setFrame(Glyph.ALL_FRAMES);
        host.runMenuItem(150, 100, "Copy to Frame", "Next");
        assertEquals(Arrays.asList(Glyph.ALL_FRAMES, 1), frames());
    }

    @Test
    void copyToAllFrames() throws Exception {
        line(100, 100, 200, 100);
        host.runMenuItem(150, 100, "Copy to Frame", "All");
        assertEquals(Arrays.asList(0, 1, 2), frames());
    }

    @Test
    void delete() throws Exception {
        line(100, 100, 200, 100);
        Glyph kept = line(100, 200, 200, 200);
        host.runMenuItem(150, 100, "Delete");
        assertEquals(Arrays.asList(kept), host.glyphs());
    }

    @Test
    void deselect() throws Exception {
        line(100, 100, 200, 100);
        host.runMenuItem(150, 100, "Deselect");
        assertTrue(host.selected().isEmpty());
    }
}
