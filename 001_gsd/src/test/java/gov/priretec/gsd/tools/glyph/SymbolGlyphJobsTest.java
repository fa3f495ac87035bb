/*
 * Runs one-point glyphs and text annotations through the drawing layer's jobs on an 800x500 map of
 * 10 pixels a degree, with its corner at 130W 55N. create builds a glyph by reflection from
 * parameters and the toolbar attributes and finishes its creation with events. exercise then moves
 * it through a context-menu action, recolours it, shadows it, clones it, serialises it in a list
 * and reads it back, and writes KML last. countPixels paints through paintAsImage and also checks
 * the image against the bounding rectangle, so every count is a bounds check too. Logged problems
 * gather in PROBLEMS, which must stay empty.
 */
package gov.priretec.gsd.tools.glyph;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.priretec.gsd.tools.glyph.Glyph.EditVisualCues;
import gov.priretec.gsd.tools.glyph.Glyph.EditingAction;
import gov.priretec.gsd.tools.glyph.Glyph.ImageAndOffset;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The jobs of the one-point glyphs as the drawing layer runs them: a weather
 * symbol, a wind barb, a rectangle and a text annotation are created from the
 * toolbar's parameters and attributes with the layer's mouse events, painted
 * as images, moved, recoloured, shadowed, cloned, serialised and read back,
 * and written as KML.
 */
class SymbolGlyphJobsTest {

    /** Lon/lat to pixel at 10 pixels a degree; off the 800x500 map is null. */
    static class Converter implements CoordConverter {
        /**
         * (300, 200) becomes longitude 30 - 130 = -100 and latitude 55 - 20 = 35; a point off the
         * map has no coordinate.
         */
        public Coordinate convert(Point p) {
            return (p.x < 0 || p.y < 0 || p.x >= 800 || p.y >= 500) ? null
                    : new LatLon(p.x / 10.0 - 130.0, 55.0 - p.y / 10.0);
        }

        public Point convert(Coordinate c) {
            // Rounds back to pixels, so (-97, 33) returns (330, 220).
            return new Point((int) Math.round((c.getX() + 130.0) * 10.0),
                    (int) Math.round((55.0 - c.getY()) * 10.0));
        }

        public Point convert(Coordinate c, boolean adjust) {
            return convert(c);
        }
    }

    static class LatLon implements Coordinate {
        final double x, y;

        LatLon(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public double getX() { return x; }
        public double getY() { return y; }
        public double getZ() { return 0.0; }
        public Object clone() { return new LatLon(x, y); }

        @Override
        public boolean equals(Object o) {
            return o instanceof LatLon && ((LatLon) o).x == x && ((LatLon) o).y == y;
        }

        @Override
        public int hashCode() {
            return Double.hashCode(x) * 31 + Double.hashCode(y);
        }
    }

    static MouseEvent event(MouseEvent.Type type, int x, int y) {
        return new MouseEvent() {
            public Type getType() { return type; }
            // Moves report no button; presses and releases report button 1.
            public int getButton() { return type == Type.MOVE ? 0 : 1; }
            public int getX() { return x; }
            public int getY() { return y; }
        };
    }

    /**
     * The offered colours, in order blue, red and green; choose picks among them by their text.
     */
    static final String[] COLORS = { "0 0 255", "255 0 0", "0 128 0" };
    /**
     * Filled by logBug and logProblem, and static, so it spans every test in the class; exercise
     * fails if anything lands here.
     */
    static final ArrayList<String> PROBLEMS = new ArrayList<String>();
    static final CoordConverter CONVERTER = new Converter();
    /**
     * Sized like the map; textAnnotation paints onto it, and every edit call is passed it.
     */
    static final Graphics GC = new BufferedImage(800, 500,
            BufferedImage.TYPE_INT_ARGB).getGraphics();

