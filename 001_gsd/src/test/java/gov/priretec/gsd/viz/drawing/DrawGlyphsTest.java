/*
 * Tests each glyph tool by driving DrawingHost as a user would. Before each test a new host is
 * opened, the layer's colour attribute is set to red and a screenshot of the empty pane is kept.
 * The test then draws with a tool and calls assertPainted, which requires exactly one glyph of the
 * expected simple class name and at least one pixel that differs from the empty screenshot. The
 * parameterized tests group tools that share a gesture; each row gives the toolbar group, the
 * tool's tooltip and the expected class.
 */
package gov.priretec.gsd.viz.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.priretec.gsd.tools.glyph.Annotation;
import gov.priretec.gsd.tools.glyph.ChoiceAction;
import gov.priretec.gsd.tools.glyph.Contour;
import gov.priretec.gsd.tools.glyph.Glyph;
import gov.priretec.gsd.tools.glyph.Line;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Each glyph type drawn from the Glyph Type toolbar, as a user draws it, in
 * red on the black map (the default colour is black).
 */
class DrawGlyphsTest {

    private DrawingHost host;

    /**
     * Taken before any glyph exists; assertPainted compares every pixel of a later screenshot
     * against it, so both must be the same size.
     */
    private BufferedImage blank;

    @BeforeEach
    void open() throws Exception {
        // The colour is set before drawing so that new glyphs take it, and red stands out against
        // the black map in pixel checks.
        host = new DrawingHost();
        ((ChoiceAction) host.layer.getGlyphAttributes().get("color"))
                .setValue("255 0 0");
        blank = host.example.getEditor().screenshot();
    }

    @AfterEach
    void close() {
        host.close();
    }

    @Test
    void straightLine() throws Exception {
        // Pressed without choosing a glyph type first, so this tooltip must be on the toolbar
        // shown at start.
        host.pressTool("Draw Straight Line");
        host.click(1, 100, 100);
        host.send(SWT.MouseMove, 200, 150, 0, 0);
        host.click(1, 200, 150);
        assertEquals(1, host.glyphs().size());
        assertEquals(Line.class, host.glyphs().get(0).getClass());
        // The line from (100,100) to (200,150) crosses x=150 at y=125. Scanning y 123 to 127
        // allows for rasterizing, and the maximum is the full red 0xFF0000 only if some pixel
        // there is fully red.
        int red = 0;
        for (int y = 123; y <= 127; y++) {
            red = Math.max(red, host.example.getEditor().screenshot()
                    .getRGB(150, y) & 0xFFFFFF);
        }
        assertEquals(0xFF0000, red);
    }

    /** Glyphs drawn by a click, moving the mouse, and a second click. */
    @ParameterizedTest
    @CsvSource({ "Lines, Draw Straight Arrow, ArrowLine",
            "Lines, Draw Freehand Path, FreehandPath",
            "Lines, Draw Freehand Arrow, ArrowFreehandPath",
            "Lines, Draw Scalloped Path, ScallopedPath",
            "Lines, Draw Ridge Line, RidgeLine",
            "Fronts, Draw Ground Cold Front, ColdFront",
            "Fronts, Draw Aloft Cold Front, ColdFront",
            "Fronts, Draw Ground Warm Front, WarmFront",
            "Fronts, Draw Aloft Warm Front, WarmFront",
            "Fronts, Draw Ground Stationary Front, StationaryFront",
            "Fronts, Draw Aloft Stationary Front, StationaryFront",
            "Fronts, Draw Occluded Front, OccludedFront",
            "Fronts, Draw Dry Line, DryLine",
            "Shapes, Draw Freehand Polygon, FreehandPath",
            "Shapes, Draw Circle, Circle", "Shapes, Draw Rectangle, Rect",
            "Shapes, Draw Cloud, ScallopedPath",
            "Wind, Draw Wind Barb, WindBarb" })
    void clickMoveClick(String type, String tool, String glyphClass)
            throws Exception {
        host.chooseGlyphType(type);
        host.pressTool(tool);
        // The same gesture serves every row: a click, two moves, and a click at a different point
        // to end.
        host.click(1, 100, 100);
        host.send(SWT.MouseMove, 150, 180, 0, 0);
        host.send(SWT.MouseMove, 220, 170, 0, 0);
        host.click(1, 220, 120);
        assertPainted(glyphClass);
    }

