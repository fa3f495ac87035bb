/*
 * Each test builds its own DrawingHost, one of them with the argument 0, and then acts as a user
 * would through the palette, tools, menus and mouse. It checks results on glyph properties, on the
 * layer's frame index and on the pane's zoom and centre. assertGlyphs compares the layer's list by
 * position and identity. That lets the undo and redo steps show whether an earlier glyph object or
 * a replacement came back.
 */
package gov.priretec.gsd.viz.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raytheon.uf.viz.core.IDisplayPane;

import gov.priretec.gsd.tools.glyph.Glyph;
import gov.priretec.gsd.tools.glyph.Linear;

import java.awt.Color;
import java.util.List;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The properties palette, the colour and shadow choices, undo and redo of each
 * kind of change, the default zoom and frame stepping, as a user drives them.
 */
class PaletteAndUndoTest {

    /**
     * Created inside each test rather than before it, so one test can pass a different constructor
     * argument.
     */
    private DrawingHost host;

    @AfterEach
    void close() {
        host.close();
    }

    /**
     * Uses assertSame, so an equal but different glyph, or the right glyphs in another order,
     * fails.
     */
    private void assertGlyphs(Glyph... expected) throws Exception {
        List<Glyph> glyphs = host.glyphs();
        assertEquals(expected.length, glyphs.size());
        for (int j = 0; j < expected.length; j++) {
            assertSame(expected[j], glyphs.get(j));
        }
    }

    @Test
    void paletteEditsTheSelectedGlyph() throws Exception {
        host = new DrawingHost();
        host.drawLine(100, 100, 200, 150);
        // A button-3 click at (150,125), the midpoint of the line, comes before the Properties
        // choices that the asserts expect on that glyph.
        host.click(3, 150, 125);
        // Colours are given as space-separated RGB, so 255 0 0 equals Color.RED.
        host.choose("Properties", "color", "255 0 0");
        assertEquals(Color.RED, host.glyphs().get(0).getColor());
        host.choose("Properties", "lineThickness", "5");
        assertEquals(5, ((Linear) host.glyphs().get(0)).getThickness());
    }

    @Test
    void colourAndShadowChoicesApplyToTheNextGlyph() throws Exception {
        host = new DrawingHost();
        // The choices are made before drawing, and the asserts expect the next line to carry blue,
        // a shadow and magenta (255 0 255).
        host.choose("Drawing", "color", "0 0 255");
        host.pressTool("Shadow");
        host.choose("Shadows", "shadowColor", "255 0 255");
        Glyph glyph = host.drawLine(100, 100, 200, 150);
        assertEquals(Color.BLUE, glyph.getColor());
        assertTrue(glyph.isShadowed());
        assertEquals(Color.MAGENTA.getRGB(), glyph.getShadowColor().getRGB());
    }

    @Test
    void undoAndRedoEachKindOfChange() throws Exception {
        host = new DrawingHost();
        Glyph a = host.drawLine(100, 100, 200, 100);
        Glyph b = host.drawLine(100, 200, 200, 200);
        host.pressTool("Undo");
        assertGlyphs(a);
        host.pressTool("Redo");
        assertGlyphs(a, b);

        // Bring to Front on a at (150,100) moves it to the end of the list, so the list runs from
        // back to front.
        host.runMenuItem(150, 100, "Layer", "Bring to Front");
        assertGlyphs(b, a);
        host.pressTool("Undo");
        assertGlyphs(a, b);
        host.pressTool("Redo");
        assertGlyphs(b, a);

        host.runMenuItem(150, 100, "Color", "Red");
        // The colour change puts a new glyph at index 1; undo must bring back a itself and redo
        // the same red object.
        Glyph red = host.glyphs().get(1);
        assertEquals(Color.RED, red.getColor());
        host.pressTool("Undo");
        assertGlyphs(b, a);
        host.pressTool("Redo");
        assertGlyphs(b, red);

        host.runMenuItem(150, 100, "Delete");
        assertGlyphs(b);
        host.pressTool("Undo");
        assertGlyphs(b, red);
        host.pressTool("Redo");
        assertGlyphs(b);

        // Called directly rather than through a tool, yet still expected to be undoable as one
        // step.
        host.layer.clearAll();
        assertGlyphs();
        host.pressTool("Undo");
        assertGlyphs(b);
        host.pressTool("Redo");
        assertGlyphs();
    }

    @Test
    void goToDefaultZoom() throws Exception {
        host = new DrawingHost();
        Activator.getDefault().getPreferenceStore()
                .setValue(AnnotationPreferences.DEFAULT_ZOOM_LEVEL, 0.5);
        IDisplayPane pane = host.example.getEditor().getActiveDisplayPane();
        pane.getRenderableDisplay().zoom(0.25);
        pane.getRenderableDisplay().recenter(new double[] { -70, 25 });
        host.pressTool("Go to Default Zoom");
        double[] center = pane.getDescriptor().pixelToWorld(
                pane.getRenderableDisplay().getExtent().getCenter());
        // After the reset, the extent's centre maps to (-98.5, 39.5) and the zoom equals the
        // preference, 0.5.
        assertEquals(-98.5, center[0], 1e-6);
        assertEquals(39.5, center[1], 1e-6);
        assertEquals(0.5, pane.getRenderableDisplay().getZoom(), 1e-9);
    }

    @Test
    void doubleClickLeavesCaveFramesToCave() throws Exception {
        host = new DrawingHost();
        assertEquals(0, host.drawLine(100, 100, 200, 100).getFrame());
        // A double click with button 1 at empty point (300,300) must leave the index at 0; only
        // the Frames menu moves it to 1, and the next line gets frame 1.
        host.send(SWT.MouseDoubleClick, 300, 300, 1, 0);
        assertEquals(0, host.layer.getFrameIndex());
        host.chooseMenu("Frames", "Next");
        assertEquals(1, host.layer.getFrameIndex());
        assertEquals(1, host.drawLine(100, 200, 200, 200).getFrame());
    }

    @Test
    void doubleClickStepsThePrivateFramesOfAFramelessMap() throws Exception {
        // Built with 0; the first double click keeps index 0 while every glyph is on frame 0.
        host = new DrawingHost(0);
        host.drawLine(100, 100, 200, 100);
        host.send(SWT.MouseDoubleClick, 300, 300, 1, 0);
        assertEquals(0, host.layer.getFrameIndex());

        // A drawing made on two frames, as one opened from a file.
        host.drawLine(100, 200, 200, 200).setFrame(1);
        // With glyphs on frames 0 and 1, each double click steps to the other frame: 0 to 1, then
        // back to 0.
        host.send(SWT.MouseDoubleClick, 300, 300, 1, 0);
        assertEquals(1, host.layer.getFrameIndex());
        host.send(SWT.MouseDoubleClick, 300, 300, 1, 0);
        assertEquals(0, host.layer.getFrameIndex());
    }
}
