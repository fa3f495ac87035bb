/*
 * Resamples 2-D grids from a source Projection onto a destination Projection, either by building a
 * Regrid.Mapping of source indices with offsets or weights for later reuse, or by filling a new
 * typed grid directly. Each reprojecting path walks the destination pixels, turns (i, j) into a
 * position with destProj.mapXY, and maps that back into source pixel space with srcProj.mapLatLon
 * or mapLatLonToPixel. It then rejects pixels whose source stencil would leave the source grid.
 * When the destination is a sub-domain of the source and reprojection is not forced, the work
 * shortcuts to an integer-offset subset. Grids are indexed [x][y] and sized from getIntendedWidth
 * and getIntendedHeight, the static fillValue supplies default no-data markers, and only the
 * nearest-neighbour mapping runs in parallel on the shared ForkJoinPool.
 */
package gov.priretec.gsd.fiqas.cartography;

import gov.priretec.gsd.fiqas.math.coord.cartesian.Polygon;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Shape;
import gov.priretec.gsd.fiqas.math.interpolate.Bicubic;
import gov.priretec.gsd.fiqas.math.interpolate.Bilinear;
import gov.priretec.gsd.fiqas.util.grid.tool.Regrid;

import java.awt.Point;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveAction;

/**
 * Static helpers only, grouped into overload families per element type and method; in each family
 * the shorter forms supply default fill values and forceReprojection false, then delegate to the
 * full form that does the work.
 */
public class Reprojection {

    /**
     * Prints two fixed lines and performs no reprojection.
     */
    public static void main (String [] args) {
        System.out.println ("start");
        System.out.println ("done");
    }
    
    /**
     * Default no-data marker for the short overloads, narrowed per type: as an int it stays -9999,
     * as a short it stays -9999, as a float it is -9999.0f, but as a byte only the low eight bits
     * survive, giving 241, which is -15 as a signed byte. It is public, static and not final, so
     * assigning it changes the defaults for every later call on any thread.
     */
    public static double fillValue = -9999;
    
    /**
     * Same as the three-argument form with forceReprojection false, so a destination that is a
     * sub-domain of the source yields an offset mapping instead of a lookup table.
     */
    public static Regrid.Mapping nearestNeighborMapping (Projection srcProj,
                                                         Projection destProj) {
    
        return nearestNeighborMapping(srcProj, destProj, false);
    }
    
    /**
     * Returns a NearestNeighbor mapping whose lookupTable[i][j] holds the source pixel {x, y} for
     * destination pixel (i, j), or null where that pixel lands outside the source. With
     * forceReprojection false and a sub-domain destination, the result comes from subGridMapping
     * instead and is null when the offsets are not whole numbers.
     */
    public static Regrid.Mapping nearestNeighborMapping (Projection srcProj,
                                                         Projection destProj,
                                                         boolean forceReprojection) {
        
        //  First and foremost, if this is a sub grid...well, simply subset.
        if (! forceReprojection && destProj.isSubDomain (srcProj)) return subGridMapping (srcProj, destProj);

        // These intended sizes set both the bounds used to reject pixels and the size of the
        // lookup table, so they must match the grids the mapping is later applied to.
        int srcWidth = srcProj.getIntendedWidth ();
        int srcHeight = srcProj.getIntendedHeight ();
        int destWidth = destProj.getIntendedWidth ();
        int destHeight = destProj.getIntendedHeight ();
        
        // Inner arrays start as null and are filled only for destination pixels that land inside
        // the source; the outer arrays are allocated here, before any task runs, so all tasks
        // write into the same table, each into its own range of x columns.
        int[][][] lookupTable = new int[destWidth][destHeight][];
        
        // invoke blocks until the whole task tree has finished, so the table is complete before
        // the Mapping is built; an exception thrown in any subtask, for example by a projection
        // call, is rethrown here.
        reprojectionPool.invoke(new NearestNeighborMapping
                (srcProj, srcWidth, srcHeight, destProj, 0, destWidth, 0, destHeight, lookupTable));
                      
        return new Regrid.Mapping (Regrid.MappingType.NearestNeighbor, lookupTable);
    }
    
    /**
     * Fills the half-open block [xMin, xMax) × [yMin, yMax) of the shared lookup table; it reads
     * only the projections and writes only lookupTable[i] for i in its own x range, which is what
     * lets parallel tasks run it on disjoint ranges without conflicting writes.
     */
    private static void nearestNeighborMappingCore (Projection srcProj,
            int srcWidth,
            int srcHeight,
            Projection destProj,
            int xMin,
            int xMax,
            int yMin,
            int yMax,
            int[][][] lookupTable) {
        for (int i = xMin; i < xMax; i++) {
            for (int j = yMin; j < yMax; j++) {
                // Destination pixel to geographic position, then that position to a whole source
                // pixel; no fractional offset is kept for nearest neighbour.
                double [] latlon = destProj.mapXY (i, j);
                int [] xy = srcProj.mapLatLonToPixel (latlon);
                int x = xy [0];
                int y = xy [1];

                // Out-of-range pixels are skipped without writing, so their entries stay null and
                // mark destination pixels with no source.
                if (x < 0 || x >= srcWidth) continue;
                if (y < 0 || y >= srcHeight) continue;
                // The array returned by mapLatLonToPixel is stored as is rather than copied into a
                // new {x, y} pair.
                lookupTable[i][j] = xy;
            }
        }
    }

    /**
     * Delegates with forceReprojection false, so a sub-domain destination yields an offset
     * mapping.
     */
    public static Regrid.Mapping bilinearMapping (Projection srcProj,
                                                  Projection destProj) {
        
        return bilinearMapping (srcProj, destProj, false);
    }
    
    /**
     * Builds a Bilinear mapping sequentially on the calling thread: lookupTable[i][j] is the
     * top-left source pixel {x, y} of the 2×2 cell containing the mapped point and
     * offsetTable[i][j] is the fractional position {dx, dy} inside that cell; entries stay null
     * where the cell would leave the source.
     */
    public static Regrid.Mapping bilinearMapping (Projection srcProj,
                                                  Projection destProj,
                                                  boolean forceReprojection) {
        //  First and foremost, if this is a sub grid...well, simply subset.
        if (! forceReprojection && destProj.isSubDomain (srcProj)) return subGridMapping (srcProj, destProj);

        int srcWidth = srcProj.getIntendedWidth ();
        int srcHeight = srcProj.getIntendedHeight ();
        int destWidth = destProj.getIntendedWidth ();
        int destHeight = destProj.getIntendedHeight ();
        
        int[][][] lookupTable = new int[destWidth][destHeight][];
        double[][][] offsetTable = new double[destWidth][destHeight][];
        
        // Upper bounds are one less than the source size so that x + 1 and y + 1 stay inside; with
        // srcWidth 100, xy[0] = 98.7 gives x = 98 (kept, right neighbour 99) while 99.2 gives x =
        // 99 (rejected).
        int swmo = srcWidth - 1, shmo = srcHeight - 1;
        
        for (int i = destWidth - 1; i >= 0; i--) {
            for (int j = destHeight - 1; j >= 0; j--) {
                double [] latlon = destProj.mapXY (i, j);
                double [] xy = srcProj.mapLatLon (latlon);
                // The cast truncates toward zero, which for non-negative coordinates equals the
                // floor, so the offsets computed below lie in [0, 1).
                int x = (int)xy [0];
                int y = (int)xy [1];

                // Test the points as the map to the source grid.
                if (x < 0 || x >= swmo) continue;
                // Both tests must pass before anything is written; a rejected pixel leaves both
                // its lookup and offset entries null.
                if (y < 0 || y >= shmo) continue;

                lookupTable[i][j] = new int[] {x, y};
                // Offsets are measured from the stored corner: a mapped point (12.25, 7.5) gives
                // lookup {12, 7} and offset {0.25, 0.5}.
                offsetTable[i][j] = new double[] {xy[0] - x, xy[1] - y};
            }
        }
        
        // Lookup and offset tables share the same shape and the same null pattern.
        return new Regrid.Mapping (Regrid.MappingType.Bilinear, lookupTable, offsetTable);
    }
    
