/*
 * Tests the drawing layer's right-click menu by driving DrawingHost as a user would. Each test
 * gets a new host on a three-frame map, draws glyphs with the tools, and runs entries with
 * runMenuItem, which presses the right button at the point so the layer selects the glyph there
 * before the menu is filled. Results are read from the layer's glyph list and selection, from its
 * frame index, and from pixels of the pane's screenshot.
 */
package gov.priretec.gsd.viz.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.priretec.gsd.tools.glyph.Annotation;
import gov.priretec.gsd.tools.glyph.Glyph;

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

    /**
     * Made new before each test and closed after it, so no glyphs, frame or selection carry over
     * from one test to the next.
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

    /** The frames of the layer's glyphs, in painting order. */
    private List<Integer> frames() throws Exception {
        List<Integer> frames = new ArrayList<>();
        for (Glyph glyph : host.glyphs()) {
            frames.add(glyph.getFrame());
        }
        return frames;
    }

    /** Colour of the map pane at a point. */
    private int shown(int x, int y) {
        // The mask drops the alpha byte that getRGB returns, so a black pixel compares equal to 0.
        return host.example.getEditor().screenshot().getRGB(x, y) & 0xFFFFFF;
    }

    @Test
    void copyToNextAndPreviousFrame() throws Exception {
        // Stepping to frame 1 before drawing puts the line in frame 1 only. The checks show this:
        // frames 0 and 2 are black at (150,100) and frame 1 is not. Last gives index 2 because the
        // host has three frames.
        host.chooseMenu("Frames", "Next");
        host.drawLine(100, 100, 200, 100);
        host.chooseMenu("Frames", "First");
        assertEquals(0, host.layer.getFrameIndex());
        assertEquals(0, shown(150, 100));
        host.chooseMenu("Frames", "Last");
        assertEquals(2, host.layer.getFrameIndex());
        assertEquals(0, shown(150, 100));
        host.chooseMenu("Frames", "Previous");
        assertEquals(1, host.layer.getFrameIndex());
        assertNotEquals(0, shown(150, 100));
        // From frame 1, Next copies to frame 2 and Previous to frame 0; each copy is appended, so
        // the frames in painting order are 1, 2, 0.
        host.runMenuItem(150, 100, "Copy to Frame", "Next");
        host.runMenuItem(150, 100, "Copy to Frame", "Previous");
        assertEquals(Arrays.asList(1, 2, 0), frames());
    }

    @Test
    void copyToNextFrameOfGlyphInAllFrames() throws Exception {
        // With the original in every frame, Next counts from the current frame 0 and adds one copy
        // in frame 1.
        host.drawLine(100, 100, 200, 100).setFrame(Glyph.ALL_FRAMES);
        host.runMenuItem(150, 100, "Copy to Frame", "Next");
        assertEquals(Arrays.asList(Glyph.ALL_FRAMES, 1), frames());
    }

    @Test
    void copyToAllFrames() throws Exception {
        host.drawLine(100, 100, 200, 100);
        // From frame 0, All keeps the original there and adds one copy each to frames 1 and 2,
        // with no second glyph in frame 0.
        host.runMenuItem(150, 100, "Copy to Frame", "All");
        assertEquals(Arrays.asList(0, 1, 2), frames());
    }

    @Test
    void deselect() throws Exception {
        host.drawLine(100, 100, 200, 100);
        // The right press inside runMenuItem selects the line first, so an empty selection
        // afterwards comes from the Deselect entry.
        host.runMenuItem(150, 100, "Deselect");
        assertTrue(host.selected().isEmpty());
    }

    /** Write a text annotation at a point with the text tool; return it. */
    private Annotation annotation(int x, int y, String text) throws Exception {
        // The click at (400,400), away from the text, ends editing; the new annotation is the last
        // glyph in the list.
        host.chooseGlyphType("Text");
        host.pressTool("Draw Text Annotation");
        host.click(1, x, y);
        host.type(text);
        host.click(1, 400, 400);
        return (Annotation) host.glyphs().get(host.glyphs().size() - 1);
    }

    @Test
    void shadow() throws Exception {
        host.drawLine(100, 100, 200, 100);
        // A submenu and its entry share the label; runMenuItem toggles the entry when it is a
        // check box before running it.
        host.runMenuItem(150, 100, "Shadow", "Shadow");
        assertTrue(host.glyphs().get(0).isShadowed());
    }

    @Test
    void rotate() throws Exception {
        annotation(200, 200, "abcde");
        host.runMenuItem(200, 200, "Rotate");
        // After Rotate, moving below the text and clicking sets the angle, so the orientation is
        // no longer 0.
        host.send(SWT.MouseMove, 200, 300, 0, 0);
        host.click(1, 200, 300);
        assertNotEquals(0.0, ((Annotation) host.glyphs().get(0)).getOrientation());
    }

    /** Change Text, then keys: Home, right arrow twice, Backspace, Delete, x. */
    @Test
    void changeTextByKeys() throws Exception {
        annotation(200, 200, "abcde");
        host.runMenuItem(200, 200, "Text", "Change Text");
        // Trace on "abcde": Home puts the cursor before a and two right arrows move it after b.
        // Backspace removes b, giving "acde", Delete removes c, giving "ade", and x is typed after
        // a, giving "axde".
        host.key(SWT.HOME, (char) 0, 0);
        host.key(SWT.ARROW_RIGHT, (char) 0, 0);
        host.key(SWT.ARROW_RIGHT, (char) 0, 0);
        host.key(SWT.BS, SWT.BS, 0);
        host.key(SWT.DEL, SWT.DEL, 0);
        host.type("x");
        host.click(1, 400, 400);
        assertEquals("axde", ((Annotation) host.glyphs().get(0)).getText());
    }

    /** A label inserted where there was none can be deleted there, and then inserted again. */
    @Test
    void contourLabels() throws Exception {
        // The path is drawn freehand from (100,300) to (400,300) in 10-pixel moves, then labelled
        // 25 with Enter. The test has no assertion: runMenuItem throws if an entry is missing or
        // disabled, so it fails when Delete or the second Insert is not offered at (180,300).
        host.chooseGlyphType("Contours");
        host.pressTool("Draw Contour Path");
        host.click(1, 100, 300);
        for (int x = 110; x <= 400; x += 10) {
            host.send(SWT.MouseMove, x, 300, 0, 0);
        }
        host.click(1, 400, 300);
        host.type("25\r");
        host.runMenuItem(180, 300, "Contour Labels", "Insert");
        host.runMenuItem(180, 300, "Contour Labels", "Delete");
        host.runMenuItem(180, 300, "Contour Labels", "Insert");
    }
}
