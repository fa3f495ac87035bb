/*
 * Stand-in for GeoAPI's GridEnvelope (not in the served geoapi jar): the
 * integer index range of a grid.
 */
package org.opengis.coverage.grid;

/**
 * Index range of a grid, per dimension.
 */
public interface GridEnvelope {

    /**
     * @return Lowest index along the dimension.
     */
    int getLow(int dimension);

    /**
     * @return Highest index along the dimension.
     */
    int getHigh(int dimension);
}