    /**
     * Delegates with forceReprojection false, so a sub-domain destination yields an offset
     * mapping.
     */
    public static Regrid.Mapping bicubicMapping (Projection srcProj,
                                                 Projection destProj) {
        return bicubicMapping (srcProj, destProj, false);
    }
    
    /**
     * Builds a Bicubic mapping sequentially: lookupTable[i][j] is the top-left corner {x, y} of
     * the 4×4 source stencil around the mapped point and offsetTable[i][j] its fractional part;
     * entries stay null where the stencil would leave the source.
     */
    public static Regrid.Mapping bicubicMapping (Projection srcProj,
            Projection destProj, boolean forceReprojection) {
        //  First and foremost, if this is a sub grid...well, simply subset.
        if (! forceReprojection && destProj.isSubDomain (srcProj)) return subGridMapping (srcProj, destProj);

        int srcWidth = srcProj.getIntendedWidth ();
        int srcHeight = srcProj.getIntendedHeight ();
        int destWidth = destProj.getIntendedWidth ();
        int destHeight = destProj.getIntendedHeight ();
        
        int[][][] lookupTable = new int[destWidth][destHeight][];
        double[][][] offsetTable = new double[destWidth][destHeight][];

        // The stencil covers x through x + 3, so x may be at most srcWidth - 4; with srcWidth 100,
        // xy[0] = 97.5 gives x = 96 (kept, stencil 96..99) and 98.2 gives x = 97 (rejected).
        int swmt = srcWidth - 3, shmt = srcHeight - 3;

        for (int i = destWidth - 1; i >= 0; i--) {
            for (int j = destHeight - 1; j >= 0; j--) {
                double [] latlon = destProj.mapXY (i, j);
                double [] xy = srcProj.mapLatLon (latlon);
                // Stepping back one pixel puts the point between the second and third stencil
                // columns; a point with xy[0] = 0.6 gives x = -1 and is rejected, so the first
                // source column can never hold the point.
                int x = (int)xy [0] - 1;
                int y = (int)xy [1] - 1;

                // Test the points as the map to the source grid.
                if (x < 0 || x >= swmt) continue;
                // A pixel that fails either test keeps null entries in both tables.
                if (y < 0 || y >= shmt) continue;

                lookupTable[i][j] = new int[] {x, y};
                // Unlike the bilinear mapping, the offset is taken from the truncated coordinate,
                // not from the stored corner: xy[0] = 12.25 stores x = 11 with offset 0.25, i.e.
                // 0.25 past column x + 1.
                offsetTable[i][j] = new double[] {xy[0] - (int)xy[0], xy[1] - (int)xy[1]};
            }
        }
        
        // Lookup and offset tables share the same shape and the same null pattern.
        return new Regrid.Mapping (Regrid.MappingType.Bicubic, lookupTable, offsetTable);
    }
    
    /**
     * Delegates with forceReprojection false, so a sub-domain destination yields an offset
     * mapping.
     */
    public static Regrid.Mapping weightedSumMapping (Projection srcProj,
                                                     Projection destProj) {
        return weightedSumMapping (srcProj, destProj, false);
    }
    
    /**
     * Builds an area-weighted mapping: for each destination pixel it outlines the pixel's
     * footprint from its four corner positions, finds one overlapping source pixel, then grows
     * outward through edge-adjacent source pixels, recording each overlapping pixel with the share
     * of the destination area it covers. Runs sequentially on the calling thread.
     */
    public static Regrid.Mapping weightedSumMapping (Projection srcProj,
                                                     Projection destProj,
                                                     boolean forceReprojection) {
        //  First and foremost, if this is a sub grid...well, simply subset.
        if (! forceReprojection && destProj.isSubDomain (srcProj)) return subGridMapping (srcProj, destProj);

        // These sizes bound the corner test that seeds the search and size the two output tables.
        int srcWidth = srcProj.getIntendedWidth ();
        int srcHeight = srcProj.getIntendedHeight ();
        int destWidth = destProj.getIntendedWidth ();
        int destHeight = destProj.getIntendedHeight ();
        
        // lookupTable[i][j] will hold x, y pairs flattened into one array and weightTable[i][j]
        // the matching weights; both stay null for destination pixels with no overlapping source
        // pixel.
        int[][][] lookupTable = new int[destWidth][destHeight][];
        double[][][] weightTable = new double[destWidth][destHeight][];

        // Scratch collections reused for every destination pixel: pointList and weightList run in
        // parallel, entry k of one belonging to entry k of the other, and pointDeque holds pixels
        // still to test.
        List<Point> pointList = new ArrayList<Point> ();
        List<Double> weightList = new ArrayList<Double> ();
        Deque<Point> pointDeque = new ArrayDeque<Point> ();

        // Corner buffers reused across iterations; each slot is reassigned with a fresh array from
        // mapXY before every polygon is built.
        double[][] srcPolyData = new double[4][];
        double[][] destPolyData = new double[4][];

        for (int i = destWidth - 1; i >= 0; i--) {
            for (int j = destHeight - 1; j >= 0; j--) {
                //  A.  Make a destination polygon for doing the area calculations.
                
                destPolyData[0] = destProj.mapXY (i, j);
                // Corners go (i, j), (i, j + 1), (i + 1, j + 1), (i + 1, j), so consecutive
                // entries share an edge of the cell and the four trace its outline in order; the
                // source polygons below use the same order.
                destPolyData[1] = destProj.mapXY (i, j + 1);
                destPolyData[2] = destProj.mapXY (i + 1, j + 1);
                destPolyData[3] = destProj.mapXY (i + 1, j);
                Polygon destPoly = new Polygon (destPolyData, true);
                // Every weight for this pixel is an overlap area divided by this value; a zero
                // area would make the weights infinite or NaN under double arithmetic.
                double destArea = destPoly.area ();

                //  B.  Determine, of the four corners of the destination polygon,
                //      the one that intersects the source grid (if at all).
                //      If none is found, skip the destination pixel.
                
                Point point = null;
                Shape[] shapes = null;
                int [] xy = null; 
                // Corners are tried in order 0 to 3; the first one that falls inside the source
                // and whose source pixel's polygon overlaps the destination polygon becomes the
                // seed, and the loop stops.
                for (int k = 0; k < 4; k++) {
                    // The corner is mapped to a whole source pixel and that pixel's own footprint
                    // is outlined from its four corners.
                    xy = srcProj.mapLatLonToPixel (destPolyData[k]);
                    if (xy[0] < 0 || xy[0] >= srcWidth) continue;
                    if (xy[1] < 0 || xy[1] >= srcHeight) continue;
                    
                    srcPolyData[0] = srcProj.mapXY (xy[0], xy[1]);
                    srcPolyData[1] = srcProj.mapXY (xy[0], xy[1] + 1);
                    srcPolyData[2] = srcProj.mapXY (xy[0] + 1, xy[1] + 1);
                    srcPolyData[3] = srcProj.mapXY (xy[0] + 1, xy[1]);
                    Polygon srcPoly = new Polygon (srcPolyData, true);
                    point = new Point (xy[0], xy[1]);
                    
                    shapes = srcPoly.intersections (destPoly);
                    // A null from intersections is treated as no overlap, so the next corner is
                    // tried.
                    if (shapes != null) break;
                    // Cleared so that, if the last corner also fails, point is null and the pixel
                    // is skipped below.
                    point = null;
                }
                
                //  B.  If no intersection was found for this pixel, skip it.                
                if (point == null) continue;
                
                //  C.  Establish the list and the deque to keep track, 
                //      respectively, of the source pixels and their
                //      weights and the pixels we have common with the
                //      corresponding destination pixel to proceed with.
                //      The first source pixel is initially on both lists.
                //      Add neighbors to the deque.
                
                pointList.add (point);
                // The seed's weight is the area of the first returned shape over destArea; an
                // overlap of 0.25 on a destination area of 1.0 gives 0.25.
                weightList.add (((Polygon)shapes[0]).area () / destArea);
                // The seed's four edge neighbours are queued, starting the outward search.
                addQueenNeighborhood (pointList, pointDeque, point);

                // Breadth-first: pop takes from the head while addQueenNeighborhood appends at the
                // tail, so pixels are tested in rings around the seed until no queued pixel
                // remains.
                while (pointDeque.size () > 0) {
                    point = pointDeque.pop ();
                    
                    //  D. Determine how the area of this pixel overlaps with
                    //     that of the destination pixel, assign that value, 
                    //     and continue until the pixels have all been
                    //     considered.

                    srcPolyData[0] = srcProj.mapXY (point.x, point.y);
                    // Same corner order as the destination polygon, built for the popped source
                    // pixel.
                    srcPolyData[1] = srcProj.mapXY (point.x, point.y + 1);
                    srcPolyData[2] = srcProj.mapXY (point.x + 1, point.y + 1);
                    srcPolyData[3] = srcProj.mapXY (point.x + 1, point.y);
                    Polygon srcPoly = new Polygon (srcPolyData, true);
                    shapes = srcPoly.intersections (destPoly);
                    // A non-overlapping pixel is neither recorded nor expanded, so the search
                    // stays in the connected region that overlaps the destination pixel; because
                    // it is in neither collection, another neighbour may queue and test it again.
                    if (shapes == null) continue;
                    
                    double area = 0;
                    // The overlap may come back as several pieces, so their areas are summed
                    // before dividing.
                    for (Shape s : shapes) area += ((Polygon)s).area ();
                    
                    pointList.add (point);
                    weightList.add (area / destArea);
                    // Only pixels that overlap spread the search further.
                    addQueenNeighborhood (pointList, pointDeque, point);
                }
                
                //  E.  Now for the point list we corresponding weight list, store
                //      them in a lookupTable index and weight table, as lookup
                //      table point array ordered pairs, and weight a double value,
                //      and then clear the lists to reuse them for the next pixel.
                if (pointList.size () <= 0) continue;
                // Pairs are flattened in discovery order: pixels (5, 7), (6, 7), (5, 8) give
                // lookup {5, 7, 6, 7, 5, 8} and three weights, the weight at index k belonging to
                // the pair at 2k and 2k + 1.
                lookupTable[i][j] = new int[2 * pointList.size ()];
                weightTable[i][j] = new double[weightList.size ()];
                int idx1 = 0, idx2 = 0;
                // Entry k of pointList and weightList were added together, so walking both by the
                // same index keeps each weight with its pixel.
                for (int k = 0; k < pointList.size (); k++) {
                    Point pnt = pointList.get (k);
                    double w = weightList.get (k);
                    lookupTable[i][j][idx1++] = pnt.x;
                    lookupTable[i][j][idx1++] = pnt.y;
                    weightTable[i][j][idx2++] = w;
                }
                // Clearing is required before the next destination pixel: leftover entries would
                // be written into its tables and would also make addQueenNeighborhood treat those
                // pixels as already visited. The deque needs no clearing because the loop above
                // leaves it empty.
                pointList.clear ();
                weightList.clear ();
            }
        }
        
        // The third table carries weights rather than offsets; rows for destination pixels with no
        // overlap stay null.
        return new Regrid.Mapping (Regrid.MappingType.WeightedSum, lookupTable, weightTable);
    }
    
    
    //  This method builds a neighborhood containing the points that
    //  are horizontally or vertically adjacent to the provided point.
    //  Any point not already in the list or the deque is added to the
    //  deque for later consideration.
    
