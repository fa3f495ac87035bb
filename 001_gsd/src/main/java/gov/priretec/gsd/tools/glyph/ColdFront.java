package gov.priretec.gsd.tools.glyph;

import java.awt.Color;
import java.util.HashMap;

/**
 * Implementation of a cold front: a blue line with triangles on the side
 * toward which it moves, filled at the surface and open aloft.
 */
public class ColdFront extends Front {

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
    public ColdFront(HashMap<String, Object> params,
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
        return (super.equals(object) && (object instanceof ColdFront) && (aloft == ((ColdFront) object).aloft));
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
        addAdornment(new TriangleEdgeAdornment(this, Color.blue,
                this.rightSide, false, intervalBetween, intervalWithin, 0,
                !this.aloft));
    }

}
