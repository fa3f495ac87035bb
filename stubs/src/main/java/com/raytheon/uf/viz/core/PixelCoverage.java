/*
 * Stand-in for CAVE's PixelCoverage: the four grid-space corners a raster is
 * drawn onto.
 */
package com.raytheon.uf.viz.core;

import com.vividsolutions.jts.geom.Coordinate;

/**
 * Corners of a raster in grid coordinates.
 */
public class PixelCoverage {

    private final Coordinate ul, ur, lr, ll;

    /**
     * Constructor.
     * 
     * @param ul
     *            Upper left corner.
     * @param ur
     *            Upper right corner.
     * @param lr
     *            Lower right corner.
     * @param ll
     *            Lower left corner.
     */
    public PixelCoverage(Coordinate ul, Coordinate ur, Coordinate lr,
            Coordinate ll) {
        this.ul = ul;
        this.ur = ur;
        this.lr = lr;
        this.ll = ll;
    }

    public Coordinate getUl() {
        return ul;
    }

    public Coordinate getUr() {
        return ur;
    }

    public Coordinate getLr() {
        return lr;
    }

    public Coordinate getLl() {
        return ll;
    }
}