    private static void addQueenNeighborhood (List<Point> list, 
                                              Deque<Point> deque,
                                              Point point) {
        // java.awt.Point compares by x and y, so contains finds a neighbour already recorded or
        // queued even though it is a new object. Both contains calls scan linearly, so each call
        // costs time proportional to the pixels gathered so far for the current destination pixel.
        // Neighbours are offered left, up, right, down.
        Point pnt = new Point (point.x - 1, point.y);
        if (! list.contains (pnt) && ! deque.contains (pnt)) deque.add (pnt);

        pnt = new Point (point.x, point.y - 1);
        if (! list.contains (pnt) && ! deque.contains (pnt)) deque.add (pnt);

        pnt = new Point (point.x + 1, point.y);
        if (! list.contains (pnt) && ! deque.contains (pnt)) deque.add (pnt);

        pnt = new Point (point.x, point.y + 1);
        if (! list.contains (pnt) && ! deque.contains (pnt)) deque.add (pnt);
    }
    
    /**
     * Builds an offset-only mapping for a destination that lies inside the source grid, taking the
     * difference of the two projections' offsets as the shift and the destination's intended size
     * as the extent; no per-pixel mapping is computed.
     */
    private static Regrid.Mapping subGridMapping (Projection srcProj, 
                                                  Projection destProj) {
        double xos = destProj.getXoffset () - srcProj.getXoffset ();
        double yos = destProj.getYoffset () - srcProj.getYoffset ();
        int xOffset = (int)xos;
        int yOffset = (int)yos;
        // The shift must be a whole number in both directions: offsets 12.0 and 2.0 give 10, while
        // 12.5 and 2.0 give 10.5, which truncates to 10, fails the comparison, prints a message
        // and returns null.
        if ( ! (xOffset == xos && yOffset == yos) ) {
          System.err.println ("Offsets must me integers");
          return null;
        }
        int width = destProj.getIntendedWidth ();
        int height = destProj.getIntendedHeight ();
        // The mapping holds only the whole-number shift and the destination size; pixel (i, j) of
        // the destination corresponds to source pixel (i + xOffset, j + yOffset).
        return new Regrid.Mapping (xOffset, yOffset, width, height);
    }
    
    /**
     * Uses fillValue for both fill markers, narrowed to a byte, which gives -15, and
     * forceReprojection false.
     */
    public static byte[][] nearestNeighbor (Projection srcProj, 
                                            byte[][] srcGrid,
                                            Projection destProj) {
        return nearestNeighbor (srcProj, (byte)(int)fillValue, srcGrid, destProj, (byte)(int)fillValue);    
    }
    
    /**
     * Uses the byte-narrowed fillValue for both markers with the given forceReprojection.
     */
    public static byte[][] nearestNeighbor (Projection srcProj, 
                                            byte[][] srcGrid,
                                            Projection destProj,
                                            boolean forceReprojection) {
        return nearestNeighbor (srcProj, (byte)(int)fillValue, srcGrid, destProj, (byte)(int)fillValue, forceReprojection);    
    }
    
    /**
     * Delegates with forceReprojection false, so a sub-domain destination is subset rather than
     * reprojected.
     */
    public static byte[][] nearestNeighbor (Projection srcProj, 
                                            byte srcFillValue, 
                                            byte[][] srcGrid,
                                            Projection destProj,
                                            byte destFillValue) {
        return nearestNeighbor (srcProj, srcFillValue, srcGrid, destProj, destFillValue, false);
    }
    
