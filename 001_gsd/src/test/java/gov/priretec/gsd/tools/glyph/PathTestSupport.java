/*
 * Supplies the helpers the multi-point glyph tests share: a map of 10 pixels a degree anchored at
 * 110W 50N, an application environment installed when the class loads, mouse events, glyph
 * creation by reflection, and drawing by a press then a drag. Painting goes to a fresh 300x300
 * transparent image that inked probes. readBack round-trips a glyph through Java serialisation,
 * and kml collects the toKMZ placemarks into a folder as text. The edit, hit-test and KML calls
 * all share the static GC and MAP.
 */
package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * What the drawing layer hands the multi-point glyphs: creation parameters and
 * toolbar attributes, mouse events, a map 10 pixels per degree with its upper
 * left corner at 110W 50N, an image to paint into, and KML and object streams.
 */
final class PathTestSupport {

    /**
     * A graphics context on a 1x1 image, passed to startEdit, edit, contains and toKMZ; painting
     * uses its own image.
     */
    static final Graphics GC = new BufferedImage(1, 1,
            BufferedImage.TYPE_INT_ARGB).createGraphics();

    /** A latitude/longitude point. */
    static final class LatLon implements Coordinate {
        private static final long serialVersionUID = 1L;
        final double x, y;

        LatLon(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getZ() {
            return 0.0;
        }

        @Override
        public Object clone() {
            return new LatLon(x, y);
        }

        @Override
        public boolean equals(Object o) {
            // Compares the doubles exactly; hashCode combines the same two fields.
            return (o instanceof LatLon) && ((LatLon) o).x == x
                    && ((LatLon) o).y == y;
        }

        @Override
        public int hashCode() {
            return Double.hashCode(x) * 31 + Double.hashCode(y);
        }
    }

    /** Plain lon/lat to pixel mapping. */
    static final CoordConverter MAP = new CoordConverter() {
        public Coordinate convert(Point p) {
            // Pixel (20, 20) becomes longitude -110 + 2 = -108 and latitude 50 - 2 = 48; y grows
            // downward while latitude grows upward.
            return new LatLon(-110.0 + p.x / 10.0, 50.0 - p.y / 10.0);
        }

        public Point convert(Coordinate c) {
            // The inverse rounds to the nearest pixel, so (-108, 48) maps back to (20, 20).
            return new Point((int) Math.round((c.getX() + 110.0) * 10.0),
                    (int) Math.round((50.0 - c.getY()) * 10.0));
        }

        // The adjust flag is ignored.
        public Point convert(Coordinate c, boolean adjust) {
            return convert(c);
        }
    };

    static {
        // Installed when the class loads, before any helper runs; the data and icon paths are the
        // working directory.
        ApplicationEnvironment.setApplicationEnvironment(new ApplicationEnvironment() {
            public String getDataRootPath() {
                return ".";
            }

            public String getIconsPath() {
                return ".";
            }

            public Color getSelectedBackgroundColor() {
                return Color.white;
            }

            public Color getSelectedForegroundColor() {
                return Color.black;
            }

            public TimerRefreshableGlyph.TriggerProvider getTimerTriggerProvider() {
                return new TimerRefreshableGlyph.TriggerProvider() {
                    public void startRefreshTimer(TimerRefreshableGlyph g, int delay) {
                    }

                    public void stopRefreshTimer(TimerRefreshableGlyph g) {
                    }
                };
            }

            public String getAreaOfResponsibilityIdentifierForColor(Color color) {
                return null;
            }

            public Color getAreaOfResponsibilityColorForIdentifier(String id) {
                return null;
            }

            public boolean doesFontFamilyExist(String family) {
                return true;
            }

            public boolean areGlyphsPaintedToImages() {
                return true;
            }

            public void logBug(String message, Exception ex) {
                // A logged bug fails the running test at once instead of passing unnoticed.
                throw new AssertionError(message, ex);
            }

            public void logDebug(String message) {
            }

            public void logProblem(String message) {
            }

            public void logVerbose(String message) {
            }

            public void logEvent(String message) {
            }
        });
    }

    private PathTestSupport() {
    }

    /**
     * Each event reports only the fixed type, button and position it was built with.
     */
    static MouseEvent event(final MouseEvent.Type type, final int button,
            final int x, final int y) {
        return new MouseEvent() {
            public Type getType() {
                return type;
            }

            public int getButton() {
                return button;
            }

            public int getX() {
                return x;
            }

            public int getY() {
                return y;
            }
        };
    }

    static MouseEvent release(int x, int y) {
        // Button 1 is the one these helpers press with; NodePathTest ends a creation with button
        // 3.
        return event(MouseEvent.Type.RELEASE, 1, x, y);
    }

    static MouseEvent move(int x, int y) {
        return event(MouseEvent.Type.MOVE, 1, x, y);
    }