    @BeforeAll
    static void setUpEnvironment() throws Exception {
        // The data root is two levels above the symbol file, the folder that holds config; icons
        // are looked for under it.
        String dataRoot = new File(SymbolGlyphJobsTest.class.getResource(
                "/config/MeteorologicalSymbols.xml").toURI()).getParentFile().getParent();
        ApplicationEnvironment.setApplicationEnvironment(new ApplicationEnvironment() {
            public String getDataRootPath() { return dataRoot; }
            public String getIconsPath() { return dataRoot + "/icons"; }
            public Color getSelectedBackgroundColor() { return Color.blue; }
            public Color getSelectedForegroundColor() { return Color.white; }
            public TimerRefreshableGlyph.TriggerProvider getTimerTriggerProvider() {
                return new TimerRefreshableGlyph.TriggerProvider() {
                    public void startRefreshTimer(TimerRefreshableGlyph g, int delay) { }
                    public void stopRefreshTimer(TimerRefreshableGlyph g) { }
                };
            }
            public String getAreaOfResponsibilityIdentifierForColor(Color c) { return null; }
            public Color getAreaOfResponsibilityColorForIdentifier(String id) { return null; }
            public boolean doesFontFamilyExist(String family) { return true; }
            public boolean areGlyphsPaintedToImages() { return true; }
            // Bugs and problems are recorded rather than thrown, and exercise reports them all at
            // its end.
            public void logBug(String message, Exception ex) { PROBLEMS.add(message + " " + ex); }
            public void logDebug(String message) { }
            public void logProblem(String message) { PROBLEMS.add(message); }
            public void logVerbose(String message) { }
            public void logEvent(String message) { }
        });
        KeystrokeMonitor monitor = new KeystrokeMonitor() {
            public void startKeystrokeMonitoring() { }
            public void stopKeystrokeMonitoring() { }
        };
        ClipboardManager clipboard = new ClipboardManager() {
            public void start() { }
            public void stop() { }
            public void copy(String text) { }
            public String paste() { return null; }
        };
        // Annotations type through GlyphTextEditor, so it is initialized with hooks that do
        // nothing and a clipboard that pastes nothing.
        GlyphTextEditor.initialize(new GlyphTextEditor.Client() {
            public void handleTextEditChangeOccurring(Glyph g) { }
            public void handleTextEditChangeOccurred(Glyph g) { }
            public void handleTextEditFinished(Glyph g) { }
        }, monitor, clipboard);
    }

    /** The toolbar's current attributes (blue, medium, 25 kt, no shadow). */
    static HashMap<String, ConfigAction> attributes() {
        // Built fresh on each call, so a value choose sets on one map never reaches later glyphs.
        HashMap<String, ConfigAction> attributes = new HashMap<String, ConfigAction>();
        attributes.put("color", new ChoiceAction("color", "Color", COLORS, "0 0 255"));
        attributes.put("size", new ChoiceAction("size", "Size", Glyph.Size.getList(), "M"));
        attributes.put("speed", new ChoiceAction("speed", "Speed",
                new String[] { "0 kt", "10 kt", "25 kt", "50 kt" }, "25 kt"));
        attributes.put("lineThickness", new ChoiceAction("lineThickness", "Thickness",
                new String[] { "0", "1", "2" }, "1"));
        attributes.put("fillOpacity", new ChoiceAction("fillOpacity", "Fill",
                new String[] { "Hollow", "Opaque" }, "Hollow"));
        attributes.put("fontName", new ChoiceAction("fontName", "Font",
                new String[] { "SansSerif" }, "SansSerif"));
        attributes.put("fontPointSize", new ChoiceAction("fontPointSize", "Size",
                new String[] { "10", "14", "18" }, "18"));
        attributes.put("fontBold", new ToggleAction("fontBold", "Bold", true));
        attributes.put("dropShadow", new ToggleAction("dropShadow", "Shadow", false));
        attributes.put("shadowColor", new ChoiceAction("shadowColor", "Shadow Color", COLORS, "0 128 0"));
        return attributes;
    }

