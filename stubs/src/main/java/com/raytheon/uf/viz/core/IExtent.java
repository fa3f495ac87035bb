/*
 * Stand-in for CAVE's IExtent: a rectangle in the descriptor's pixel (grid)
 * space.
 */
package com.raytheon.uf.viz.core;

/**
 * Rectangle in grid coordinates.
 */
public interface IExtent {

    double getMinX();

    double getMaxX();

    double getMinY();

    double getMaxY();

    /**
     * @return Centre as { x, y, 0 }.
     */
    double[] getCenter();

    /**
     * @param pixel
     *            Grid point { x, y, ... }.
     * @return Whether the point lies inside or on the edge of the extent.
     */
    boolean contains(double[] pixel);

    /**
     * Restore the extent to the rectangle it was created with.
     */
    void reset();
}
