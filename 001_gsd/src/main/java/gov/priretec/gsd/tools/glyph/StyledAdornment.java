package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;
import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;

/**
 * The abstract base class of the adornments drawn as a shape styled like the
 * glyph's line (thickness and line style): the raw geometry is built along
 * the path, then stroked for drawing and widened for hit-testing.
 */
public abstract class StyledAdornment extends RenderedAdornment {

    // Protected Variables

    /**
     * Shape to be drawn, styled.
     */
    protected transient Shape shape = null;

    /**
     * Unstyled geometry of the adornment.
     */
    protected transient Shape rawShape = null;

    /**
     * Boundary shape used for selection purposes.
     */
    protected transient Shape boundingShape = null;

    // Public Constructors

    /**
     * Constructor.
     * 
     * @param glyph
     *            Glyph to which this adornment is to be attached.
     */
    public StyledAdornment(MultiPointGlyph glyph) {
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
    public StyledAdornment(MultiPointGlyph glyph, Color color) {
        super(glyph, color);
    }

    // Public Methods

    @Override
    public void paint(Graphics gc, CoordConverter transformer,
            DisplayProperties properties, Glyph.EditVisualCues editCues,
            Color selectColor) {
        // TODO(glyph): behaviour
    }

    @Override
    public Shape getBoundingShape(Graphics gc, CoordConverter transformer) {
        // TODO(glyph): behaviour
        return boundingShape;
    }

    @Override
    public void translateBy(int xDelta, int yDelta) {
        super.translateBy(xDelta, yDelta);
        // TODO(glyph): behaviour
    }

    // Protected Methods

    /**
     * Get a copy of the calling object, with no shapes built.
     * 
     * @return The copy.
     */
    @Override
    protected Object clone() {
        StyledAdornment adornment = (StyledAdornment) super.clone();
        if (adornment != null) {
            adornment.shape = null;
            adornment.rawShape = null;
            adornment.boundingShape = null;
        }
        return adornment;
    }

    @Override
    protected void addToDGM(DGMArray dgm, CoordConverter transformer,
            boolean cartesian) {
        // TODO(glyph): behaviour
        super.addToDGM(dgm, transformer, cartesian);
    }

    /**
     * Build the raw shape, the styled shape and the bounding shape along
     * the glyph's path.
     * 
     * @param gc
     *            Graphics context.
     * @param transformer
     *            Coordinate converter.
     */
    protected abstract void createShape(Graphics gc, CoordConverter transformer);

    /**
     * Build the bounding shape from the raw shape.
     */
    protected void createBoundingShape() {
        // TODO(glyph): behaviour
    }

    /**
     * Build the styled shape from the raw shape with the glyph's thickness
     * and line style.
     * 
     * @param extraWidth
     *            Width added to the glyph's thickness.
     * @param dashPhase
     *            Phase of the dash pattern.
     */
    protected void styleShape(int extraWidth, int dashPhase) {
        // TODO(glyph): behaviour
    }
}