    /**
     * Fills a new byte grid of the destination's intended size, giving every destination cell
     * either the value of the source pixel its position maps to or destFillValue. Cells outside
     * the source and cells whose source holds srcFillValue both become destFillValue, so source
     * no-data is translated rather than copied.
     */
    public static byte[][] nearestNeighbor (Projection srcProj, 
                                            byte srcFillValue, 
                                            byte[][] srcGrid,
                                            Projection destProj,
                                            byte destFillValue,
                                            boolean forceReprojection) {

        //  First and foremost, if this is a sub grid...well, simply subset.
        if (! forceReprojection && destProj.isSubDomain (srcProj)) return getSubGrid (srcProj, srcFillValue, srcGrid, destProj, destFillValue);

        // The source size bounds the lookup into srcGrid; it must not exceed the array's real size
        // or the read below throws.
        int srcWidth = srcProj.getIntendedWidth ();
        int srcHeight = srcProj.getIntendedHeight ();
        int destWidth = destProj.getIntendedWidth ();
        int destHeight = destProj.getIntendedHeight ();
        
        byte [][] destGrid = new byte[destWidth][destHeight];
        
        // Columns and rows run from last to first; each cell is computed independently, so the
        // order does not affect the result.
        for (int i = destWidth - 1; i >= 0; i--) {
            for (int j = destHeight - 1; j >= 0; j--) {
                double [] latlon = destProj.mapXY (i, j);
                int [] xy = srcProj.mapLatLonToPixel (latlon);
                int x = xy [0];
                int y = xy [1];

                // Test the points as the map to the source grid.
                if (x < 0 || x >= srcWidth) {
                    // Out-of-range cells get the destination marker explicitly, so every
                    // destination cell is written.
                    destGrid[i][j] = destFillValue;
                    continue;
                }
                if (y < 0 || y >= srcHeight) {
                    destGrid[i][j] = destFillValue;
                    continue;
                }
                // srcGrid is read as [x][y], so the outer array index is the x pixel.
                byte value = srcGrid[x][y];
                if (value == srcFillValue) {
                    destGrid[i][j] = destFillValue;
                } else {
                    destGrid[i][j] = value;
                }
            }
        }
        return destGrid;
    }
    
    /**
     * Uses fillValue for both markers, narrowed to a short, which keeps -9999, and
     * forceReprojection false.
     */
    public static short[][] nearestNeighbor (Projection srcProj, 
                                            short[][] srcGrid,
                                            Projection destProj) {
        return nearestNeighbor (srcProj, (short)(int)fillValue, srcGrid, destProj, (short)(int)fillValue);    
    }
    
    /**
     * Uses the short-narrowed fillValue for both markers with the given forceReprojection.
     */
    public static short[][] nearestNeighbor (Projection srcProj, 
                                            short[][] srcGrid,
                                            Projection destProj,
                                            boolean forceReprojection) {
        return nearestNeighbor (srcProj, (short)(int)fillValue, srcGrid, destProj, (short)(int)fillValue, forceReprojection);    
    }
    
    /**
     * Delegates with forceReprojection false.
     */
    public static short[][] nearestNeighbor (Projection srcProj, 
                                             short srcFillValue, 
                                             short[][] srcGrid,
                                             Projection destProj,
                                             short destFillValue) {
        return nearestNeighbor (srcProj, srcFillValue, srcGrid, destProj, destFillValue, false);    
    }
    
    /**
     * Same nearest-neighbour fill as the byte version, on short grids: out-of-range cells and
     * source no-data both become destFillValue, all other cells copy the mapped source pixel.
     */
    public static short[][] nearestNeighbor (Projection srcProj, 
                                             short srcFillValue, 
                                             short[][] srcGrid,
                                             Projection destProj,
                                             short destFillValue,
                                             boolean forceReprojection) {

        //  First and foremost, if this is a sub grid...well, simply subset.
        if (! forceReprojection && destProj.isSubDomain (srcProj)) return getSubGrid (srcProj, srcFillValue, srcGrid, destProj, destFillValue);

        int srcWidth = srcProj.getIntendedWidth ();
        int srcHeight = srcProj.getIntendedHeight ();
        int destWidth = destProj.getIntendedWidth ();
        int destHeight = destProj.getIntendedHeight ();
        
        // Freshly allocated; the loop below writes every cell.
        short [][] destGrid = new short[destWidth][destHeight];
        for (int i = destWidth - 1; i >= 0; i--) {
            for (int j = destHeight - 1; j >= 0; j--) {
                double [] latlon = destProj.mapXY (i, j);
                int [] xy = srcProj.mapLatLonToPixel (latlon);
                int x = xy [0];
                int y = xy [1];

                // Test the points as the map to the source grid.
                if (x < 0 || x >= srcWidth) {
                    // Every cell is written, so no element of the new grid keeps Java's default
                    // zero.
                    destGrid[i][j] = destFillValue;
                    continue;
                }
                if (y < 0 || y >= srcHeight) {
                    destGrid[i][j] = destFillValue;
                    continue;
                }
                // Source no-data is detected by exact equality with srcFillValue and replaced
                // below.
                short value = srcGrid[x][y];
                if (value == srcFillValue) {
                    destGrid[i][j] = destFillValue;
                } else {
                    destGrid[i][j] = value;
                }
            }
        }
        return destGrid;
    }
    
    /**
     * Uses fillValue cast to int, -9999, for both markers and forceReprojection false.
     */
    public static int[][] nearestNeighbor (Projection srcProj, 
                                            int[][] srcGrid,
                                            Projection destProj) {
        return nearestNeighbor (srcProj, (int)fillValue, srcGrid, destProj, (int)fillValue);    
    }
    
    /**
     * Uses the int-cast fillValue for both markers with the given forceReprojection.
     */
    public static int[][] nearestNeighbor (Projection srcProj, 
                                            int[][] srcGrid,
                                            Projection destProj,
                                            boolean forceReprojection) {
        return nearestNeighbor (srcProj, (int)fillValue, srcGrid, destProj, (int)fillValue, forceReprojection);    
    }
    
    /**
     * Delegates with forceReprojection false.
     */
    public static int[][] nearestNeighbor (Projection srcProj, 
                                           int srcFillValue, 
                                           int[][] srcGrid,
                                           Projection destProj,
                                           int destFillValue) {
        return nearestNeighbor (srcProj, srcFillValue, srcGrid, destProj, destFillValue, false);    
    }
    
    /**
     * Same nearest-neighbour fill as the other integer versions, on int grids; destFillValue marks
     * both cells that fall outside the source and cells whose mapped source value equals
     * srcFillValue.
     */
    public static int[][] nearestNeighbor (Projection srcProj, 
                                           int srcFillValue, 
                                           int[][] srcGrid,
                                           Projection destProj,
                                           int destFillValue,
                                           boolean forceReprojection) {

        //  First and foremost, if this is a sub grid...well, simply subset.
        if (! forceReprojection && destProj.isSubDomain (srcProj)) return getSubGrid (srcProj, srcFillValue, srcGrid, destProj, destFillValue);

        int srcWidth = srcProj.getIntendedWidth ();
        int srcHeight = srcProj.getIntendedHeight ();
        int destWidth = destProj.getIntendedWidth ();
        int destHeight = destProj.getIntendedHeight ();
        
        // Freshly allocated; the loop below writes every cell.
        int [][] destGrid = new int[destWidth][destHeight];
        
        for (int i = destWidth - 1; i >= 0; i--) {
            for (int j = destHeight - 1; j >= 0; j--) {
                double [] latlon = destProj.mapXY (i, j);
                int [] xy = srcProj.mapLatLonToPixel (latlon);
                int x = xy [0];
                int y = xy [1];

                // Test the points as the map to the source grid.
                if (x < 0 || x >= srcWidth) {
                    destGrid[i][j] = destFillValue;
                    continue;
                }
                if (y < 0 || y >= srcHeight) {
                    destGrid[i][j] = destFillValue;
                    continue;
                }
                // Source no-data is detected by exact equality with srcFillValue and replaced
                // below.
                int value = srcGrid[x][y];
                if (value == srcFillValue) {
                    destGrid[i][j] = destFillValue;
                } else {
                    destGrid[i][j] = value;
                }
            }
        }
        return destGrid;
    }
    
    /**
     * Uses fillValue as a float, -9999.0f, for both markers and forceReprojection false.
     */
    public static float[][] nearestNeighbor (Projection srcProj, 
                                            float[][] srcGrid,
                                            Projection destProj) {
        return nearestNeighbor (srcProj, (float)fillValue, srcGrid, destProj, (float)fillValue);    
    }
    