    /** The toolbar's attributes, red, with the given choices overridden. */
    static HashMap<String, ConfigAction> attributes(String... choices) {
        // Defaults go in first, then each identifier/value pair in choices replaces its entry; an
        // odd count of choices throws at choices[j + 1].
        HashMap<String, ConfigAction> attributes = new HashMap<String, ConfigAction>();
        String[][] defaults = { { "color", "255 0 0" },
                { "lineStyle", "Solid" }, { "lineThickness", "1" },
                { "size", "M" }, { "smoothingType", "Moderate" },
                { "decorationsSide", "Right" },
                { "decorationsSpacing", "Moderate" },
                { "borderStyle", "Solid" }, { "fillOpacity", "Opaque" },
                { "fillStyle", "Solid" }, { "labelColor", "0 0 255" },
                { "labelFontName", "SansSerif" },
                { "labelFontPointSize", "12" } };
        for (String[] choice : defaults) {
            attributes.put(choice[0], choice(choice[0], choice[1]));
        }
        for (int j = 0; j < choices.length; j += 2) {
            attributes.put(choices[j], choice(choices[j], choices[j + 1]));
        }
        return attributes;
    }

    static ChoiceAction choice(String identifier, String value) {
        // The identifier doubles as the label, and the one offered value is also the current one.
        return new ChoiceAction(identifier, identifier, new String[] { value },
                value);
    }

    /** Build the glyph as GlyphAdditionAction does, by reflection. */
    static <T extends Glyph> T create(Class<T> glyphClass, Object... params)
            throws Exception {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // frameIndex 0 always goes in first; params come as name/value pairs and can override it.
        parameters.put("frameIndex", 0);
        for (int j = 0; j < params.length; j += 2) {
            parameters.put((String) params[j], params[j + 1]);
        }
        // The glyph class needs a public (HashMap, HashMap) constructor, or getConstructor throws.
        return glyphClass.getConstructor(HashMap.class, HashMap.class)
                .newInstance(parameters, attributes());
    }

    /** Create the glyph with a click at the first point, then draw through the others and release. */
    static <T extends Glyph> T draw(Class<T> glyphClass, boolean closed,
            int[]... points) throws Exception {
        T glyph = create(glyphClass, "closedShape", closed);
        // The first point is the press; when startEdit does not continue the edit, the glyph is
        // returned as created, with no drag.
        if (glyph.startEdit(Glyph.EditingAction.FINISH_CREATION, null,
                release(points[0][0], points[0][1]), GC, MAP)) {
            drag(glyph, points);
        }
        return glyph;
    }

    /** Send moves through the points after the first, then a release at the last; return what edit answered last. */
    static boolean drag(Glyph glyph, int[]... points) {
        // The first point is skipped because the caller has already pressed there; with a single
        // point only the release is sent.
        for (int j = 1; j < points.length; j++) {
            glyph.edit(move(points[j][0], points[j][1]), GC, MAP);
        }
        int[] last = points[points.length - 1];
        return glyph.edit(release(last[0], last[1]), GC, MAP);
    }

    static BufferedImage paint(Glyph glyph, Color selectColor) {
        // TYPE_INT_ARGB starts with every pixel 0, so any nonzero pixel was painted.
        BufferedImage image = new BufferedImage(300, 300,
                BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.createGraphics();
        glyph.paint(g, MAP, DisplayProperties.DEFAULT,
                Glyph.EditVisualCues.NONE, selectColor);
        g.dispose();
        return image;
    }

    /** Whether anything was painted within a pixel of (x, y). */
    static boolean inked(BufferedImage image, int x, int y) {
        for (int i = x - 1; i <= x + 1; i++) {
            for (int j = y - 1; j <= y + 1; j++) {
                // Alpha is the top byte; checking a 3x3 block lets a rounding difference of one
                // pixel pass. x and y must lie at least 1 pixel inside the image, or getRGB
                // throws.
                if ((image.getRGB(i, j) >>> 24) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    static <T> T readBack(T glyph) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(glyph);
        out.close();
        return (T) new ObjectInputStream(new ByteArrayInputStream(
                bytes.toByteArray())).readObject();
    }

    /** The placemarks the glyph writes for a KMZ file, as XML text. */
    static String kml(Glyph glyph) throws Exception {
        // toKMZ fills the placemark list, while the style map and the file set are fresh and then
        // dropped. The placemarks go under one Folder root, since a DOM document takes only one
        // root element.
        Document doc = DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().newDocument();
        ArrayList<Element> placemarks = new ArrayList<Element>();
        glyph.toKMZ(doc, placemarks, new HashMap<String, Element>(),
                new HashSet<java.io.File>(), GC, MAP);
        Element folder = doc.createElement("Folder");
        doc.appendChild(folder);
        for (Element placemark : placemarks) {
            folder.appendChild(placemark);
        }
        StringWriter text = new StringWriter();
        TransformerFactory.newInstance().newTransformer()
                .transform(new DOMSource(doc), new StreamResult(text));
        return text.toString();
    }
}
