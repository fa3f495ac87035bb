/*
 * Base for adornments drawn along one side of a multi-point glyph at a set spacing, holding the
 * side flag and spacing interval that subclasses draw with. Equality, hashing and cloning all add
 * these two fields to the parent's. Both DGM output methods write the parent's data first and then
 * call a subclass hook to append the decorations.
 */
package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;

import java.awt.Color;

/**
 * Adornments along an edge.
 *
 */
public abstract class EdgeAdornment extends StyledAdornment {

    protected boolean rightSide;

    protected double intervalWithin;

    /** 
     * Creates an adornment on the right side with the default interval.
     */
    public EdgeAdornment(MultiPointGlyph glyph) {
        super(glyph);
        rightSide = true;
        // Defaults are the right side and an interval of 10.
        intervalWithin = 10;
    }

    /**
     * Creates an adornment with the given side and interval.
     * @param glyph
     * @param color
     * @param rightSide
     * @param intervalWithin
     */
    public EdgeAdornment(
            MultiPointGlyph glyph, 
            Color color, 
            boolean rightSide, 
            double intervalWithin) {
        super(glyph, color);
        this.rightSide = rightSide;
        this.intervalWithin = intervalWithin;
    }

    public boolean equals(Object obj) {
        // Equal only when the parent's equality holds, the other object is an EdgeAdornment, the
        // side matches and the interval is exactly equal.
        if (super.equals(obj)) {
        	if (obj instanceof EdgeAdornment) {
          	   EdgeAdornment castObject = (EdgeAdornment) obj;
	        	if (rightSide		== castObject.rightSide && 
	        		intervalWithin	== castObject.intervalWithin) {
	        		return true;
	        	} else {
	        		return false;
	        	}
        	} else {
        		return false;
        	}
        } else {
            return false;
        }
    }

	public int hashCode() {
		// Summing as long keeps three int hashes from overflowing. The remainder by
		// Integer.MAX_VALUE then brings the total strictly between -MAX_VALUE and MAX_VALUE, so
		// the cast back to int loses nothing.
		return (int)(
			(
					(long) super.hashCode() + 
					(new Boolean (rightSide)).hashCode() + 
					(new Double (intervalWithin)).hashCode()
			)
			% Integer.MAX_VALUE
		);
	}

	public boolean isOnRightSide() {
		return rightSide;
	}

	public double getIntervalWithin() {
		return intervalWithin;
	}

    /**
     * Copies the side and interval into the clone; clone failures are
     *   logged and result in null.
     */
    protected Object clone()  {
    	EdgeAdornment adornment = null;
        try  {
        	// Copies the side and interval onto the parent's clone. If cloning throws, the error
        	// is logged and null is returned.
        	adornment = (EdgeAdornment)super.clone();
        	adornment.rightSide = rightSide;
        	adornment.intervalWithin = intervalWithin;
        }  catch (Exception e)  {
             ApplicationEnvironment.getApplicationEnvironment().logBug(
            		 "Clone error.", e);
        }
        return adornment;
    }

    protected void addToDGM(
    		DGMArray dgm,
    		CoordConverter transformer,
    		boolean cartesian) {
    	// The parent's data goes into the array before the decorations, so the decorations always
    	// follow it.
    	super.addToDGM(dgm, transformer, cartesian);
    	addDecorationsToDGM(dgm, transformer, cartesian);
    }

    protected abstract void addDecorationsToDGM(
    		DGMArray dgm,
    		CoordConverter transformer,
    		boolean cartesian);

    protected void addToExtendedDGM(DGMArray dgm, 
    		CoordConverter transformer, 
    		boolean cartesian) {
    	// Same order as addToDGM: the parent's extended data first, then the subclass decorations.
    	super.addToExtendedDGM(dgm, transformer, cartesian);
    	addDecorationsToExtendedDGM(dgm, transformer, cartesian);
    }

    protected abstract void addDecorationsToExtendedDGM(DGMArray dgm,
            CoordConverter transformer, 
            boolean cartesian);

}