    /**
     * Uses the float fillValue for both markers with the given forceReprojection.
     */
    public static float[][] nearestNeighbor (Projection srcProj, 
                                             float[][] srcGrid,
                                             Projection destProj,
                                             boolean forceReprojection) {
        return nearestNeighbor (srcProj, (float)fillValue, srcGrid, destProj, (float)fillValue, forceReprojection);    
    }
    
    /**
     * Delegates with forceReprojection false.
     */
    public static float[][] nearestNeighbor (Projection srcProj, 
                                           float srcFillValue, 
                                           float[][] srcGrid,
                                           Projection destProj,
                                           float destFillValue) {
        return nearestNeighbor (srcProj, srcFillValue, srcGrid, destProj, destFillValue, false);    
    }
    
    /**
     * Same nearest-neighbour fill on float grids. The no-data test uses ==, so a NaN srcFillValue
     * matches nothing and NaN source cells are copied through as NaN rather than replaced.
     */
    public static float[][] nearestNeighbor (Projection srcProj, 
                                             float srcFillValue, 
                                             float[][] srcGrid,
                                             Projection destProj,
                                             float destFillValue,
                                             boolean forceReprojection) {

        //  First and foremost, if this is a sub grid...well, simply subset.
        if (! forceReprojection && destProj.isSubDomain (srcProj)) return getSubGrid (srcProj, srcFillValue, srcGrid, destProj, destFillValue);

        int srcWidth = srcProj.getIntendedWidth ();
        int srcHeight = srcProj.getIntendedHeight ();
        int destWidth = destProj.getIntendedWidth ();
        int destHeight = destProj.getIntendedHeight ();
        
        // Freshly allocated; the loop below writes every cell.
        float [][] destGrid = new float[destWidth][destHeight];
        
        for (int i = destWidth - 1; i >= 0; i--) {
            for (int j = destHeight - 1; j >= 0; j--) {
                double [] latlon = destProj.mapXY (i, j);
                int [] xy = srcProj.mapLatLonToPixel (latlon);
                int x = xy [0];
                int y = xy [1];

                // Test the points as the map to the source grid.
                if (x < 0 || x >= srcWidth) {
                    destGrid[i][j] = destFillValue;
                    continue;
                }
                if (y < 0 || y >= srcHeight) {
                    destGrid[i][j] = destFillValue;
                    continue;
                }
                // Exact float equality, so only cells holding exactly srcFillValue are treated as
                // no-data.
                float value = srcGrid[x][y];
                if (value == srcFillValue) {
                    destGrid[i][j] = destFillValue;
                } else {
                    destGrid[i][j] = value;
                }
            }
        }
        return destGrid;
    }
    
    /**
     * Uses fillValue unchanged for both markers and forceReprojection false.
     */
    public static double[][] nearestNeighbor (Projection srcProj, 
                                              double[][] srcGrid,
                                              Projection destProj) {
        return nearestNeighbor (srcProj, fillValue, srcGrid, destProj, fillValue);    
    }
    
    /**
     * Uses fillValue for both markers with the given forceReprojection.
     */
    public static double[][] nearestNeighbor (Projection srcProj, 
                                               double[][] srcGrid,
                                               Projection destProj,
                                               boolean forceReprojection) {
        return nearestNeighbor (srcProj, fillValue, srcGrid, destProj, fillValue, forceReprojection);    
    }
    
    /**
     * Delegates with forceReprojection false.
     */
    public static double[][] nearestNeighbor (Projection srcProj, 
                                              double srcFillValue, 
                                              double[][] srcGrid,
                                              Projection destProj,
                                              double destFillValue) {
        return nearestNeighbor (srcProj, srcFillValue, srcGrid, destProj, destFillValue, false);    
    }
    
    /**
     * Same nearest-neighbour fill on double grids; as with floats, a NaN srcFillValue never
     * matches under ==, so NaN source cells are passed through unchanged.
     */
    public static double[][] nearestNeighbor (Projection srcProj, 
                                              double srcFillValue, 
                                              double[][] srcGrid,
                                              Projection destProj,
                                              double destFillValue,
                                              boolean forceReprojection) {

        //  First and foremost, if this is a sub grid...well, simply subset.
        if (! forceReprojection && destProj.isSubDomain (srcProj)) return getSubGrid (srcProj, srcFillValue, srcGrid, destProj, destFillValue);

        int srcWidth = srcProj.getIntendedWidth ();
        int srcHeight = srcProj.getIntendedHeight ();
        int destWidth = destProj.getIntendedWidth ();
        int destHeight = destProj.getIntendedHeight ();
        
        // Freshly allocated; the loop below writes every cell.
        double [][] destGrid = new double[destWidth][destHeight];
        
        for (int i = destWidth - 1; i >= 0; i--) {
            for (int j = destHeight - 1; j >= 0; j--) {
                double [] latlon = destProj.mapXY (i, j);
                int [] xy = srcProj.mapLatLonToPixel (latlon);
                int x = xy [0];
                int y = xy [1];

                // Test the points as the map to the source grid.
                if (x < 0 || x >= srcWidth) {
                    destGrid[i][j] = destFillValue;
                    continue;
                }
                if (y < 0 || y >= srcHeight) {
                    destGrid[i][j] = destFillValue;
                    continue;
                }
                // Exact double equality, so only cells holding exactly srcFillValue are treated as
                // no-data.
                double value = srcGrid[x][y];
                if (value == srcFillValue) {
                    destGrid[i][j] = destFillValue;
                } else {
                    destGrid[i][j] = value;
                }
            }
        }
        return destGrid;
    }
    
    /**
     * Uses the int-cast fillValue, -9999, for both markers and passes masks through unchanged.
     */
    public static int[][] bilinear (Projection srcProj, 
                                    int[][] srcGrid,
                                    Projection destProj,
                                    int... masks) {
        return bilinear (srcProj, (int)fillValue, srcGrid, destProj, (int)fillValue, masks);    
    }
    
    /**
     * Interpolates an int grid bilinearly from the 2×2 source cell around each mapped point. There
     * is no forceReprojection parameter here, so a sub-domain destination is subset every time;
     * masks go straight to Bilinear.interpolate.
     */
    public static int[][] bilinear (Projection srcProj, 
                                    int srcFillValue, 
                                    int[][] srcGrid,
                                    Projection destProj,
                                    int destFillValue,
                                    int... masks) {
        //  First and foremost, if this is a sub grid...well, simply subset.
        if (destProj.isSubDomain (srcProj)) return getSubGrid (srcProj, srcFillValue, srcGrid, destProj, destFillValue);
        
        int srcWidth = srcProj.getIntendedWidth ();
        int srcHeight = srcProj.getIntendedHeight ();
        int destWidth = destProj.getIntendedWidth ();
        int destHeight = destProj.getIntendedHeight ();
        // One less than the source size so the right and lower neighbours x0 + 1 and y0 + 1 exist;
        // with srcWidth 100 the largest accepted x0 is 98.
        int swmo = srcWidth - 1, shmo = srcHeight - 1;
        
        int[][] destGrid = new int[destWidth][destHeight];
        
        for (int i = destWidth - 1; i >= 0; i--) {
            for (int j = destHeight - 1; j >= 0; j--) {
                double [] latlon = destProj.mapXY (i, j);
                double [] xy = srcProj.mapLatLon (latlon);
                // For non-negative coordinates the truncation is the floor, so xy[0] - x0 and
                // xy[1] - y0 are the fractional offsets in [0, 1) passed to the interpolator.
                int x0 = (int)xy [0], y0 = (int)xy [1];

                // Test the points as the map to the source grid.
                if (x0 < 0 || x0 >= swmo) {
                    destGrid[i][j] = destFillValue;
                    continue;
                }
                if (y0 < 0 || y0 >= shmo) {
                    destGrid[i][j] = destFillValue;
                    continue;
                }
                int x1 = x0 + 1, y1 = y0 + 1;
                
                // If any one of the four corners holds srcFillValue the result is destFillValue,
                // so no-data is never blended into a valid value.
                if (srcGrid[x0][y0] == srcFillValue || srcGrid[x0][y1] == srcFillValue ||
                     srcGrid[x1][y0] == srcFillValue || srcGrid[x1][y1] == srcFillValue) {
                    destGrid[i][j] = destFillValue;
                } else {
                    // The corner index plus the fractional offsets select the point inside the
                    // cell; mapped point (12.25, 7.5) passes x0 = 12, y0 = 7, offsets 0.25 and
                    // 0.5.
                    destGrid[i][j] = Bilinear.interpolate(srcGrid, x0, y0, 
                                                          xy[0] - x0, 
                                                          xy[1] - y0, masks);
                }
            }
        }
        return destGrid;
    }
    
