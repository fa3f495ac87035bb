/*
 * Builds a red front from the parameter map and adds a red arc edge adornment on the rightSide
 * side, passing the aloft flag from the parameters, inverted, as the adornment's last argument.
 */
package gov.priretec.gsd.tools.glyph;

import java.awt.Color;
import java.util.HashMap;

public class WarmFront extends Front {

    protected boolean aloft;

    public WarmFront(HashMap<String, Object> params,
            HashMap<String, ConfigAction> adjActions) {
        super(params, adjActions, Color.red);

        // Must be set before createAdornments runs, since that method reads aloft.
        this.aloft = getAloft(params);

        createAdornments();

    }


    @Override
    public boolean equals(Object object) {
        // Two fronts that differ only in aloft are not equal.
        if (super.equals(object) == false || object instanceof WarmFront == false
                || aloft != ((WarmFront) object).aloft) {
            return false;
        }
        return true;
    }


    @Override
    protected void createAdornments() {
        super.createAdornments();
        addAdornment(new ArcEdgeAdornment(this, Color.red, this.rightSide,
                false, intervalBetween, intervalWithin, 0, !this.aloft));
    }

}
