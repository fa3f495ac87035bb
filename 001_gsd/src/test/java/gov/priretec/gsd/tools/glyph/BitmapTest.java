/*
 * Follows one Bitmap glyph, made from a 20 by 10 picture with a green left half and a blue right
 * half, through placing, painting, hit testing, resizing, moving, reading back and KML output.
 * Each later stage works on a clone, so the first glyph stays behind as a check that edits do not
 * leak back into it. Colours are probed a few pixels either side of the image's centre, and 0
 * marks a pixel left untouched.
 */
package gov.priretec.gsd.tools.glyph;

import static gov.priretec.gsd.tools.glyph.PathTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An image placed by BitmapAction: created with the image at a click,
 * painted centred there, resized and moved with the mouse, cloned, read back
 * with its pixels and written as KML with a PNG file.
 */
class BitmapTest {

    /**
     * Color.getRGB includes an opaque alpha byte, which matches what BufferedImage.getRGB returns
     * for painted ARGB pixels.
     */
    private static final int GREEN = Color.green.getRGB();
    private static final int BLUE = Color.blue.getRGB();

    @Test
    void imageIsPlacedResizedMovedReadBackAndWritten() throws Exception {
        // 20 by 10 pixels, the left half green and the right half blue
        BufferedImage picture = new BufferedImage(20, 10,
                BufferedImage.TYPE_INT_ARGB);
        Graphics g = picture.createGraphics();
        g.setColor(Color.green);
        g.fillRect(0, 0, 10, 10);
        g.setColor(Color.blue);
        g.fillRect(10, 0, 10, 10);
        g.dispose();

        Bitmap bitmap = create(Bitmap.class, "image", picture);
        // A single release at (100, 100) places the image and ends creation, so startEdit returns
        // false. Centred there, the picture covers x 90 to 109 and y 95 to 104, which the probes
        // below check.
        assertFalse(bitmap.startEdit(Glyph.EditingAction.FINISH_CREATION,
                null, release(100, 100), GC, MAP));
        BufferedImage image = paint(bitmap, null);
        assertEquals(GREEN, image.getRGB(95, 100));
        assertEquals(BLUE, image.getRGB(105, 100));
        assertEquals(0, image.getRGB(100, 110));
        assertTrue(bitmap.contains(new Point(100, 107), GC, MAP));
        assertFalse(bitmap.contains(new Point(100, 120), GC, MAP));

        // the image grows with the mouse's distance from its center
        Bitmap resized = (Bitmap) bitmap.clone();
        // The press is 10 pixels from the centre and the drag ends 20 pixels away, so the image
        // doubles to 40 by 20 and spans x 80 to 119 and y 90 to 109.
        assertTrue(resized.startEdit(Glyph.EditingAction.RESIZE,
                new CommandAction("resize", "Resize"), release(110, 100), GC,
                MAP));
        assertFalse(drag(resized, new int[] { 120, 100 }));
        image = paint(resized, null);
        assertEquals(GREEN, image.getRGB(82, 100));
        assertEquals(BLUE, image.getRGB(118, 108));
        assertEquals(0, paint(bitmap, null).getRGB(82, 100));

        assertTrue(resized.startEdit(Glyph.EditingAction.MOVE,
                new CommandAction("move", "Move"), release(100, 100), GC, MAP));
        // Dragging the centre from (100, 100) to (130, 130) moves the image to span x 110 to 149
        // and y 120 to 139, where the probes after reading back look.
        assertFalse(drag(resized, new int[] { 130, 130 }));
        Bitmap back = readBack(resized);
        assertEquals(resized, back);
        assertNotEquals(bitmap, back);
        image = paint(back, null);
        assertEquals(GREEN, image.getRGB(112, 130));
        assertEquals(BLUE, image.getRGB(148, 138));

        Document doc = DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().newDocument();
        ArrayList<Element> placemarks = new ArrayList<Element>();
        HashSet<File> files = new HashSet<File>();
        back.toKMZ(doc, placemarks, new HashMap<String, Element>(), files, GC,
                MAP);
        assertEquals(1, files.size());
        File png = files.iterator().next();
        // The PNG is deleted in the finally block, so no file is left behind even when an
        // assertion fails.
        try {
            assertEquals(GREEN, ImageIO.read(png).getRGB(2, 2));
            assertTrue(placemarks.get(0).getTextContent().contains(
                    png.getName()));
            assertTrue(placemarks.get(0).getTextContent().contains(
                    "-97.0,37.0,0"));
        } finally {
            png.delete();
        }
    }
}