    /**
     * Uses fillValue as a float for both markers and forceReprojection false.
     */
    public static float[][] bilinear (Projection srcProj,
                                      float[][] srcGrid,
                                      Projection destProj) {
        return bilinear (srcProj, (float)fillValue, srcGrid, destProj, (float)fillValue);    
    }
    
    /**
     * Uses the float fillValue for both markers with the given forceReprojection.
     */
    public static float[][] bilinear (Projection srcProj,
                                      float[][] srcGrid,
                                      Projection destProj,
                                      boolean forceReprojection) {
        return bilinear (srcProj, (float)fillValue, srcGrid, destProj, (float)fillValue, forceReprojection);    
    }
    
    /**
     * Delegates with forceReprojection false.
     */
    public static float[][] bilinear (Projection srcProj, 
                                      float srcFillValue, 
                                      float[][] srcGrid,
                                      Projection destProj,
                                      float destFillValue) {
        return bilinear (srcProj, srcFillValue, srcGrid, destProj, destFillValue, false);    
    }
    
    /**
     * Bilinear interpolation on float grids with the same rules as the int version, but honouring
     * forceReprojection and taking no masks.
     */
    public static float[][] bilinear (Projection srcProj, 
                                      float srcFillValue, 
                                      float[][] srcGrid,
                                      Projection destProj,
                                      float destFillValue,
                                      boolean forceReprojection) {
        //  First and foremost, if this is a sub grid...well, simply subset.
        if (! forceReprojection && destProj.isSubDomain (srcProj)) return getSubGrid (srcProj, srcFillValue, srcGrid, destProj, destFillValue);
        
        int srcWidth = srcProj.getIntendedWidth ();
        int srcHeight = srcProj.getIntendedHeight ();
        int destWidth = destProj.getIntendedWidth ();
        int destHeight = destProj.getIntendedHeight ();
        // x0 at most srcWidth - 2 and y0 at most srcHeight - 2 keep the whole 2×2 cell inside the
        // source.
        int swmo = srcWidth - 1, shmo = srcHeight - 1;
        
        float[][] destGrid = new float[destWidth][destHeight];
        
        for (int i = destWidth - 1; i >= 0; i--) {
            for (int j = destHeight - 1; j >= 0; j--) {
                double [] latlon = destProj.mapXY (i, j);
                double [] xy = srcProj.mapLatLon (latlon);
                int x0 = (int)xy [0], y0 = (int)xy [1];

                // Test the points as the map to the source grid.
                if (x0 < 0 || x0 >= swmo) {
                    destGrid[i][j] = destFillValue;
                    continue;
                }
                if (y0 < 0 || y0 >= shmo) {
                    destGrid[i][j] = destFillValue;
                    continue;
                }
                int x1 = x0 + 1, y1 = y0 + 1;
                
                // Any corner equal to srcFillValue yields destFillValue; with a NaN fill marker ==
                // never matches, so NaN corners reach the interpolator.
                if (srcGrid[x0][y0] == srcFillValue || srcGrid[x0][y1] == srcFillValue ||
                     srcGrid[x1][y0] == srcFillValue || srcGrid[x1][y1] == srcFillValue) {
                    destGrid[i][j] = destFillValue;
                } else {
                    // Offsets are the fractional parts of the mapped coordinates relative to the
                    // cell's top-left corner.
                    destGrid[i][j] = Bilinear.interpolate (srcGrid, x0, y0, xy[0] - x0, xy[1] - y0);
                }
            }
        }
        return destGrid;
	  }
    
    /**
     * Uses fillValue for both markers and forceReprojection false.
     */
    public static double[][] bilinear (Projection srcProj, 
                                      double[][] srcGrid,
                                      Projection destProj) {
        return bilinear (srcProj, fillValue, srcGrid, destProj, fillValue);    
    }
    
    /**
     * Uses fillValue for both markers with the given forceReprojection.
     */
    public static double[][] bilinear (Projection srcProj, 
                                      double[][] srcGrid,
                                      Projection destProj,
                                      boolean forceReprojection) {
        return bilinear (srcProj, fillValue, srcGrid, destProj, fillValue, forceReprojection);    
    }
        
    /**
     * Delegates with forceReprojection false.
     */
    public static double[][] bilinear (Projection srcProj, 
                                      double srcFillValue, 
                                      double[][] srcGrid,
                                      Projection destProj,
                                      double destFillValue) {
        return bilinear (srcProj, srcFillValue, srcGrid, destProj, destFillValue, false);    
    }
        
    /**
     * Bilinear interpolation on double grids, identical in its bounds and no-data rules to the
     * float version.
     */
    public static double[][] bilinear (Projection srcProj, 
                                      double srcFillValue, 
                                      double[][] srcGrid,
                                      Projection destProj,
                                      double destFillValue,
                                      boolean forceReprojection) {
        //  First and foremost, if this is a sub grid...well, simply subset.
        if (! forceReprojection && destProj.isSubDomain (srcProj)) return getSubGrid (srcProj, srcFillValue, srcGrid, destProj, destFillValue);
        
        int srcWidth = srcProj.getIntendedWidth ();
        int srcHeight = srcProj.getIntendedHeight ();
        int destWidth = destProj.getIntendedWidth ();
        int destHeight = destProj.getIntendedHeight ();
        // x0 at most srcWidth - 2 and y0 at most srcHeight - 2 keep the whole 2×2 cell inside the
        // source.
        int swmo = srcWidth - 1, shmo = srcHeight - 1;
        
        double [][] destGrid = new double[destWidth][destHeight];
        
        for (int i = destWidth - 1; i >= 0; i--) {
            for (int j = destHeight - 1; j >= 0; j--) {
                double [] latlon = destProj.mapXY (i, j);
                double [] xy = srcProj.mapLatLon (latlon);
                int x0 = (int)xy [0], y0 = (int)xy [1];

                // Test the points as the map to the source grid.
                if (x0 < 0 || x0 >= swmo) {
                    destGrid[i][j] = destFillValue;
                    continue;
                }
                if (y0 < 0 || y0 >= shmo) {
                    destGrid[i][j] = destFillValue;
                    continue;
                }
                int x1 = x0 + 1, y1 = y0 + 1;
                
                // Any corner equal to srcFillValue yields destFillValue instead of an interpolated
                // value.
                if (srcGrid[x0][y0] == srcFillValue || srcGrid[x0][y1] == srcFillValue ||
                     srcGrid[x1][y0] == srcFillValue || srcGrid[x1][y1] == srcFillValue) {
                    destGrid[i][j] = destFillValue;
                } else {
                    // Offsets are the fractional parts of the mapped coordinates relative to the
                    // cell's top-left corner.
                    destGrid[i][j] = Bilinear.interpolate(srcGrid, x0, y0, xy[0] - x0, xy[1] - y0);
                }
            }
        }
        return destGrid;
	  }
    
