package gov.priretec.gsd.tools.glyph;

import java.awt.Color;
import java.util.HashMap;

/**
 * Implementation of an occluded front: a purple line with triangles and
 * semicircles alternating on the same side.
 */
public class OccludedFront extends Front {

    /**
     * Constructor.
     * 
     * @param params
     *            Glyph parameters.
     * @param adjActions
     *            Possible parameter attributes.
     */
    public OccludedFront(HashMap<String, Object> params,
            HashMap<String, ConfigAction> adjActions) {
        super(params, adjActions, new Color(128, 0, 128));

        createAdornments();
    }

    @Override
    protected void createAdornments() {
        super.createAdornments();

        // Each kind of decoration takes every other place along the line:
        // twice the period, the semicircles shifted by one period.
        double period = intervalBetween + intervalWithin;
        addAdornment(new TriangleEdgeAdornment(this, this.color,
                this.rightSide, false, intervalBetween + period,
                intervalWithin, 0, true));
        addAdornment(new ArcEdgeAdornment(this, this.color, this.rightSide,
                false, intervalBetween + period, intervalWithin, period, true));
    }

}
