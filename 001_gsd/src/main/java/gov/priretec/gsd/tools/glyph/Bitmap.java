package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;
import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of a symbol that is an image placed at a point, centered on
 * it. The image is saved with the glyph as its own pixels, since a
 * <code>java.awt.Image</code> cannot be serialized.
 */
public class Bitmap extends Symbol {

    // Protected Static Constants

    /**
     * Set of editing actions that are allowable for instances of this class.
     */
    protected static final EnumSet<EditingAction> ALLOWABLE_EDITS;

    // Static Initializer

    static {
        ALLOWABLE_EDITS = EnumSet.copyOf(Symbol.ALLOWABLE_EDITS);
        ALLOWABLE_EDITS.remove(EditingAction.ORIENTED_ALONG_LATITUDE);
        ALLOWABLE_EDITS.add(EditingAction.RESIZE);
    }

    // Protected Variables

    /**
     * Image placed at the location; saved and restored as pixels by the
     * serialization methods.
     */
    // TODO(glyph): behaviour (save and restore the image's pixels)
    protected transient Image image = null;

    // Public Constructors

    /**
     * Create a bitmap.
     * 
     * @param parameters
     *            Symbol parameters; "image" (a java.awt.Image) is the image.
     * @param attributes
     *            Possible parameter attributes, with the keys being the
     *            parameter names and each value holding the appropriate
     *            attributes.
     */
    public Bitmap(HashMap<String, Object> parameters,
            HashMap<String, ConfigAction> attributes) {
        super(parameters, attributes);
        Object picture = (parameters == null ? null : parameters.get(IMAGE));
        if (picture instanceof Image) {
            this.image = (Image) picture;
        }
    }

    // Public Methods

    @Override
    public void paint(Graphics g, CoordConverter converter,
            DisplayProperties props, EditVisualCues editVisualCues,
            Color hideColor) {
        // TODO(glyph): behaviour
    }

    @Override
    public void toDGM(DGMArray dgm, Graphics g, CoordConverter converter,
            boolean cartesian) {
        // TODO(glyph): behaviour
    }

    @Override
    public void toKMZ(Document doc, ArrayList<Element> parents,
            HashMap<String, Element> deposit, HashSet<File> referenced,
            Graphics g, CoordConverter converter) {
        // TODO(glyph): behaviour
    }

    @Override
    public boolean contains(Point point, Graphics g, CoordConverter converter) {
        // TODO(glyph): behaviour
        return false;
    }

    @Override
    public boolean intersects(Rectangle rectangle, Graphics g,
            CoordConverter converter) {
        // TODO(glyph): behaviour
        return false;
    }

    // Protected Methods

    @Override
    protected Rectangle getBasicBoundingRect(Graphics g,
            CoordConverter converter) {
        // TODO(glyph): behaviour
        return new Rectangle();
    }

    @Override
    protected Set<EditingAction> getValidEditingActions() {
        return ALLOWABLE_EDITS;
    }
}