    /**
     * Uses the int-cast fillValue, -9999, for both markers and passes masks through unchanged.
     */
    public static int[][] bicubic (Projection srcProj, 
                                    int[][] srcGrid,
                                    Projection destProj,
                                    int... masks) {
        return bicubic (srcProj, (int)fillValue, srcGrid, destProj, (int)fillValue, masks);    
    }
    
    /**
     * Interpolates an int grid bicubically from the 4×4 source stencil around each mapped point.
     * There is no forceReprojection parameter here, so a sub-domain destination is subset every
     * time; masks go straight to Bicubic.interpolate.
     */
    public static int[][] bicubic (Projection srcProj, 
                                    int srcFillValue, 
                                    int[][] srcGrid,
                                    Projection destProj,
                                    int destFillValue,
                                    int... masks) {
        //  First and foremost, if this is a sub grid...well, simply subset.
        if (destProj.isSubDomain (srcProj)) return getSubGrid (srcProj, srcFillValue, srcGrid, destProj, destFillValue);
        
        int srcWidth = srcProj.getIntendedWidth ();
        int srcHeight = srcProj.getIntendedHeight ();
        int destWidth = destProj.getIntendedWidth ();
        int destHeight = destProj.getIntendedHeight ();
        // The stencil spans x0 through x0 + 3, so x0 may be at most srcWidth - 4; with srcWidth
        // 100, a mapped x of 97.5 gives x0 = 96 and is kept, 98.2 gives 97 and is rejected.
        int swmt = srcWidth - 3, shmt = srcHeight - 3;        
        
        int[][] destGrid = new int[destWidth][destHeight];
        
        for (int i = destWidth - 1; i >= 0; i--) {
            for (int j = destHeight - 1; j >= 0; j--) {
                double [] latlon = destProj.mapXY (i, j);
                double [] xy = srcProj.mapLatLon (latlon);
                // Stepping back one pixel places the point between the stencil's second and third
                // columns; a mapped x below 1 gives x0 of -1 and the cell becomes destFillValue.
                int x0 = (int)xy [0] - 1;
                int y0 = (int)xy [1] - 1;

                // Test the points as the map to the source grid.
                if (x0 < 0 || x0 >= swmt) {
                    destGrid[i][j] = destFillValue;
                    continue;
                }
                if (y0 < 0 || y0 >= shmt) {
                    destGrid[i][j] = destFillValue;
                    continue;
                }

                // Set when any of the 16 stencil cells holds srcFillValue; once true it stays true
                // for the rest of the scan.
                boolean srcFillValueFound = false;          

                for (int x = x0 + 3; x >= x0; x--) {
                    for (int y = y0 + 3; y >= y0; y--) {
                        if (srcGrid[x][y] == srcFillValue) {
                            srcFillValueFound = true;
                            break;
                        }
                    }
                }
                // A single no-data cell anywhere in the stencil makes the whole result
                // destFillValue, so no-data is never blended into a valid value.
                if (srcFillValueFound) {
                    destGrid[i][j] = destFillValue;
                } else {
                    // The offsets are taken from the truncated coordinate, not from x0: a mapped x
                    // of 12.25 passes x0 = 11 with offset 0.25, i.e. 0.25 past column x0 + 1.
                    destGrid[i][j] = Bicubic.interpolate(srcGrid, x0, y0, 
                                            xy[0] - (int)xy[0], 
                                            xy[1] - (int)xy[1],
                                            masks);
                }
            }
        }
        return destGrid;
    }
    
    /**
     * Uses fillValue as a float for both markers and forceReprojection false.
     */
    public static float[][] bicubic (Projection srcProj,
                                     float[][] srcGrid,
                                     Projection destProj) {
        return bicubic (srcProj, (float)fillValue, srcGrid, destProj, (float)fillValue);    
    }
    
    /**
     * Uses the float fillValue for both markers with the given forceReprojection.
     */
    public static float[][] bicubic (Projection srcProj,
                                     float[][] srcGrid,
                                     Projection destProj,
                                     boolean forceReprojection) {
        return bicubic (srcProj, (float)fillValue, srcGrid, destProj, (float)fillValue, forceReprojection);    
    }
    
    /**
     * Delegates with forceReprojection false.
     */
    public static float[][] bicubic (Projection srcProj, 
                                      float srcFillValue, 
                                      float[][] srcGrid,
                                      Projection destProj,
                                      float destFillValue) {
        return bicubic (srcProj, srcFillValue, srcGrid, destProj, destFillValue, false);    
    }
    
    /**
     * Bicubic interpolation on float grids with the same stencil and no-data rules as the int
     * version, but honouring forceReprojection and taking no masks.
     */
    public static float[][] bicubic (Projection srcProj, 
                                      float srcFillValue, 
                                      float[][] srcGrid,
                                      Projection destProj,
                                      float destFillValue,
                                      boolean forceReprojection) {
        //  First and foremost, if this is a sub grid...well, simply subset.
        if (! forceReprojection && destProj.isSubDomain (srcProj)) return getSubGrid (srcProj, srcFillValue, srcGrid, destProj, destFillValue);
        
        int srcWidth = srcProj.getIntendedWidth ();
        int srcHeight = srcProj.getIntendedHeight ();
        int destWidth = destProj.getIntendedWidth ();
        int destHeight = destProj.getIntendedHeight ();
        // The 4×4 stencil starting at x0 must end at or before the last column, so x0 is at most
        // srcWidth - 4, and likewise for y0.
        int swmt = srcWidth - 3, shmt = srcHeight - 3;        
        
        float[][] destGrid = new float[destWidth][destHeight];
        
        for (int i = destWidth - 1; i >= 0; i--) {
            for (int j = destHeight - 1; j >= 0; j--) {
                double [] latlon = destProj.mapXY (i, j);
                double [] xy = srcProj.mapLatLon (latlon);
                int x0 = (int)xy [0] - 1, y0 = (int)xy [1] - 1;

                // Test the points as the map to the source grid.
                if (x0 < 0 || x0 >= swmt) {
                    destGrid[i][j] = destFillValue;
                    continue;
                }
                if (y0 < 0 || y0 >= shmt) {
                    destGrid[i][j] = destFillValue;
                    continue;
                }

                // Set when any of the 16 stencil cells equals srcFillValue; a NaN marker never
                // matches under ==.
                boolean srcFillValueFound = false;          

                for (int x = x0 + 3; x >= x0; x--) {
                    for (int y = y0 + 3; y >= y0; y--) {
                        if (srcGrid[x][y] == srcFillValue) {
                            srcFillValueFound = true;
                            break;
                        }
                    }
                }
                if (srcFillValueFound) {
                    destGrid[i][j] = destFillValue;
                } else {
                    // Offsets are relative to (int)xy, which is x0 + 1 and y0 + 1 for accepted
                    // points.
                    destGrid[i][j] = Bicubic.interpolate (srcGrid, x0, y0, 
                                            xy[0] - (int)xy[0], 
                                            xy[1] - (int)xy[1]);
                }
            }
        }
        return destGrid;
    }
    
    /**
     * Uses fillValue for both markers and forceReprojection false.
     */
    public static double[][] bicubic (Projection srcProj,
                                      double[][] srcGrid,
                                      Projection destProj) {
        return bicubic (srcProj, fillValue, srcGrid, destProj, fillValue);    
    }
    
    /**
     * Uses fillValue for both markers with the given forceReprojection.
     */
    public static double[][] bicubic (Projection srcProj,
                                      double[][] srcGrid,
                                      Projection destProj,
                                      boolean forceReprojection) {
        return bicubic (srcProj, fillValue, srcGrid, destProj, fillValue, forceReprojection);    
    }
    
    /**
     * Delegates with forceReprojection false.
     */
    public static double[][] bicubic (Projection srcProj, 
                                      double srcFillValue, 
                                      double[][] srcGrid,
                                      Projection destProj,
                                      double destFillValue) {
        return bicubic (srcProj, srcFillValue, srcGrid, destProj, destFillValue, false);    
    }
    