    /** Weather symbols, one of each group, placed by one click. */
    @ParameterizedTest
    @CsvSource({ "Precip, Draw Rain Symbol", "Aviation, Draw Icing Symbol",
            "Cloud, Draw Overcast Symbol" })
    void symbol(String type, String tool) throws Exception {
        host.chooseGlyphType(type);
        host.pressTool(tool);
        // A single click places the symbol; all three groups give the MetSymbol class.
        host.click(1, 100, 100);
        assertPainted("MetSymbol");
    }

    /** Node paths: a click at each node, the right button ends. */
    @ParameterizedTest
    @CsvSource({ "Lines, Draw Straight-Edged Path",
            "Shapes, Draw Node Polygon" })
    void nodePath(String type, String tool) throws Exception {
        host.chooseGlyphType(type);
        host.pressTool(tool);
        host.click(1, 100, 100);
        host.send(SWT.MouseMove, 150, 180, 0, 0);
        host.click(1, 150, 180);
        host.send(SWT.MouseMove, 220, 120, 0, 0);
        host.click(1, 220, 120);
        // Three left clicks place the nodes, and the right-button click ends the path.
        host.click(3, 220, 120);
        assertPainted("NodePath");
    }

    /** Contours: drawn freehand, then the label typed and Enter pressed. */
    @ParameterizedTest
    @CsvSource({ "Draw Contour Path", "Draw Contour Polygon" })
    void contour(String tool) throws Exception {
        host.chooseGlyphType("Contours");
        host.pressTool(tool);
        host.click(1, 100, 100);
        host.send(SWT.MouseMove, 150, 180, 0, 0);
        host.send(SWT.MouseMove, 220, 170, 0, 0);
        host.click(1, 220, 120);
        // "\r" is Enter, which ends label entry; the value is kept as the string "25".
        host.type("25\r");
        assertPainted("Contour");
        assertEquals("25", ((Contour) host.glyphs().get(0)).getValue());
    }

    /** Text typed into an annotation, the degree sign too; a click outside ends. */
    @Test
    void textAnnotation() throws Exception {
        host.chooseGlyphType("Text");
        host.pressTool("Draw Text Annotation");
        host.click(1, 100, 100);
        // type sends each character with its lower-case form as the key code, so the degree sign
        // is sent as itself.
        host.type("Hi 5\u00b0");
        host.click(1, 400, 300);
        assertPainted("Annotation");
        assertEquals("Hi 5\u00b0", ((Annotation) host.glyphs().get(0)).getText());
    }

    /**
     * An image placed where clicked: the chooser opens on the default image,
     * the user picks a white one; the chooser leaves nothing behind.
     */
    @Test
    void placedImage(@TempDir Path tmp) throws Exception {
        // A 20×20 image is filled in one colour and written to the test's temporary folder as the
        // file to pick.
        File white = tmp.resolve("white.png").toFile();
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 20, 20);
        ImageIO.write(image, "png", white);
        // Must be called before the click, because the modal chooser blocks until it is dismissed.
        // The watching thread records the file the chooser offers first, then approves the white
        // image.
        AtomicReference<File> offered = DrawingHost.chooseFile(white);
        // The shell's child count is taken before the chooser opens, to check afterwards that it
        // leaves no composite behind.
        int children = host.example.getShell().getChildren().length;
        host.chooseGlyphType("Images");
        host.pressTool("Draw Image");
        host.click(1, 100, 100);
        assertEquals("blackDot.gif", offered.get().getName());
        assertPainted("Bitmap");
        assertEquals(children, host.example.getShell().getChildren().length,
                "the chooser's embedding composite is left in the window");
    }

    /** One glyph of the class drawn, and the pane changed by its painting. */
    private void assertPainted(String glyphClass) throws Exception {
        // Exactly one glyph, so a tool that creates extra glyphs or none fails here.
        assertEquals(1, host.glyphs().size());
        Glyph glyph = host.glyphs().get(0);
        assertEquals(glyphClass, glyph.getClass().getSimpleName());
        BufferedImage painted = host.example.getEditor().screenshot();
        // Counts the pixels that differ from the empty pane; one change is enough.
        int changed = 0;
        for (int y = 0; y < blank.getHeight(); y++) {
            for (int x = 0; x < blank.getWidth(); x++) {
                changed += blank.getRGB(x, y) != painted.getRGB(x, y) ? 1 : 0;
            }
        }
        assertTrue(changed > 0, "nothing painted");
    }
}