    /** Create a glyph as GlyphAdditionAction does, dragging to a second point if it asks. */
    static Glyph create(Class<? extends Glyph> type, String identifier, int x, int y,
            int... drag) throws Exception {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // frameIndex 2 is checked again on the read-back copy in exercise.
        parameters.put("frameIndex", 2);
        if (identifier != null) {
            parameters.put("identifier", identifier);
        }
        HashMap<String, ConfigAction> attributes = attributes();
        // Both maps' getClass is HashMap, so this finds the (HashMap, HashMap) constructor.
        Glyph glyph = type.getConstructor(parameters.getClass(), attributes.getClass())
                .newInstance(parameters, attributes);
        // A glyph that needs a second point answers true to FINISH_CREATION; when a drag is given,
        // the move must keep the edit going and the release must end it.
        if (glyph.startEdit(EditingAction.FINISH_CREATION, null,
                event(MouseEvent.Type.RELEASE, x, y), GC, CONVERTER) && drag.length == 2) {
            assertTrue(glyph.edit(event(MouseEvent.Type.MOVE, drag[0], drag[1]), GC, CONVERTER));
            assertFalse(glyph.edit(event(MouseEvent.Type.RELEASE, drag[0], drag[1]), GC, CONVERTER));
        }
        return glyph;
    }