    /**
     * Bicubic interpolation on double grids, identical in its bounds and no-data rules to the
     * float version.
     */
    public static double[][] bicubic (Projection srcProj, 
                                      double srcFillValue, 
                                      double[][] srcGrid,
                                      Projection destProj,
                                      double destFillValue,
                                      boolean forceReprojection) {
        //  First and foremost, if this is a sub grid...well, simply subset.
        if (! forceReprojection && destProj.isSubDomain (srcProj)) return getSubGrid (srcProj, srcFillValue, srcGrid, destProj, destFillValue);
        
        int srcWidth = srcProj.getIntendedWidth ();
        int srcHeight = srcProj.getIntendedHeight ();
        int destWidth = destProj.getIntendedWidth ();
        int destHeight = destProj.getIntendedHeight ();
        // The 4×4 stencil starting at x0 must end at or before the last column, so x0 is at most
        // srcWidth - 4, and likewise for y0.
        int swmt = srcWidth - 3, shmt = srcHeight - 3;        
        
        double[][] destGrid = new double[destWidth][destHeight];
        
        for (int i = destWidth - 1; i >= 0; i--) {
            for (int j = destHeight - 1; j >= 0; j--) {
                double [] latlon = destProj.mapXY (i, j);
                double [] xy = srcProj.mapLatLon (latlon);
                int x0 = (int)xy [0] - 1, y0 = (int)xy [1] - 1;

                // Test the points as the map to the source grid.
                if (x0 < 0 || x0 >= swmt) {
                    destGrid[i][j] = destFillValue;
                    continue;
                }
                if (y0 < 0 || y0 >= shmt) {
                    destGrid[i][j] = destFillValue;
                    continue;
                }

                // Set when any of the 16 stencil cells equals srcFillValue, so one no-data cell
                // rejects the whole stencil.
                boolean srcFillValueFound = false;          

                for (int x = x0 + 3; x >= x0; x--) {
                    for (int y = y0 + 3; y >= y0; y--) {
                        if (srcGrid[x][y] == srcFillValue) {
                            srcFillValueFound = true;
                            break;
                        }
                    }
                }
                if (srcFillValueFound) {
                    destGrid[i][j] = destFillValue;
                } else {
                    // Offsets are relative to (int)xy, which is x0 + 1 and y0 + 1 for accepted
                    // points.
                    destGrid[i][j] = Bicubic.interpolate(srcGrid, x0, y0, 
                                            xy[0] - (int)xy[0], 
                                            xy[1] - (int)xy[1]);
                }
            }
        }
        return destGrid;
    }
    
    /**
     * Subset path for byte grids: builds the whole-number offset mapping and hands it, with both
     * fill markers, to Regrid.getSubGrid; the mapping is null when the projection offsets differ
     * by a non-integer.
     */
    private static byte [][] getSubGrid (Projection srcProj,
            byte srcFillValue, byte[][] srcGrid,
            Projection destProj,
            byte destFillValue) {
        Regrid.Mapping mapping = subGridMapping (srcProj, destProj);
        return Regrid.getSubGrid (srcFillValue, srcGrid, destFillValue, mapping);
    }
    
    /**
     * Subset path for short grids, built the same way as the byte version.
     */
    private static short[][] getSubGrid (Projection srcProj,
            short srcFillValue, short[][] srcGrid,
            Projection destProj,
            short destFillValue) {
        Regrid.Mapping mapping = subGridMapping (srcProj, destProj);
        return Regrid.getSubGrid (srcFillValue, srcGrid, destFillValue, mapping);
    }
    
    /**
     * Subset path for int grids, built the same way as the byte version.
     */
    private static int[][] getSubGrid (Projection srcProj,
            int srcFillValue, int[][] srcGrid,
            Projection destProj,
            int destFillValue) {
        Regrid.Mapping mapping = subGridMapping (srcProj, destProj);
        return Regrid.getSubGrid (srcFillValue, srcGrid, destFillValue, mapping);
    }
    
    /**
     * Subset path for float grids, built the same way as the byte version.
     */
    private static float[][] getSubGrid (Projection srcProj,
            float srcFillValue, float[][] srcGrid,
            Projection destProj,
            float destFillValue) {
        Regrid.Mapping mapping = subGridMapping (srcProj, destProj);
        return Regrid.getSubGrid (srcFillValue, srcGrid, destFillValue, mapping);
    }
    
    /**
     * Subset path for double grids, built the same way as the byte version.
     */
    private static double[][] getSubGrid (Projection srcProj,
            double srcFillValue, double[][] srcGrid,
            Projection destProj,
            double destFillValue) {
        Regrid.Mapping mapping = subGridMapping (srcProj, destProj);
        return Regrid.getSubGrid (srcFillValue, srcGrid, destFillValue, mapping);
    }
    
    /**
     * One pool shared by all calls to nearestNeighborMapping, including concurrent ones; the
     * no-argument constructor sizes its parallelism to the number of available processors.
     */
    static ForkJoinPool reprojectionPool = new ForkJoinPool ();
    
    //  Number of destination pixels below which a mapping task is not split further.
    static int splitThreshold = 1000;
    
    //  Nearest neighbor task: splits the destination grid along x until
    //  the pieces are small enough, then maps each piece directly.
    static class NearestNeighborMapping extends RecursiveAction {
        /**
         * All fields are final and set once in the constructor; subtasks receive the same
         * projections, source size and lookupTable reference and differ only in their x bounds.
         */
        final Projection srcProj;
        final Projection destProj;
        final int srcWidth;
        final int srcHeight;
        /**
         * Half-open bounds: the task covers columns xMin up to but excluding xMax and rows yMin up
         * to but excluding yMax.
         */
        final int xMin, xMax, yMin, yMax;
        /**
         * Shared output array; tasks write only the columns inside their own x range.
         */
        final int[][][] lookupTable;
    
        NearestNeighborMapping (Projection srcProj,
                int srcWidth,
                int srcHeight,
                Projection destProj,
                int xMin, int xMax, int yMin, int yMax,
                int[][][] lookupTable) {
            this.srcProj = srcProj;
            this.destProj = destProj;
            this.srcWidth = srcWidth;
            this.srcHeight = srcHeight;
            this.xMin = xMin;
            this.xMax = xMax;
            this.yMin = yMin;
            this.yMax = yMax;
            this.lookupTable = lookupTable;
        }

        /**
         * Splits only along x, halving the column range until the block has fewer than
         * splitThreshold pixels or a single column; a 100 × 50 destination (5000 pixels) splits
         * into 50-column halves, then 25, then 12 and 13 columns (600 and 650 pixels), which are
         * mapped directly.
         */
        @Override
        protected void compute() {
            int deltaX = xMax - xMin;
            // The single-column test stops the recursion when one column alone reaches the
            // threshold: halving [5, 6) would give an empty task and another [5, 6), splitting
            // forever.
            if (deltaX == 1 || (deltaX * (yMax - yMin)) < splitThreshold) {
                nearestNeighborMappingCore (
                        srcProj, srcWidth, srcHeight, destProj, xMin, xMax, yMin, yMax, lookupTable);
            } else {
                // The unsigned shift halves the sum as if it were unsigned, so the midpoint stays
                // correct even if xMax + xMin overflows int.
                int xMid = (xMax + xMin) >>> 1;
                // invokeAll runs both halves and returns only when both finish; their column
                // ranges meet at xMid without overlapping, so no two tasks write the same column.
                invokeAll (new NearestNeighborMapping (
                        srcProj,srcWidth, srcHeight, destProj, xMin, xMid, yMin, yMax, lookupTable),
                        new NearestNeighborMapping(
                                srcProj,srcWidth, srcHeight, destProj, xMid, xMax, yMin, yMax, lookupTable));
            }
        }
    }
    
}
