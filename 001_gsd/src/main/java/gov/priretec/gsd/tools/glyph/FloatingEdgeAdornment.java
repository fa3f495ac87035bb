package gov.priretec.gsd.tools.glyph;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Adornments along an edge, spaced at a nominal interval. The actual
 * interval is stretched so that a whole number of adornments covers
 * the length of the glyph.
 *
 */
public abstract class FloatingEdgeAdornment extends EdgeAdornment {

    /** 
     * Creates an adornment on the right side with the default interval.
     */
    public FloatingEdgeAdornment(MultiPointGlyph glyph) {
        super(glyph);
    }

    /**
     * Creates an adornment with the given side and interval.
     * @param glyph
     * @param color
     * @param rightSide
     * @param intervalWithin
     */
    public FloatingEdgeAdornment(
            MultiPointGlyph glyph, 
            Color color, 
            boolean rightSide, 
            double intervalWithin) {
        super(glyph, color, rightSide, intervalWithin);
    }

    public boolean equals(Object obj) {
        if (super.equals(obj)) {
        	if (obj instanceof FloatingEdgeAdornment) {
          	   // Also requires the other object to be a FloatingEdgeAdornment.
          	   return true;
        	} else {
        		return false;
        	}
        } else {
            return false;
        }
    }

	protected void createShape(Graphics gc, CoordConverter transformer) {
		double glyphLength = glyph.getLength(gc,transformer);
		// A whole number of adornments fits the length; the leftover is spread over them. Length
		// 95 with interval 10 gives count 9, remainder 5, and actualWithin 10 + 5/9 ≈ 10.56.
		double count = Math.floor(glyphLength / intervalWithin);
		double remainder = glyphLength - count * intervalWithin;
		// When the glyph is shorter than the interval, count is 0, so this is infinite, or NaN for
		// zero length.
		double actualWithin = intervalWithin + remainder / count;
		createBasicShape(gc, transformer, glyphLength, (int)count, actualWithin);
    	// The bounding shape is derived from the basic shape, so it must come after it.
    	createBoundingShape();
        styleShape(0, 0);
	}

	protected abstract void createBasicShape(Graphics gc,
			CoordConverter transformer, 
			double glyphLength, 
			int count, 
			double actualWithin);

}
