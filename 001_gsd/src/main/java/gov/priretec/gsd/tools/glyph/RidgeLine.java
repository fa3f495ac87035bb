package gov.priretec.gsd.tools.glyph;

import java.util.HashMap;

/**
 * Implementation of a line symbol that has a zig-zag adornment attached. It can
 * be edited in the same manner as a standard PathSymbol.
 */
public class RidgeLine extends EdgeAdornedPath {
    
    // public methods
    /**
     * Constructor.
     * 
     * @param parameters
     *            Symbol information.
     * @param attributes
     *            Action configuration information for this symbol.
     */
    public RidgeLine(HashMap<String, Object> parameters,
            HashMap<String, ConfigAction> attributes) {
        super(parameters, attributes);
        // Adornments are created after the superclass constructor returns, so the zig-zag is built
        // from the color, side and interval this glyph holds by then.
        this.createAdornments();
    }

    /**
     * Is this object equal to the calling object?
     * 
     * @param obj
     *            Object in question.
     * @return True if the two objects are equal, false otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        // RidgeLine adds no fields, so equality is the superclass test plus a type check.
        if ((super.equals(obj)) && (obj instanceof RidgeLine)) {
            return true;
        }
        return false;
    }

    // protected methods
    /**
     * @return A double representing the interval at which decorations should be
     *         placed on this adornment. The units for the value will be the
     *         default display units.
     */
    @Override
    protected double getIntervalWithin() {
        // This is 24 display units scaled by the symbol size; for example, a multiplier of 2 gives
        // 48.
        return 24 * this.size.getMultiplier();
    }

    /**
     * @return A double representing the space between each decoration that is
     *         attached to this adornment. The units for the value will be the
     *         default display units.
     */
    @Override
    protected double getIntervalBetween() {
        // There is no space between decorations, so the zig-zag sections follow one another
        // directly.
        return 0.0;
    }

    /**
     * @return Integer representing the mode of anchoring the adornment when
     *         painting.
     */
    @Override
    protected int getPaintingMode() {
        return 0;
    }
    
    /**
     * Create the adornments that will be attached to the calling object.
     */
    @Override
    protected void createAdornments() {
        super.createAdornments();
        // The superclass adornments are added first, then the zig-zag.
        this.addAdornment(new ZigZagEdgeAdornment(this,
                                                        this.color,
                                                        this.rightSide,
                                                        this.intervalWithin));
    }
}