    /** Paint the glyph as the layer does and count the pixels of a colour and alpha. */
    static int countPixels(Glyph glyph, Color color, int minAlpha, int maxAlpha) {
        // The whole map is the visible area, and no selection colour is given.
        ImageAndOffset painted = glyph.paintAsImage(GC, CONVERTER, new Rectangle(0, 0, 800, 500),
                EditVisualCues.NONE, null, true);
        // The image must sit exactly on the bounding rectangle, with its offset as the top left
        // corner.
        assertEquals(glyph.getBoundingRect(GC, CONVERTER), new Rectangle(painted.offset.width,
                painted.offset.height, painted.image.getWidth(), painted.image.getHeight()));
        int count = 0;
        for (int y = 0; y < painted.image.getHeight(); y++) {
            for (int x = 0; x < painted.image.getWidth(); x++) {
                int argb = painted.image.getRGB(x, y);
                int alpha = argb >>> 24;
                // RGB is compared without alpha, so one colour can be counted at full strength or
                // at the shadow's alpha.
                if ((argb & 0xFFFFFF) == (color.getRGB() & 0xFFFFFF) && alpha >= minAlpha
                        && alpha <= maxAlpha) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Choose a setting from the glyph's context menu as the layer does. */
    static boolean choose(Glyph glyph, EditingAction type, String value, int x, int y) {
        // Adds a move command to the defaults so that a MOVE entry can be looked up by its
        // identifier.
        HashMap<String, ConfigAction> defaults = attributes();
        defaults.put("move", new CommandAction("move", "Move"));
        Map<String, ConfigAction> valid = glyph.getValidEditingActions(defaults,
                new Point(x, y), GC, CONVERTER, false);
        // Looked up by the action's identifier; the chosen value is set on the returned action
        // before startEdit.
        ConfigAction action = valid.get(type.getIdentifier());
        if (action instanceof ChoiceAction) {
            ((ChoiceAction) action).setValue(value);
        } else if (action instanceof ToggleAction) {
            ((ToggleAction) action).setState(Boolean.parseBoolean(value));
        }
        // The answer tells whether the edit goes on with mouse events, as a move does, or was
        // applied at once, as a colour or shadow choice is.
        return glyph.startEdit(type, action, event(MouseEvent.Type.RELEASE, x, y), GC, CONVERTER);
    }

    static String kml(Glyph glyph) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        ArrayList<Element> placemarks = new ArrayList<Element>();
        HashSet<File> files = new HashSet<File>();
        glyph.toKMZ(document, placemarks, new HashMap<String, Element>(), files, GC, CONVERTER);
        // Each one-point glyph writes exactly one placemark.
        assertEquals(1, placemarks.size());
        StringWriter text = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(
                new DOMSource(placemarks.get(0)), new StreamResult(text));
        for (File file : files) {
            // Only files written to the temporary directory are deleted; files from the data root
            // are left in place.
            if (file.getParentFile().equals(new File(System.getProperty("java.io.tmpdir")))) {
                file.delete();
            }
        }
        // Appending the file set lets an expected part match the name of an image file written for
        // the placemark.
        return text.toString() + files;
    }

    /**
     * The jobs every one-point glyph shares: it paints blue; a context-menu
     * move follows the mouse; it is recoloured red from its configured colour
     * action; it casts a green shadow to the lower right; a clone and a
     * serialised copy equal it and paint alike; its KML is at its location in
     * red.
     */
    static void exercise(Glyph glyph, int x, int y, String... kmlParts) throws Exception {
        // A freshly created glyph is not in the middle of an edit, and it paints in the toolbar's
        // opaque blue.
        assertEquals(Glyph.EditType.NONE, glyph.getEdit());
        assertTrue(countPixels(glyph, Color.blue, 255, 255) > 0);
        Rectangle before = glyph.getBoundingRect(GC, CONVERTER);

        // The move starts at the glyph's own point; the next move and the press at (x + 30, y +
        // 20) carry it there, and the release ends it.
        assertTrue(choose(glyph, EditingAction.MOVE, null, x, y));
        assertTrue(glyph.edit(event(MouseEvent.Type.MOVE, x + 30, y + 20), GC, CONVERTER));
        assertTrue(glyph.edit(event(MouseEvent.Type.PRESS, x + 30, y + 20), GC, CONVERTER));
        assertFalse(glyph.edit(event(MouseEvent.Type.RELEASE, x + 30, y + 20), GC, CONVERTER));
        // Moving shifts the bounding rectangle by the same (30, 20).
        before.translate(30, 20);
        assertEquals(before, glyph.getBoundingRect(GC, CONVERTER));

        // The colour action offered for the glyph still reads the blue it was made with.
        assertEquals("0 0 255", ((ChoiceAction) glyph.getValidEditingActions(attributes(),
                null, GC, CONVERTER, false).get("color")).getValue());
        // A colour choice applies at once, so no mouse events follow.
        assertFalse(choose(glyph, EditingAction.COLOR, "255 0 0", x + 30, y + 20));
        assertEquals(Color.red, glyph.getColor());
        // No blue pixel may remain, however faint.
        assertEquals(0, countPixels(glyph, Color.blue, 1, 255));
        int redPixels = countPixels(glyph, Color.red, 255, 255);
        assertTrue(redPixels > 0);

        // The shadow toggle applies at once, with the green shadow colour from the attributes.
        assertFalse(choose(glyph, EditingAction.DROP_SHADOW, "true", x + 30, y + 20));
        Rectangle shadowed = glyph.getBoundingRect(GC, CONVERTER);
        // The shadow reaches 3 pixels past the right and bottom edges, so the rectangle grows by 3
        // on those two sides.
        before.add(new Point(before.x + before.width + 3, before.y + before.height + 3));
        assertEquals(before, shadowed);
        // The shadow alpha is 80 percent of 255, rounded: (int) (204.0 + 0.5) = 204.
        int shadowAlpha = (int) (255 * 0.8 + 0.5);
        assertTrue(countPixels(glyph, new Color(0, 128, 0), shadowAlpha, shadowAlpha) > 0);
        // The shadow lies under the glyph without covering any of its red pixels.
        assertEquals(redPixels, countPixels(glyph, Color.red, 255, 255));

        Glyph copy = (Glyph) glyph.clone();
        assertNotSame(glyph, copy);
        assertEquals(glyph, copy);
        assertEquals(glyph.hashCode(), copy.hashCode());
        // Moving the clone 10 pixels right must leave the original's position and rectangle alone.
        copy.startEdit(EditingAction.MOVE_ONLY, null, event(MouseEvent.Type.RELEASE, 0, 0), GC, CONVERTER);
        copy.edit(event(MouseEvent.Type.RELEASE, 10, 0), GC, CONVERTER);
        assertFalse(glyph.equals(copy));
        assertEquals(shadowed, glyph.getBoundingRect(GC, CONVERTER));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Written inside an ArrayList, then taken back out as its only element.
            out.writeObject(new ArrayList<Glyph>(java.util.Collections.singletonList(glyph)));
        }
        Glyph read = ((ArrayList<?>) new ObjectInputStream(new ByteArrayInputStream(
                bytes.toByteArray())).readObject()).toArray(new Glyph[1])[0];
        assertEquals(glyph, read);
        // The frame index given at creation survives serialisation.
        assertEquals(2, read.getFrame());
        assertEquals(shadowed, read.getBoundingRect(GC, CONVERTER));
        assertEquals(redPixels, countPixels(read, Color.red, 255, 255));

        String kml = kml(read);
        for (String part : kmlParts) {
            assertTrue(kml.contains(part), kml + " lacks " + part);
        }
        assertTrue(PROBLEMS.isEmpty(), PROBLEMS.toString());
    }

    @Test
    void weatherSymbol() throws Exception {
        Glyph rain = create(MetSymbol.class, "rain", 300, 200);
        // Created at (300, 200) and moved to (330, 220), which maps to -97, 33; ff0000ff is opaque
        // red in KML's alpha, blue, green, red order.
        exercise(rain, 300, 200, "<coordinates>-97.0,33.0,0</coordinates>",
                "<color>ff0000ff</color>", "<href>rain.png</href>");
    }

    @Test
    void windBarb() throws Exception {
        // The drag to (300, 150) runs straight up from the press point.
        Glyph barb = create(WindBarb.class, null, 300, 200, 300, 150);
        // Straight up gives an orientation of 90 degrees, and the KML below expects heading 0.0
        // for it.
        assertEquals(90.0, ((WindBarb) barb).getOrientation(), 1e-9);
        exercise(barb, 300, 200, "<coordinates>-97.0,33.0,0</coordinates>",
                "<color>ff0000ff</color>", "<href>WindBarb025.png</href>",
                "<heading>0.0</heading>", "xunits=\"pixels\"");
    }

    @Test
    void rectangle() throws Exception {
        // Corners (300, 200) and (340, 260), moved by (30, 20), become (330, 220) and (370, 280).
        Glyph rect = create(Rect.class, null, 300, 200, 340, 260);
        // The ring runs -97, 33; -93, 33; -93, 27; -97, 27 and repeats its first corner to close.
        exercise(rect, 300, 200, "<LinearRing><coordinates>-97.0,33.0,0 -93.0,33.0,0 "
                + "-93.0,27.0,0 -97.0,27.0,0 -97.0,33.0,0</coordinates>",
                "<LineStyle><color>ff0000ff</color>");
    }

    @Test
    void textAnnotation() throws Exception {
        Glyph text = create(Annotation.class, null, 300, 200);
        // A new annotation stays in text editing, so the editor commands below type into it.
        assertEquals(Glyph.EditType.CHANGE_TEXT, text.getEdit());
        GlyphTextEditor.getGlyphTextEditor().performCommand("H");
        GlyphTextEditor.getGlyphTextEditor().performCommand("i");
        text.paint(GC, CONVERTER, gov.priretec.gsd.viz.common.DisplayProperties.DEFAULT,
                EditVisualCues.NONE, null);
        // A press far off, at (700, 450), ends text editing, and edit answers false.
        assertFalse(text.edit(event(MouseEvent.Type.PRESS, 700, 450), GC, CONVERTER));
        // The annotation's placemark is expected to refer to a PNG image.
        exercise(text, 300, 200, "<coordinates>-97.0,33.0,0</coordinates>", ".png");
    }

    @Test
    void textAnnotationBackspaceAfterAnEmptiedSelection() throws Exception {
        Annotation text = (Annotation) create(Annotation.class, null, 300, 200);
        // After H and i, SelectLeft then SelectRight leave an empty selection, so DeleteLeft
        // removes the single character i.
        for (String command : new String[] { "H", "i", "SelectLeft", "SelectRight", "DeleteLeft" }) {
            GlyphTextEditor.getGlyphTextEditor().performCommand(command);
        }
        assertEquals("H", text.getText());
        // Finishing the edit after the emptied selection must not fail.
        text.finishEdit(null, GC, CONVERTER);
    }

    @Test
    void textAnnotationTakesANewAlignment() throws Exception {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // Two lines of very different widths, so a right alignment visibly moves the short line.
        parameters.put("text", "A wide first line\nx");
        HashMap<String, ConfigAction> attributes = attributes();
        ChoiceAction right = new ChoiceAction("horizontalAlignment", "Alignment",
                new String[] { "Left", "Center", "Right" }, "Right");
        attributes.put("horizontalAlignment", right);
        // expected is right-aligned from the start; text gets the default attributes, which hold
        // no alignment.
        Annotation expected = new Annotation(parameters, attributes);
        Annotation text = new Annotation(parameters, attributes());
        for (Annotation annotation : new Annotation[] { expected, text }) {
            annotation.startEdit(EditingAction.FINISH_CREATION, null, event(MouseEvent.Type.RELEASE, 300, 200), GC, CONVERTER);
            annotation.finishEdit(null, GC, CONVERTER);
        }
        // Painting once before the change also runs the bounding checks of countPixels.
        countPixels(text, Color.blue, 255, 255);

        // Alignment applies at once, so startEdit answers false.
        assertFalse(text.startEdit(EditingAction.HORIZONTAL_ALIGNMENT, right, event(MouseEvent.Type.RELEASE, 300, 200), GC, CONVERTER));
        BufferedImage shown = text.paintAsImage(GC, CONVERTER, null, EditVisualCues.NONE, null, true).image;
        BufferedImage wanted = expected.paintAsImage(GC, CONVERTER, null, EditVisualCues.NONE, null, true).image;
        int w = wanted.getWidth(), h = wanted.getHeight();
        assertEquals(w, shown.getWidth());
        // Pixel-for-pixel equality shows that the new alignment paints just as one chosen at
        // creation does.
        assertArrayEquals(wanted.getRGB(0, 0, w, h, null, 0, w), shown.getRGB(0, 0, w, h, null, 0, w));
    }

    @Test
    void textAnnotationRotatesTowardsTheMouse() throws Exception {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("text", "Rotated text");
        Annotation text = new Annotation(parameters, attributes());
        text.startEdit(EditingAction.FINISH_CREATION, null, event(MouseEvent.Type.RELEASE, 300, 200), GC, CONVERTER);
        text.finishEdit(null, GC, CONVERTER);
        Rectangle level = text.getBoundingRect(GC, CONVERTER);
        // Level text is wider than it is tall.
        assertTrue(level.width > level.height);

        assertTrue(text.startEdit(EditingAction.ROTATE, null, event(MouseEvent.Type.RELEASE, 300, 200), GC, CONVERTER));
        // From (300, 200) to (250, 150) is up and to the left: 135 degrees counterclockwise from
        // east, with screen y taken upward.
        assertFalse(text.edit(event(MouseEvent.Type.RELEASE, 250, 150), GC, CONVERTER));
        assertEquals(135.0, text.getOrientation(), 1e-9);
        assertTrue(text.startEdit(EditingAction.ROTATE, null, event(MouseEvent.Type.RELEASE, 300, 200), GC, CONVERTER));
        // Straight up from the press point is 90 degrees.
        assertFalse(text.edit(event(MouseEvent.Type.RELEASE, 300, 100), GC, CONVERTER));
        assertEquals(90.0, text.getOrientation(), 1e-9);
        Rectangle upright = text.getBoundingRect(GC, CONVERTER);
        assertTrue(upright.height > upright.width);
        // Rotation keeps the bounding rectangle centred on the press point, (300, 200), within a
        // pixel.
        assertEquals(300.0, upright.getCenterX(), 1.0);
        assertEquals(200.0, upright.getCenterY(), 1.0);
    }
}
