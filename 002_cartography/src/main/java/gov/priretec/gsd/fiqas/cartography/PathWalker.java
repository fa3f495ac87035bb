package gov.priretec.gsd.fiqas.cartography;

import java.util.Arrays;

/**
 * Walks a series of lat/lons representing a path.
 * 
 * <p>
 * Given a series of lat/lons at the vertices of a path, determines the point
 * reached after walking a given distance along the path. Each segment is
 * interpolated along the great circle between its two end vertices.
 * </p>
 */
public class PathWalker {
    
    public static final double epsilon = 0.00001;
    
    /**
     * Number of vertices along the path.
     */
    int len;
    double currentLat;
    double currentLon;

    /**
     * Running index along path.
     */
    double idx;
    
    /**
     * Running distance from current index to next vertex along path.
     */
    double distToNext;
    
    /**
     * Distance already walked along the current segment.
     */
    double distFromLast;
    
    /**
     * Cached total length of the path.
     */
    double totalDist = Double.NaN;
    
    /**
     * Vertices along a path.
     */
    double[] lats;
    double[] lons;
    
    /**
     * @param latlons interleaved lat/lon pairs
     */
    public PathWalker(float[] latlons) {
        // An odd trailing value is ignored.
        len = latlons.length / 2;
        lats = new double[len];
        lons = new double[len];
        for (int i = 0, ii = 0; i < len; i++) {
            lats[i] = latlons[ii++];
            lons[i] = latlons[ii++];
        }
        init();
    }

    public PathWalker(float[] lats, float[] lons) {
        // lons must be at least as long as lats; extra entries are ignored.
        len = lats.length;
        this.lats = new double[len];
        this.lons = new double[len];
        for (int i = 0; i < len; i++) {
            this.lats[i] = lats[i];
            this.lons[i] = lons[i];
        }
        init();
    }

    /**
     * @param latlons interleaved lat/lon pairs
     */
    public PathWalker(double[] latlons) {
        len = latlons.length / 2;
        lats = new double[len];
        lons = new double[len];
        for (int i = 0, ii = 0; i < len; i++) {
            lats[i] = latlons[ii++];
            lons[i] = latlons[ii++];
        }
        init();
    }

    public PathWalker(double[] lats, double[] lons) {
        len = lats.length;
        this.lats = Arrays.copyOf(lats, len);
        this.lons = Arrays.copyOf(lons, len);
        init();
    }

    /**
     * @param lats
     * @param lons
     * @param idx distance to walk from the start of the path
     */
    public PathWalker(float[] lats, float[] lons, double idx) {
        this(lats, lons);
        walk(idx);
    }
    
    public void init() {
        idx = 0;
        currentLat = lats[(int)idx];
        currentLon = lons[(int)idx];
        // Needs at least two vertices, or this throws ArrayIndexOutOfBoundsException.
        distToNext = GreatCircle.getDistance(lats[0], lons[0], lats[1], lons[1]);
        distFromLast = 0;
    }

    /**
     * Walk the percent distance along line (based on total length).
     * 
     * <p>
     * If the value is lower than 0, a value of 1 is added (such that something
     * like -0.25 becomes 0.75).
     * </p>
     * 
     * @param percent fraction of the total length to walk
     * @return the lat/lon reached, or null if past the end of the path
     */
    public double[] walkPercent(double percent) {
        if (percent < 0) {
            percent++;
        }
        double distToWalk = percent * getTotalDistance();
        return walk(distToWalk);
    }
    
    /**
     * Walk a line a distance (expressed in the units of
     * GreatCircle.getDistance).
     * 
     * @param distInKm
     * @return latlon, or null if the walk went past the end of the path
     */
    public double[] walk(double distInKm) {
        // A zero walk returns the current position and leaves all state unchanged.
        if (distInKm == 0) {
            return new double[] { currentLat, currentLon };
        }
        // Rewind to vertex i, so distInKm and distToNext are both measured from the start of the
        // current segment. For a 10 km segment with 4 km already walked, walking 3 gives 7 of 10
        // and idx = i + 0.7.
        distInKm += distFromLast;
        distToNext += distFromLast;
        distFromLast = 0;
        int i = (int) idx;
        // Stays -1 when the loop runs past the last vertex, which makes this call return null.
        idx = -1;
        // Distances within epsilon beyond the segment end stop here and snap to the next vertex
        // below, rather than crossing into the following segment.
        while (distInKm > distToNext + epsilon) {
            i++;
            if (i < len - 1) {
                // distance is crossing over into next segment.
                distInKm -= distToNext;
                // length of the segment from vertex i to vertex i+1
                distToNext = GreatCircle.getDistance(lats[i], lons[i], lats[i+1],
                        lons[i+1]);
            } else {
                // distance extends to beyond the end vertex.
                break;
            }
        }
        if (distInKm < distToNext) {
            // The fraction of the current segment covered gives the
            // fractional part of the index.
            idx = i + (distInKm / distToNext);
            // reduce the distance to next endpoint by the extra bit added
            distToNext -= distInKm;
            // distFromLast was reset to 0 above, so this is the distance from vertex i.
            distFromLast += distInKm;
        } else {
            // We have reached exactly the end of the current segment.
            i++;
            if (i < len - 1) {
                // Snapped to an interior vertex. distFromLast stays 0, so the interpolation below
                // uses fraction 0 and yields vertex i.
                idx = (double) i;
                // length of the segment from vertex i to vertex i+1
                distToNext = distToNext = GreatCircle.getDistance(lats[i],
                        lons[i], lats[i + 1], lons[i + 1]);
            } else if (i == len - 1) {
                // exactly at the end vertex of the path
                idx = (double) i;
                // Return here, because interpolating from the last vertex would read lats[i + 1]
                // past the array end.
                distToNext = 0;
                currentLat = lats[i];
                currentLon = lons[i];
                return new double[] { currentLat, currentLon };
            }
            // Note: the extra bit is zero, since we have exactly
            // traversed to the end of a segment.
        }
        if (idx >= 0) // negative when the walk ran past the end of the path
        {
            i = (int) idx;
            double[] latLon = GreatCircle.interpolate(lats[i], lons[i],
                    lats[i + 1], lons[i + 1], idx - i);
            currentLat = latLon[0];
            currentLon = latLon[1];
            return latLon;
        } else {
            return null;
        }
    }

    public double[] getCurrentLatLon() {
        return new double[] { currentLat, currentLon };
    }
    
    /**
     * Get the lat/lon at the array index. If the index is less than 0, the
     * length of the array is added to it (such that -1 is the same as <i>len-1</i> ).
     * 
     * @param idx index in array
     * @return the lat/lon at the array index
     */
    public double[] getLatLon(int idx) {
        // Wraps only once, so an index below -len still throws.
        if (idx < 0) {
            idx += len;
        }
        return new double[] {lats[idx],lons[idx]};
    }
    
    public double getCurrentIdx() {
        // Is -1 after a walk that ran past the end of the path.
        return idx;
    }
    
    /**
     * Step through the route to get the total distance.
     * 
     * @return total length of the path
     */
    public double getTotalDistance() {
        // NaN marks the total as not yet computed. Later changes to lats or lons are not
        // reflected.
        if (Double.isNaN(totalDist)) {
            totalDist = 0;
            for (int i = 0, ii=1; ii < len; i++,ii++) {
                totalDist += GreatCircle.getDistance(lats[i],lons[i],lats[ii],lons[ii]);
            }
        }
        return totalDist;
    }
    
}
