package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;

/**
 * An adornment that draws itself. Subclasses supply both the painting and a bounding shape, each
 * given the same converter between lat-lon and display coordinates.
 */
public abstract class RenderedAdornment extends Adornment {
    // public methods
    /**
     * Constructor.
     * 
     * @param glyph
     *            Glyph to which this adornment is to be attached.
     */
    public RenderedAdornment(MultiPointGlyph glyph) {
        super(glyph);
    }

    /**
     * Constructor.
     * 
     * @param glyph
     *            Glyph to which this adornment is to be attached.
     * @param color
     *            Adornment color.
     */
    public RenderedAdornment(MultiPointGlyph glyph, Color color) {
        super(glyph, color);
    }

    /**
     * Paint the calling object.
     * 
     * @param gc
     *            Graphics context on which this object should be painted.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     * @param properties
     *            Properties describing the current conditions of the
     *            graphic/labeling system.
     * @param editCues
     *            Visual cues to indicate something about the edit state of the
     *            glyph.
     * @param selectColor
     *            Color that the glyph should be painted in if that's what the
     *            program wants, or null.
     */
    public abstract void paint(Graphics gc, CoordConverter transformer,
            DisplayProperties properties, Glyph.EditVisualCues editCues,
            Color selectColor);

    /**
     * @param gc
     *            Graphics context on which this object should be painted.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     * @return Shape representing the bounding area for this glyph.
     */
    public abstract Shape getBoundingShape(Graphics gc,
            CoordConverter transformer);
}
