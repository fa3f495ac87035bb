/*
 * Stand-in for CAVE's PixelExtent: an IExtent that remembers the rectangle it
 * was created with, so that reset() restores it.
 */
package com.raytheon.uf.viz.core;

import org.opengis.coverage.grid.GridEnvelope;

/**
 * Rectangle in grid coordinates that can be scaled and shifted.
 */
public class PixelExtent implements IExtent {

    private final double[] original;

    private double minX, maxX, minY, maxY;

    /**
     * Constructor.
     */
    public PixelExtent(double minX, double maxX, double minY, double maxY) {
        this.original = new double[] { minX, maxX, minY, maxY };
        reset();
    }

    /**
     * Constructor for the whole of a grid range.
     * 
     * @param range
     *            Grid range.
     */
    public PixelExtent(GridEnvelope range) {
        this(range.getLow(0), range.getHigh(0), range.getLow(1), range
                .getHigh(1));
    }

    public double getMinX() {
        return minX;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }

    public double getWidth() {
        return maxX - minX;
    }

    public double getHeight() {
        return maxY - minY;
    }

    public double[] getCenter() {
        return new double[] { (minX + maxX) / 2, (minY + maxY) / 2, 0 };
    }

    public boolean contains(double[] pixel) {
        return pixel[0] >= minX && pixel[0] <= maxX && pixel[1] >= minY
                && pixel[1] <= maxY;
    }

    public void reset() {
        minX = original[0];
        maxX = original[1];
        minY = original[2];
        maxY = original[3];
    }

    /**
     * Scale the extent about its centre.
     * 
     * @param factor
     *            Factor applied to the width and height.
     */
    public void scale(double factor) {
        double[] c = getCenter();
        double halfWidth = getWidth() * factor / 2;
        double halfHeight = getHeight() * factor / 2;
        minX = c[0] - halfWidth;
        maxX = c[0] + halfWidth;
        minY = c[1] - halfHeight;
        maxY = c[1] + halfHeight;
    }

    /**
     * Move the extent by the given offsets.
     */
    public void shift(double dx, double dy) {
        minX += dx;
        maxX += dx;
        minY += dy;
        maxY += dy;
    }
}
