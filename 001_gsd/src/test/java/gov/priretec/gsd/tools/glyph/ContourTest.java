/*
 * Drives a Contour along y = 100 from x = 20 to x = 220, types its label, and then edits labels on
 * a clone, so the drawn contour stays unchanged for comparison. Text editing needs GlyphTextEditor
 * set up first; here its client, keystroke monitor and clipboard all do nothing. The read-back
 * copy is then checked for its own adornments, for a gap in the line under the label, and for its
 * KML name and line.
 */
package gov.priretec.gsd.tools.glyph;

import static gov.priretec.gsd.tools.glyph.PathTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * A contour as the Contours toolbar creates it: drawn, its label typed in,
 * then labels inserted, moved and deleted from the context menu; cloned, read
 * back and written as KML.
 */
class ContourTest {

    @Test
    void contourLabelsAreTypedInsertedMovedAndDeleted() throws Exception {
        GlyphTextEditor.initialize(new GlyphTextEditor.Client() {
            public void handleTextEditChangeOccurring(Glyph g) {
            }

            public void handleTextEditChangeOccurred(Glyph g) {
            }

            public void handleTextEditFinished(Glyph g) {
            }
        }, new KeystrokeMonitor() {
            public void startKeystrokeMonitoring() {
            }

            public void stopKeystrokeMonitoring() {
            }
        }, new ClipboardManager() {
            public void start() {
            }

            public void stop() {
            }

            public void copy(String text) {
            }

            public String paste() {
                return null;
            }
        });
        // Labels 1000 pixels apart leave room for only one label on this 200 pixel line, as the
        // adornment count checked later shows.
        Contour contour = create(Contour.class, "closedShape", false,
                "spaceBetweenLabels", 1000);
        assertTrue(contour.startEdit(Glyph.EditingAction.FINISH_CREATION,
                null, release(20, 100), GC, MAP));
        for (int x = 25; x <= 220; x += 5) {
            assertTrue(contour.edit(move(x, 100), GC, MAP));
        }

        // the release ends the drawing and opens the text of the one label
        assertTrue(contour.edit(release(220, 100), GC, MAP));
        assertEquals(Glyph.EditType.CHANGE_TEXT, contour.getEdit());
        for (String key : new String[] { "5", "4", "0" }) {
            GlyphTextEditor.getGlyphTextEditor().performCommand(key);
        }
        paint(contour, null);
        // A press far from the label ends text editing, and the typed keys then stand as the value
        // 540.
        assertFalse(contour.edit(event(MouseEvent.Type.PRESS, 1, 250, 250),
                GC, MAP));
        assertEquals("540", contour.getValue());
        assertEquals(1, contour.getAdornments().length);

        Contour edited = (Contour) contour.clone();
        // Inserting takes effect at once and returns false, and it adds a second label to the
        // clone only.
        assertFalse(edited.startEdit(Glyph.EditingAction.INSERT_LABEL, null,
                release(60, 101), GC, MAP));
        assertEquals(2, edited.getAdornments().length);
        assertEquals(1, contour.getAdornments().length);
        assertTrue(edited.startEdit(Glyph.EditingAction.MOVE_LABEL, null,
                release(120, 100), GC, MAP));
        assertFalse(drag(edited, new int[] { 150, 102 },
                new int[] { 170, 104 }));
        // The label dragged to x = 170 sits 150 of the line's 200 pixels from its start at x = 20,
        // which gives the fraction 0.75.
        assertEquals(0.75, ((LabelAdornment) edited.getAdornments()[0])
                .getFraction(), 0.01);
        // Deleting at (60, 100) takes the label count back to one.
        assertFalse(edited.startEdit(Glyph.EditingAction.DELETE_LABEL, null,
                release(60, 100), GC, MAP));
        assertEquals(1, edited.getAdornments().length);

        Contour back = readBack(edited);
        // Reading back must bind each adornment to the new contour, not to the glyph it was copied
        // from.
        assertSame(back, back.getAdornments()[0].glyph);
        BufferedImage image = paint(back, null);
        assertEquals(Color.red.getRGB(), image.getRGB(100, 100));
        assertNotEquals(Color.red.getRGB(), image.getRGB(170, 100),
                "the line is broken under the label");
        String kml = kml(back);
        assertTrue(kml.contains("<name>540</name>"), kml);
        assertTrue(kml.contains("<LineString>"), kml);
    }
}
