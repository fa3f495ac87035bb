package gov.priretec.gsd.tools.glyph;

import java.awt.Color;
import java.util.HashMap;

/**
 * Implementation of a stationary front: red semicircles and blue triangles
 * alternating on opposite sides of the line, filled at the surface and open
 * aloft.
 */
public class StationaryFront extends Front {

    /**
     * Whether the front is aloft (open decorations) rather than at the
     * surface (filled decorations).
     */
    protected boolean aloft;

    /**
     * Constructor.
     * 
     * @param params
     *            Glyph parameters; "aloft" (a Boolean) makes it an
     *            upper-level front.
     * @param adjActions
     *            Possible parameter attributes.
     */
    public StationaryFront(HashMap<String, Object> params,
            HashMap<String, ConfigAction> adjActions) {
        super(params, adjActions, Color.blue);

        this.aloft = getAloft(params);

        createAdornments();
    }

    /**
     * Is this object equal to the calling object?
     * 
     * @param object
     *            Object in question.
     * @return True if the two objects are equal, false otherwise.
     */
    @Override
    public boolean equals(Object object) {
        return (super.equals(object) && (object instanceof StationaryFront) && (aloft == ((StationaryFront) object).aloft));
    }

    /**
     * @return An integer hash code for the calling object.
     */
    @Override
    public int hashCode() {
        return (int) (((long) super.hashCode() + (aloft ? 1L : 0L)) % Integer.MAX_VALUE);
    }

    @Override
    protected void createAdornments() {
        super.createAdornments();

        // Each kind of decoration takes every other place along the line:
        // twice the period, the semicircles shifted by one period.
        double period = intervalBetween + intervalWithin;
        addAdornment(new TriangleEdgeAdornment(this, Color.blue,
                this.rightSide, false, intervalBetween + period,
                intervalWithin, 0, !this.aloft));
        addAdornment(new ArcEdgeAdornment(this, Color.red, !this.rightSide,
                false, intervalBetween + period, intervalWithin, period,
                !this.aloft));
    }

}
