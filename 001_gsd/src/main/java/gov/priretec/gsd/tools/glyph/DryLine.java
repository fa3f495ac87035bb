package gov.priretec.gsd.tools.glyph;

import java.awt.Color;
import java.util.HashMap;

/**
 * Implementation of a dry line: a brown line with open semicircles on the
 * moist side.
 */
public class DryLine extends Front {

    /**
     * Constructor.
     * 
     * @param params
     *            Glyph parameters.
     * @param adjActions
     *            Possible parameter attributes.
     */
    public DryLine(HashMap<String, Object> params,
            HashMap<String, ConfigAction> adjActions) {
        super(params, adjActions, new Color(204, 102, 0));

        createAdornments();
    }

    @Override
    protected void createAdornments() {
        super.createAdornments();
        addAdornment(new ArcEdgeAdornment(this, this.color, this.rightSide,
                false, intervalBetween, intervalWithin, 0, false));
    }

}
