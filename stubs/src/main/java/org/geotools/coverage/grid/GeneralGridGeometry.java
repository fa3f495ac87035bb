/*
 * Stand-in for GeoTools' GeneralGridGeometry (GeoTools is not served): the
 * grid of a map descriptor, as far as its range goes.
 */
package org.geotools.coverage.grid;

import org.opengis.coverage.grid.GridEnvelope;

/**
 * Grid of a descriptor: width by height cells, indices from 0.
 */
public class GeneralGridGeometry {

    private final int[] high;

    /**
     * Constructor.
     * 
     * @param width
     *            Number of cells across.
     * @param height
     *            Number of cells down.
     */
    public GeneralGridGeometry(int width, int height) {
        this.high = new int[] { width, height };
    }

    /**
     * @return The grid's index range, 0 to width and 0 to height.
     */
    public GridEnvelope getGridRange() {
        return new GridEnvelope() {

            public int getLow(int dimension) {
                return 0;
            }

            public int getHigh(int dimension) {
                return high[dimension];
            }
        };
    }
}
