/*
 * Turns a route, a list of names between route.dArpt and route.aArpt, into Segment objects between
 * consecutive known fixes. decode resets the per-route fields through initDecoded, trims a DP run
 * off the front and a STAR run off the back in trimOffStarDp, then walks the remaining names and
 * gives each segment an explicit airway or candidate airways, found from shared or intersecting
 * airways and from how a drawn line overlaps airway corridors on the projection. finalizeDecoded
 * then picks one airway per segment through propagation passes and a chain search. routeDb caches
 * decoded segments and routes, and the per-route fields and the drawing grid are instance state,
 * so decode calls on one instance must not overlap.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import gov.priretec.gsd.fiqas.cartography.Projection;
import gov.priretec.gsd.fiqas.math.coord.cartesian.LineSegment;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Polyline;
import gov.priretec.gsd.fiqas.util.grid.tool.MathMorph;
import gov.priretec.gsd.fiqas.util.image.draw.IncrementPointOnIntGrid;
import gov.priretec.gsd.fiqas.util.image.draw.LineDrawler;
import gov.priretec.gsd.fiqas.util.image.region.CutCopyPaste;
import gov.priretec.gsd.fiqas.util.image.region.EdgeWalk;
import gov.priretec.gsd.fiqas.verification.aspect.RegionCoords;
import gov.priretec.gsd.fiqas.verification.aspect.corridor.DP.DPLookup;
import gov.priretec.gsd.fiqas.verification.aspect.corridor.Route.Decoded;
import gov.priretec.gsd.fiqas.verification.aspect.corridor.Route.Segment;
import gov.priretec.gsd.fiqas.verification.aspect.corridor.Star.StarLookup;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RouteDecoder {
    // ---------- private input data ----------
    public Set<String> unknownFna = new HashSet<String>();
    /**
     * Lazily allocated at projection size by getDerived and zeroed at each later call, so it holds
     * only the most recently drawn fix-to-fix line.
     */
    private int[][] grid   = null;        // grid the segment line is drawn on
    private double thresh = 0.25;        // segment coverage threshold 
    /**
     * Also caps the summed distances of derived airways in getDerived and any top pick set through
     * setTopPick, all measured in projected units.
     */
    private double maxSegmentDeviation = 300; // how far allowed 'other' segments can be from fna1 to fna2 (straight-line distance) 
    /**
     * Read only by the constructor when corridors are built from xyMap, so changing it later has
     * no effect on coordsMap or coordsMask.
     */
    private int     pixelWidth = 28;      // pixel width of region 
    /**
     * Each decoder owns its own cache; segments are keyed by the two fix identifiers and reused by
     * decode for any later route with the same consecutive pair.
     */
    private RouteDb routeDb    = new RouteDb(); // hash to store decoded segments and routes
    private HashMap<String, Airway> airwayMap;       // airways map to use (airway name, Airway-object)
    /**
     * Built once from airwayMap: fix identifier to every airway whose fix list holds it, used by
     * getImplicit to find airways through each end of a segment.
     */
    private HashMap<String, List<Airway>> fnaToAirwayMap; // maps a fna to airways through it
    private HashMap<String, Fna> fnaMap;       // fnas map to use (fnaIdentifier, Fna-object)
    private StarLookup      starLookup;     // star lookup by arrival airport
    private DPLookup         dpLookup;     // dp lookup by departure airport
    private Projection       proj;         // kept projection
    private int              projWidth;    // projection width
    private int              projHeight;   // projection height
    private HashMap<String, RegionCoords> coordsMap;  // region coordinates
    /**
     * True where the shape built by makeMask from all corridors is absent; drawMaskCount counts
     * only line cells where this is true.
     */
    private boolean[][]      coordsMask;   // mask of region spaces 
    private HashMap<String, double[][]> xyMap;         // airway xy map (airway name, airway xy points)
    /**
     * This field and the ones down to starDiscoMap are overwritten by initDecoded for each route
     * and read by the trimming and find methods, so they hold meaning only during one decode call.
     */
    private List<String> fnaNames;          // details for current route to decode...
    private Decoded decoded;                // decoded details for current route...
    private int numFna;               
    /**
     * These four come from the lookups keyed by route.dArpt and route.aArpt; a null dpMap or
     * starMap makes trimOffStarDp skip that end.
     */
    private HashMap<String, DP>           dpMap;
    private HashMap<String, Star>         starMap;
    private HashMap<String, Set<String>>  dpDiscoMap;
    private HashMap<String, Set<String>>  starDiscoMap;

    // ---------- initialize ----------
    public RouteDecoder(
            HashMap<String, Airway> airwayMap,             
            HashMap<String, Fna> fnaMap,                                  
            DPLookup dpLookup,                
            StarLookup starLookup,            
            Projection proj,                  
            HashMap<String, double[][]> xyMap) {   
        // The maps are stored by reference, so later edits by the caller are seen here, but
        // fnaToAirwayMap, coordsMap and coordsMask below are built once from the contents present
        // at this point.
        this.airwayMap      = airwayMap;
        this.fnaMap         = fnaMap;
        this.dpLookup       = dpLookup;
        this.starLookup     = starLookup;
        this.xyMap          = xyMap;
        this.proj           = proj;
        // Cached for the bounds checks in inBounds, drawMaskCount and getDerived.
        projWidth           = proj.getIntendedWidth();
        projHeight          = proj.getIntendedHeight();
        fnaToAirwayMap      = getFnaToAirwayMap(airwayMap);
        // Corridors of pixelWidth are derived from each airway's xy points and turned into region
        // coordinates keyed by airway name; getDerived tests line overlap against these and
        // makeMask merges them.
        coordsMap           = Utility.getCoordsMap(Utility.getCorridorMap(xyMap, pixelWidth));
        coordsMask          = makeMask(coordsMap, proj.getIntendedWidth(), proj.getIntendedHeight());
    }
    
    // ---------- decode a route ----------
    
    public boolean decode(Route route) {
    	
        // A route that starts and ends at the same airport is rejected before route.setDecoded is
        // reached, so its decoded state is left untouched and nothing is cached.
        if (route.dArpt.equals(route.aArpt)) {
            return false;
        }
        route.removeSperiousFna(fnaMap);
        // A cached decode is reused and finalized with caching off, which runs top-pick selection
        // only if the cached result has none yet.
        decoded = getDecoded(route);
        if (decoded != null) { 
        	return finalizeDecoded(route, false);
        }
        // After trimming, strEnroute is the last fix of the DP run or the first known fix, and
        // endEnroute is the first fix of the STAR run or the last known fix.
        initDecoded(route);
        trimOffStarDp();
        // entirely removed by trimming dp and star
        if (decoded.strEnroute >= numFna - 1 ) {
            // Reached when the start index is the last name or past it, e.g. numFna 5 with no name
            // in fnaMap gives strEnroute 5; the route is then finalized as undecoded and nothing
            // is cached.
            decoded = null;
            return finalizeDecoded(route, false);
        }
        // ---------- find segments to evaluate ----------
        Fna fna1 = null, 
            fna2 = null;
        fna1 = fnaMap.get(fnaNames.get(decoded.strEnroute));
        Airway awy = null;
        // The bound is inclusive because endEnroute indexes the last fix to pair, so the final
        // segment ends on the first STAR fix or the last known fix.
        for (int i = decoded.strEnroute + 1; i <= decoded.endEnroute; i++) {
            String fna2Name = fnaNames.get(i);
            // An airway name consumes the following name as its far fix through ++i, e.g. F1, J5,
            // F2 gives segment F1 to F2 on J5 when J5 holds both fixes; when it does not, no
            // segment is added but the advance below still moves fna1 to F2.
            if ( (awy = airwayMap.get(fna2Name)) != null)  { // explicit airway, goto next
                fna2 = fnaMap.get(fnaNames.get(++i));
                if(awy.contains(fna1) && awy.contains(fna2)) {
                    decoded.segs.add(new Segment(fna1, fna2, awy.getName()));
                    fna1 = fna2;                    
                }
                // otherwise ignore explicit airway since not right
            } else if ( fna1 != null && 
                      ((fna2 = fnaMap.get(fna2Name)) != null) &&
                      (inBounds(fna1) || inBounds(fna2)) ) 
            {  // at least one endpoint is inbounds
                // A pair already decoded for an earlier route is taken from routeDb, skipping the
                // implicit and derived searches, and this route keeps a copy.
                Segment seg = getSegment(fna1.getIdentifier(), fna2Name);
                if(seg != null) {
                    seg = seg.getCopy();
                    decoded.segs.add(seg);
                } else {
                    HashMap<String, Double> implicitAirways = getImplicit(fna1, fna2);
                    HashMap<String, Double> derivedAirways  = getDerived(fna1, fna2);
                    // An airway present in both maps keeps only its implicit entry, so getOptions
                    // sees the implicit distance, e.g. 0 for an airway through both fixes, rather
                    // than the summed derived one.
                    if( (implicitAirways != null) && (derivedAirways != null)) { // remove if in both
                        for(String key : implicitAirways.keySet()) {
                            derivedAirways.remove(key);
                        }
                    }
                    seg = new Segment(fna1, fna2, implicitAirways, derivedAirways);
                    // The new segment is handed to routeDb before any top pick is chosen, and the
                    // same object is added to this route's list.
                    putSegment(seg); // for future use
                    decoded.segs.add(seg); // for current use 
                }            	
            } else {
                // Reached when the name is not in fnaMap, when fna1 is null, or when neither fix
                // projects inside the view; in the last case a known fix is recorded here, and
                // because fna2 was assigned inside the condition, fna1 still advances past it
                // below.
                System.out.println("\tUnknown: " + fna2Name);
                unknownFna.add(fna2Name);
            }
            if (fna2 != null) { fna1 = fna2; }
        }
        // An empty list becomes null so finalizeDecoded skips top-pick selection while still
        // returning true for the route.
        if(decoded.segs != null && decoded.segs.size() == 0) {
            decoded.segs = null;
        }
        return (finalizeDecoded(route, true));
    }
    
    /**
     * Returns true whenever a Decoded exists, even with no segments, and false only for null. Top
     * picks are chosen only for a non-null segment list that has none yet, so a cached route
     * already finalized is not picked again. The route receives decoded, null included, and only
     * fresh decodes are written back to routeDb.
     */
    private boolean finalizeDecoded(Route route, boolean cacheDecoded) {
    	boolean returnValue = false; // false when nothing was decoded
        if(decoded != null) {
        	if(decoded.segs != null && !decoded.hasTopPicks()) { // don't have picks
        		setTopPickAirways(decoded.segs);
        	}
        	returnValue = true;        	
        }
        route.setDecoded(decoded);
        if(cacheDecoded) { putSegment(route); }
        return (returnValue);
    }
    
    /**
     * Resets every per-route field for route; strEnroute 0 and endEnroute numFna act as markers
     * that trimOffStarDp tests to know that no DP or STAR run was found.
     */
    private void initDecoded(Route route) {
        dpMap       = dpLookup.get(route.dArpt);
        starMap     = starLookup.get(route.aArpt);
        dpDiscoMap  = dpLookup.getDiscoveryMap(route.dArpt);
        starDiscoMap= starLookup.getDiscoveryMap(route.aArpt);
        fnaNames    = route.fnaNames;
        numFna      = fnaNames.size();
        decoded     = route.new Decoded();
        decoded.dpName      = null;
        decoded.strEnroute  = 0;
        decoded.starName    = null;
        decoded.endEnroute  = numFna;
        decoded.segs        = new ArrayList<Segment>();        
    }
            

    // ---------- explicitly named dp ----------
    private boolean findExplicitDp() {
	    // Scans forward from index 1 for the first name that is a DP in dpMap; the name after it
	    // must be a fix in that DP's map or the search fails outright, then the run extends over
	    // every following fix in the map. E.g. names A, D, X, Y, Z with X and Y in D's map gives
	    // strEnroute 3 and dpName D.Y.
	    DP dp = null;
	    for (int idx = 1; idx < numFna; idx++ ) {
	        String fnaName = fnaNames.get(idx);
	        if ( (dp = dpMap.get(fnaName)) != null) {   // found a dp entry
	            if (!dp.map.keySet().contains(fnaNames.get(++idx))) {
	                return false;
	            }
	            idx++;
	            // Stops at the list end or the first name outside the DP's map, leaving idx one
	            // past the run.
	            while (idx < numFna && dp.map.keySet().contains(fnaNames.get(idx))) { idx++; }
	            decoded.strEnroute = idx - 1;
	            decoded.dpName = fnaName + "." + fnaNames.get(decoded.strEnroute);
	            return true;
	        }
	    }
	    return false;
    }

    // ---------- implicitly named dp ----------
    private boolean findImplicitDp() {
        // Narrows the DP names to those whose discovery map lists each successive fix from index
        // 1, stopping at an unlisted fix or an empty intersection; found holds one surviving name,
        // chosen by HashSet iteration order when several remain. E.g. F1 listed by D1 and D2, F2
        // by D1 only, F3 unlisted: the loop breaks at 3, idx backs up to 2 and dpName becomes
        // D1.F2. A lone match at index 1 leaves idx 1 and is rejected.
        String found   = null;                             // name of last dp with which remaining fnas are in common
        Set<String> dpNames  = new HashSet<String>(dpMap.keySet()); // local copy to iterate over removing as needed
        int idx  = 1;
        for(idx = 1; idx < numFna; idx++) {          // walk forward ...stopping when a miss happens
            String fnaName = fnaNames.get(idx);
            if (!dpDiscoMap.keySet().contains(fnaName)) {
                break;
            }
            dpNames.retainAll(dpDiscoMap.get(fnaName));
            if(dpNames.size() == 0)  {
                break; // no more in common, break out
            }
            found = dpNames.iterator().next();
        }
        --idx; // back up one to last found
        if(idx > 1 && found != null) { // found one...set it up...
            decoded.dpName = found + "." + fnaNames.get(idx);
            decoded.strEnroute = idx;
            return true;
        }
        return false;
    }

     // ---------- explicitly named star ----------
    private boolean findExplicitStar() {
        // Mirror of findExplicitDp scanning backward from numFna - 2: the name before a STAR must
        // be in its map, and the run extends backward over fixes in the map. E.g. W, X, S, then
        // the last name, with only X in S's map ends at W, so endEnroute points at X and starName
        // is X.S.
        Star star;
        for (int idx = numFna - 2; idx > 0; idx--) {
            String fnaName = fnaNames.get(idx);
            if ( (star = starMap.get(fnaName)) != null) {   // found a star entry
                if (!star.map.keySet().contains(fnaNames.get(--idx))) {
                    return false;
                }
                idx--;
                // Stops at the first name outside the STAR's map or below strEnroute, leaving idx
                // one before the run.
                while (idx >= decoded.strEnroute && star.map.keySet().contains(fnaNames.get(idx))) { idx--; }
                decoded.endEnroute = idx + 1;
                decoded.starName = fnaNames.get(decoded.endEnroute) + "." + fnaName;
                return true;
            }
        }
        return false;
    }
    
    // ---------- implicitly named star ----------
    private boolean findImplicitStar() {
        // Backward mirror of findImplicitDp starting at numFna - 2; after ++idx the index is the
        // earliest fix still shared. Unlike the DP side, a single match at numFna - 2 is accepted,
        // since idx then equals numFna - 2, below numFna - 1. E.g. with numFna 10, F7 unlisted and
        // F8 listed by S1 gives starName F8.S1 and endEnroute 8.
        String found   = null;                             // name of last star with which remaining fnas are in common
        Set<String> starNames  = new HashSet<String>(starMap.keySet()); // local copy to iterate over removing as needed
        int idx  = 1;
        for(idx = numFna - 2; idx > 0; idx--) {          // walk backward ...stopping when a miss happens
            String fnaName = fnaNames.get(idx);
            if (!starDiscoMap.keySet().contains(fnaName)) {
                break;
            }
            starNames.retainAll(starDiscoMap.get(fnaName));
            if(starNames.size() == 0)  {
                break; // no more in common, break out
            }
            found = starNames.iterator().next();
        }
        ++idx; // back up one to last found
        if(idx <  numFna - 1 && found != null) { // found one...set it up...
            decoded.starName    = fnaNames.get(idx) + "." + found;
            decoded.endEnroute  = idx;
            return true;
        }
        return false;
    }
  
    /**
     * Explicit matches win; the implicit search runs only when the explicit one fails, and each
     * end is skipped when its lookup returned null. The STAR search runs after the DP search
     * because findExplicitStar stops at strEnroute. Ends still at their markers fall back to the
     * first and last names found in fnaMap.
     */
    private void trimOffStarDp() { 
        if (dpMap != null && !findExplicitDp() ) { // try to find dp 
            findImplicitDp();
        }
        if (starMap != null && !findExplicitStar())  { // try to find star
            findImplicitStar();
        }
        if(decoded.strEnroute == 0) {
            decoded.strEnroute = getNextKnown(0);
        }
        if(decoded.endEnroute == numFna) {
            decoded.endEnroute = getPrevKnown(numFna - 1);
        }
    }
  
    /**
     * Returns the first index at or after idx whose name is in fnaMap, or numFna when none is,
     * which decode treats as an empty enroute part.
     */
    private int getNextKnown(int idx) {
        while(idx < numFna) {
            String fnaName = fnaNames.get(idx);
            if(fnaMap.get(fnaName) != null) break;
            idx++;
        }
        return idx;
    }
    
    /**
     * Returns the last index at or before idx whose name is in fnaMap, or -1 when none is.
     */
    private int getPrevKnown(int idx) {
        while(idx >= 0) {
            String fnaName = fnaNames.get(idx);
            if(fnaMap.get(fnaName) != null) break;
            idx--;
        }
        return idx;
    }
    
    // ---------- see if fna in bounds ----------
    private boolean inBounds(Fna fna) {
        // Projects the fix to pixel coordinates and tests them against the cached projection size,
        // exclusive at the upper edge.
        int[] xy  = proj.mapLatLonToPixel(fna.getLatLon());
        int x = xy[0];
        int y = xy[1];
        return (x >= 0 && x < projWidth) && (y >= 0 && y < projHeight);
    }
    
    // ---------- get the implied airways ----------
    // return map of all airways through 2 fixes and measured distance;
    private HashMap<String, Double> getImplicit(Fna fna1, Fna fna2) {
        // Returns null when either fix lies on no airway. Airways through both fixes get distance
        // 0; each pair of different airways, one through each fix, whose intersection is a third
        // fix adds the key awy1-awy2 with the distance from that intersection to the straight
        // fna1-fna2 line, kept only below maxSegmentDeviation. The map can come back empty when
        // intersections exist but all are too far.
        List<Airway> airwayList1 = fnaToAirwayMap.get(fna1.getIdentifier());
        List<Airway> airwayList2 = fnaToAirwayMap.get(fna2.getIdentifier());
        HashMap<String, Double> implicitAirways = null;
        if (airwayList1 == null || airwayList2 == null) {
            return (implicitAirways);
        }
        // get the common ones first (i.e., want dist == 0)
        List<String> direct = HasName.getInCommon(airwayList1, airwayList2);
        if(direct != null && direct.size() > 0) {
            implicitAirways = new HashMap<String, Double>();
            for(String awy : direct) {
                implicitAirways.put(awy, 0.0);
            }
        }
        // now get 'other' routes; i.e., intersections within maxSegmentDeviation of the line from fna1 to fna2
        LineSegment lineSeg = new LineSegment(proj.mapLatLon(fna1.getLatLon()), proj.mapLatLon(fna2.getLatLon()), true);
        Fna fna;
        for (Airway awy1: airwayList1) {
            for(Airway awy2: airwayList2) {
                // A same-named pair is skipped because that airway is on both lists and already
                // has a distance-0 entry.
                if (awy1.getName().equals(awy2.getName())) { continue; } // find other ones
                if ( (fna = awy1.findIntersection(awy2)) == null ) { continue; } // no intersection
                // An intersection at fna1 or fna2 is skipped, so only turns at a third fix are
                // recorded.
                if (fna.equals(fna1) || (fna.equals(fna2))) { continue; }
                if (implicitAirways == null) {
                    implicitAirways = new HashMap<String, Double>();
                }
                // E.g. J1 through fna1 and J2 through fna2 meeting 120 units off the line gives
                // J1-J2 at 120, which is kept under 300.
                double dist = lineSeg.minDistanceFrom(proj.mapLatLon(fna.getLatLon()));
                if(dist < maxSegmentDeviation) {
                    implicitAirways.put(awy1.getName() + "-" + awy2.getName(), dist);
                }
            }
        }
        return (implicitAirways);
    }
    
    /* ----------
     * Draw a line between 2 points on the int grid, then count
     * the grid cells within the bounding box of the line that are
     * set and inside the mask. Returns -1 if a point is missing.
     */
    private double drawMaskCount(double[] xy1, double[] xy2) {
        // Because getDerived zeroes grid before calling, only cells of this line are marked, so
        // the result is the number of line cells that lie in coordsMask. E.g. a horizontal line
        // from x 10 to 109 with 60 of its cells in the mask returns 60.
        IncrementPointOnIntGrid ipoig = new IncrementPointOnIntGrid(grid);
        if(xy1 == null || xy2 == null) { return -1; };
        int x1 = (int) Math.round(xy1[0]);
        int x2 = (int) Math.round(xy2[0]);
        int y1 = (int) Math.round(xy1[1]);
        int y2 = (int) Math.round(xy2[1]);
        LineDrawler.addLine(x1, y1, x2, y2, ipoig);
        if(x1 > x2) { int t = x1; x1 = x2; x2 = t; }
        if(y1 > y2) { int t = y1; y1 = y2; y2 = t; }
        if(x1 < 0       ) { x1 = 0; }
        if(x2 >= projWidth ) { x2 = projWidth -1; }
        if(y1 < 0       ) { y1 = 0; }
        if(y2 >= projHeight) { y2 = projHeight -1; }
        int x, y;
        double cnt = 0;
        for(x = x1; x <= x2; x++) {
            for(y = y1; y <= y2; y++) {
                if (coordsMask[x][y] && grid[x][y] > 0) { cnt++; }
            }
        }
        return cnt;
    }
    
    
    // ---------- get the derived airways ----------
    // return map of any airway passing close enough to fna1 and fna2
    private HashMap<String, Double> getDerived(Fna fna1, Fna fna2) {
        // Scores each airway corridor by how many of its region coordinates fall on line cells,
        // divided by the masked line count segCnt, keeping those at or above thresh; e.g. 30 hits
        // over 100 masked cells gives 0.3, which passes 0.25. Survivors are kept only if the
        // distances from both end fixes to the airway polyline sum below maxSegmentDeviation, e.g.
        // 120 + 90 = 210. The corridor count ignores coordsMask while segCnt applies it.
        if (grid == null) {
            grid = new int[projWidth][projHeight];
        } else {
            // The grid is shared between calls and must be cleared so earlier lines do not add to
            // the counts.
            for(int[] row : grid) { Arrays.fill(row, 0); }
        }
        double[] xy1 = proj.mapLatLon(fna1.getLatLon());
        double[] xy2 = proj.mapLatLon(fna2.getLatLon());
        double segCnt = drawMaskCount(xy1, xy2); // fill segment grid with value
        List<String> closeAirways = new ArrayList<String>();
        for(String key : coordsMap.keySet()) {
            RegionCoords coords = coordsMap.get(key);
            double sum = 0;
            for (int[] xy : coords) {
                int x = xy[0];
                int y = xy[1];
                     if( ( x < 0 || (x >= projWidth )) || 
                         ((y < 0 || (y >= projHeight))) || (grid[x][y] <= 0) ) continue;
                sum = sum + 1;
            }
            // With segCnt 0, any corridor hit gives an infinite ratio and passes, while no hit
            // gives NaN, which fails the test.
            if( sum/segCnt >= thresh) {
                closeAirways.add(key);
            }
        }
        HashMap<String, Double> ans = new HashMap<String, Double>();
        for(String awyName : closeAirways) {
            Polyline polyline = new Polyline(xyMap.get(awyName), true);
            double dist = polyline.minDistanceFrom(new double[]{xy1[0], xy1[1]}) + polyline.minDistanceFrom(new double[]{xy2[0], xy2[1]});
            if (dist < maxSegmentDeviation)  {
                ans.put(awyName, dist);
            };
        }
        return ans;
    }

    // Try to fill in a top pick for each segment. Passes forward and backward
    // carry the neighbouring airway along; remaining gaps are filled by
    // trying candidate airway chains, best average distance first.
    private boolean setTopPickAirways(List<Segment> segs) {
        // First pass, forward: an explicit airway becomes the pick at distance 0 and the carried
        // name, and following segments whose implicit map holds that name take it with their own
        // distance. The carried name changes only at an explicit airway, so it skips over segments
        // that lack it, e.g. explicit J5, then {J1-J2}, then {J5: 0} still gives the third segment
        // J5.
        String last = null;
        for (Segment seg : segs) {
            if (seg.explicitAirway != null) {
            	last = seg.explicitAirway;
                setTopPick(seg, seg.explicitAirway, 0);
            } else if (seg.implicitAirways != null && seg.implicitAirways.containsKey(last)) {
                setTopPick(seg, last, seg.implicitAirways.get(last));
            }
        }
        // Second pass: a segment still unpicked whose only implicit entry is a single airway, not
        // a '-' pair, takes it.
        for (Segment seg : segs) {
            if (!seg.hasTopPick() && seg.implicitAirways != null && seg.implicitAirways.size() == 1) {
                String awyName = seg.implicitAirways.keySet().iterator().next();
                if (!awyName.contains("-")) {  // use sole substitution
                    setTopPick(seg, awyName, seg.implicitAirways.get(awyName));
                }
            }
        }
        // Third pass, backward: each picked segment's pick is carried to earlier consecutive
        // segments whose implicit map holds it, and the carry resets at the first segment that
        // lacks it.
        last = null;
        for (int i = segs.size() - 1; i >= 0; i--) {
        	Segment seg = segs.get(i);
        	if (seg.hasTopPick()) {
        		last = seg.getTopPick();
        	} else if (seg.implicitAirways != null && seg.implicitAirways.containsKey(last)) {
                setTopPick(seg, last, seg.implicitAirways.get(last));
        	} else {
        		last = null;
        	}
        }
        // The empty pick is set directly, bypassing setTopPick's limit, so findStartNextGap treats
        // these segments as picked and getOptions returns null for them.
        for (Segment seg : segs) {
        	// no options at all: mark with an empty top pick
        	   if (!seg.hasTopPick() && 
        			   (seg.implicitAirways == null || seg.implicitAirways.size() == 0) && 
        			   (seg.derivedAirways == null || seg.derivedAirways.size() == 0)) {
        		   seg.setTopPick("", Double.POSITIVE_INFINITY);
        	   }
        }
        // trial and error...apply options...repeat until no more can be found... or can't apply
        boolean someChange  = true;
        // Each round turns the current gaps into candidate chains and applies them; rounds stop
        // when one sets nothing or no gap remains.
        List<int[]> gaps    = findGaps(segs);
        while ( (someChange == true) && (gaps != null && gaps.size() > 0)) {
            someChange = false;
            for (int[] gap: gaps) {
                List<Candidate> options = getOption(segs, gap);
                if (applyOptions(segs, options)) { someChange = true; }
            }
            gaps    = findGaps(segs);
        }
        decoded.setTopPicks(true);
        return  (gaps == null || gaps.size() == 0);
    }
    
    /**
     * Rejects distances at or above maxSegmentDeviation, so an option of exactly 300 is not taken;
     * the return value tells applyOptions whether anything changed.
     */
    private boolean setTopPick(Segment seg, String topPick, double tpDist) {
        if (tpDist < maxSegmentDeviation) {
            seg.setTopPick(topPick, tpDist);
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Moves idx to the first unpicked segment and writes gap[0] as the picked segment just before
     * it, so the gap starts on an anchor; gap is 0,0 when the scan stops at index 0, and the last
     * index twice when nothing is unpicked, in which case the returned idx equals the size. E.g.
     * picks Y, N, N, Y from 0 give idx 1 and gap[0] 0.
     */
    private int findStartNextGap(List<Segment> segs, int idx, int[] gap) {
        int len = segs.size();
        Segment seg = null;
        while( idx < len) {
            seg = segs.get(idx);
            if (!seg.hasTopPick()) break;  
            idx++;    
        }
        if(idx == 0) {
            gap[0] = 0;
            gap[1] = 0;
        } else if (idx < segs.size()) {
            gap[0] = idx - 1;
            gap[1] = idx;
        } else {
            gap[0] = idx - 1;
            gap[1] = idx - 1;
        }
        return idx;
    }    
    
    /**
     * Advances past unpicked segments to one that is picked or hasNoAirway and writes its index as
     * gap[1], so the gap ends on that segment, or on the last segment when the list runs out.
     * Continuing the example, the scan from 1 stops at 3, giving gap 0 to 3.
     */
    private int findEndOfGap(List<Segment> segs, int idx, int[] gap) {
        int len = segs.size();
        Segment seg = null;
        while(idx < len) {
            seg = segs.get(idx);
            if(seg.hasNoAirway() || seg.hasTopPick()) {
                break;
            }
            idx++;
        }
        if (idx == segs.size()) {
            gap[1] = idx - 1;
        } else {
            gap[1] = idx;
        }
        return idx;
    }

    /**
     * Each search resumes at the end segment of the previous gap, so an anchor between two gaps
     * belongs to both, e.g. Y, N, Y, N, Y gives gaps 0 to 2 and 2 to 4. A null or empty list
     * returns null, which setTopPickAirways treats as having no gaps.
     */
    private List<int[]> findGaps(List<Segment> segs) {
        List<int[]> list = new ArrayList<int[]>();
        if(segs == null || segs.size() == 0) {
            return null;
        }
        int[] gap;
        int i   = 0;
        int len = segs.size();
        while (i < len) {
            gap = new int[2];
            i = findStartNextGap(segs, i, gap);
            if (i == len) break;
            i = findEndOfGap(segs, i, gap);
            list.add(gap);
        }
        return list;
    }
    
    // apply candidates best (lowest average) first; stop at the first unusable one
    private boolean applyOptions(List<Segment> segs, List<Candidate> list) {
        // Each candidate lays its keys on consecutive segments from strIdx and sets only segments
        // still unpicked, so a cheaper chain claims shared segments first and later ones fill only
        // what is left; anchors inside a chain are skipped as already picked. E.g. J1,J1-J2,J2 at
        // 13.3 and J1,J3,J3 at 50 over the same gap: the first sets the middle segment to J1-J2.
        Collections.sort(list);
        boolean atLeastOne = false;
        for (Candidate candidate : list) {
            if (Double.isNaN(candidate.getAvg()) || Double.isInfinite(candidate.getAvg())) {
                return false;
            }
            String[] keys = candidate.getKeys();
            int idx = candidate.strIdx;
            for (int i = 0; i < candidate.distList.size(); i++) {
                Segment seg = segs.get(idx);
                if (!seg.hasTopPick() && setTopPick(seg, keys[i], candidate.distList.get(i))) {
                    atLeastOne = true;
                }
                idx++;
            }
        }
        return atLeastOne;
    }
    
    /**
     * A chain of airway names for consecutive segments starting at segment strIdx; key holds the
     * names joined by ',' and distList one distance per segment, while avg caches the average with
     * NaN meaning not yet computed.
     */
    class Candidate implements Comparable<Candidate>{
        String key;
        int strIdx;
        double avg = Double.NaN;
        List<Double> distList = new ArrayList<Double>();
        public Candidate(String key, int idx, double d) { 
            this.key = key; 
            this.strIdx = idx; 
            distList.add(d);
        }
        public Candidate(String key, int idx, Collection<Double> ds) { 
            this.key = key; 
            this.strIdx = idx; 
            distList.addAll(ds);
        }
        /**
         * Returns a new candidate with one more name and distance, leaving this one unchanged so
         * that separate branches of growCandidates can extend the same prefix, each with its own
         * list and avg cache.
         */
        public Candidate grow(String key, double d) {
            Candidate candidate = new Candidate(this.key, this.strIdx, this.distList); 
            candidate.key = candidate.key + "," + key;
            candidate.distList.add(d);
            return (candidate);
        }
        public String[] getKeys() { return (key.split("[,]")); }
        /**
         * Splits on both ',' and '-' so a pair key like J1-J2 yields J2, the airway a following
         * segment must continue on.
         */
        public String getLastKey() {
            String[] strs = key.split("[,-]");
            return (strs[strs.length - 1].trim());
        }
        /**
         * Divides the distance sum by the segment count, less 0.5 for a '-' pair at either end of
         * a multi-key chain. E.g. J1, J1-J2, J2 at 0, 40, 0 averages 40/3, about 13.3, while
         * J1-J2, J2 at 40, 0 averages 40/1.5, about 26.7. An empty list gives infinity.
         */
        public double getAvg() {
            if(Double.isNaN(avg)) {
                avg = 0; 
                for(Double d : distList) { avg = avg + d; }
                double num = distList.size();
                // names with '-' count as half a segment at either end of the chain
                if (num > 1) {
                	String[] keys = getKeys();
                	if(keys[0].contains("-")) { num = num - 0.5; }
                	if(keys[keys.length - 1].contains("-")) { num = num - 0.5; }
                }
                if (num <= 0) {
                	avg = Double.POSITIVE_INFINITY;
                } else {
                	avg = avg/num;
                }
            }
            return avg;
           }
        @Override
        public String toString() { return("Bob (" + key + "): " + getAvg()); };
        @Override
        public int compareTo(Candidate o) { 
            double avg  = getAvg();
            double oAvg = o.getAvg();
            if( avg < oAvg)  { return -1; }
            if( avg > oAvg)  { return  1; }
            return 0;
        }
    }
   

    private List<Candidate> getOption(List<Segment> segs, int[] strEndIdx) {
        return getOption(segs, strEndIdx[0], strEndIdx[1]);
    }
    
    /**
     * Collects the option map of every segment in the inclusive range, then starts a candidate
     * from each option of each position except the last and grows it through the following
     * positions, so every prefix-linked chain from any position is listed, partial ones included.
     * Stored indexes are offset by strIdx. The end position contributes single-segment candidates
     * only when it is unpicked, as when a gap runs to the list end.
     */
    private List<Candidate> getOption(List<Segment> segs, int strIdx, int endIdx) {
        List<HashMap<String, Double>> options = new ArrayList<HashMap<String, Double>>();
        // get all options first before going forward
        for(int i = strIdx; i <= endIdx; i++) {
            options.add(getOptions(segs.get(i)));
        }
        List<Candidate> candidates = new ArrayList<Candidate>();            
        int len = options.size();
        HashMap<String, Double> current;
        Candidate candidate;
        int last = len -1;
        for(int i = 0; i < last; i++) {
            current = options.get(i);
            // A null map marks a segment with an empty pick, and no chain starts there.
            if (current == null) { continue; }
            for(String key: current.keySet()) {
                candidate = new Candidate(key, i + strIdx, current.get(key));
                candidates.add(candidate);
                growCandidates(candidate, options, i + 1, candidates);
            }
        }
        // add in last if needed...similar to above but no growing
        if(!segs.get(endIdx).hasTopPick()) { // end of gap...add in as needed
            int idx = len - 1;
            current = options.get(idx);
            for(String key : current.keySet()) {
                candidates.add(new Candidate(key, idx + strIdx, current.get(key)));
            }
        }
        return(candidates);
    }

    /**
     * Depth-first extension: each option at idx whose name starts with the chain's last airway
     * name is appended and recursed on, adding every intermediate chain to list. After J1-J2 the
     * keys J2 and J2-J7 both continue. Growth stops at the end of options or at a null map.
     */
    private boolean growCandidates(Candidate candidate, List<HashMap<String, Double>> options, int idx, List<Candidate> list) {
        if( idx >= options.size()) return false;
        String lastKey = candidate.getLastKey();
        HashMap<String, Double> current = options.get(idx);
        if (current == null) return false;
        Candidate nextCandidate;
        boolean atLeastOne = false;
        for(String key : current.keySet()) {
              if(key.startsWith(lastKey)) {
                nextCandidate = candidate.grow(key, current.get(key)); 
                list.add(nextCandidate);
                atLeastOne = true;
                growCandidates(nextCandidate, options, idx + 1, list);
            }            
        }
        return(atLeastOne);
    }
    
    
    /**
     * A picked segment offers only its pick and tpDist, or null when the pick is empty; an
     * unpicked one offers implicit and derived entries merged, keeping the smaller distance for a
     * name found in both.
     */
    private HashMap<String, Double> getOptions(Segment seg) {
        HashMap<String, Double> map = null;
        if (seg.hasTopPick()) {
        	if (!seg.getTopPick().isEmpty()) {
        		map = new HashMap<String, Double>();
        		map.put(seg.getTopPick(), seg.tpDist);
        	}
        } else {
            map = new HashMap<String, Double>();
            if(seg.implicitAirways != null) {
                for(String key : seg.implicitAirways.keySet()) {
                    Double dist = map.get(key);
                    if(dist == null || (dist > seg.implicitAirways.get(key))) {
                        map.put(key, seg.implicitAirways.get(key));
                    }
                }                
            }
            if(seg.derivedAirways != null) {
                for(String key : seg.derivedAirways.keySet()) {
                    Double dist = map.get(key);
                    if(dist == null || (dist > seg.derivedAirways.get(key))) {
                        map.put(key, seg.derivedAirways.get(key));
                    }
                }                
            }
        }            
        return (map);
    }
    
    
    
    
    // ---------- create a hash of fna to airways
    private static HashMap<String, List<Airway>> getFnaToAirwayMap(HashMap<String, Airway> airwayMap) {
        // Inverts the airway fix lists into fix identifier to airways; an airway is listed once
        // per occurrence of the fix in its own list.
        HashMap<String, List<Airway>> map = new HashMap<String, List<Airway>>();
        List<Airway> list;

        for (Airway aw: airwayMap.values()) {
            for(Fna fna : aw.getFnaList()) {
                list = map.get(fna.getIdentifier());
                if (list == null) {
                    list = new ArrayList<Airway>();
                    map.put(fna.getIdentifier(), list);
                }
                list.add(aw);
            } 
        }
        return (map);
    }

    // ---------- make mask of invalid areas ----------
    private static boolean[][] makeMask(HashMap<String, RegionCoords> coordsMap, int width, int height) {
        // Marks every in-bounds corridor cell, then works on a grid subsampled by stride: dilation
        // by 4, a boundary traced by EdgeWalk from a start found by sliding toward index 0 from
        // the centre, and cuts from border cells off that boundary, followed by a
        // dilate-then-erode closing of radius 15. The result is scaled back to full size, closed
        // again with radius 20 and inverted.
        boolean[][] grid = new boolean[width][height];
        for (RegionCoords coords : coordsMap.values()) {
            for (int[] xy : coords.getCoords()) {
                int x = xy[0];
                int y = xy[1];
                if (x >= 0 && x < width && y >= 0 && y < height) {
                    grid[x][y] = true;
                }
            }
        }

        // 1st get rid of airways carrying outside grid
        int stride = 20;        // subsample factor
        boolean[][] grid1   = subSample(grid, stride);
        int d1 = grid1.length;
        int d2 = grid1[0].length;
        int radius = 4;
        boolean[][] grid2 = new boolean[d1][d2];
        grid2 = MathMorph.dilate(grid1, radius, grid2);
        // After the swap grid1 holds the dilated grid for EdgeWalk, and grid2 serves as scratch
        // for the closing below.
        boolean[][] tmp = grid1; grid1 = grid2; grid2 = tmp;
        
        EdgeWalk ew = new EdgeWalk(grid1);
        int i = d1/2;
        int j = d2/2;
        boolean changed = true;

        // Slides the start toward index 0 in each dimension over set cells, repeating until
        // neither move is possible, so getEdge starts where the lower neighbour on each axis is
        // clear or off the grid.
        while (changed) {
            changed = false;
            while (i > 0 && grid1[i - 1][j]) {
                i--;
                changed = true;
            }
            while (j > 0 && grid1[i][j - 1]) {
                j--;
                changed = true;
            }
        }
        List<Point> list = ew.getEdge(i, j);
        
        for(boolean[] row : grid1) { Arrays.fill(row, false);}; // clear grid

        for (Point pnt : list) {
            grid1[pnt.x][pnt.y] = true;
        }
        // The grid now holds only the boundary from getEdge; cut is applied at each border cell of
        // the subsampled grid that is off that boundary.
        CutCopyPaste ccp = new CutCopyPaste(grid1, false);
        int w = d1 -1;
        int h = d2 -1;
        
        for(i = 0; i < d1; i++) {
            if(!grid1[i][0]) { ccp.cut(i, 0, 1.0); }
            if(!grid1[i][h]) { ccp.cut(i, h, 1.0); }
        }
        for(j = 0; j < d2; j++) {
            if(!grid1[0][j]) { ccp.cut(0, j, 1.0); }
            if(!grid1[w][j]) { ccp.cut(w, j, 1.0); }
        } 

        radius = 15;
        // close small gaps
        grid2 = MathMorph.dilate(grid1, radius, grid2);
        grid1 = MathMorph.erode(grid2, radius, grid1);
        
        // Scaling back uses the full width and height, so the mask matches the projection even
        // when the size is not a multiple of stride.
        grid1 = superSample(grid1, stride, width, height);
        radius = 20;
        grid = MathMorph.dilate(grid1, radius, grid);
        grid1 = MathMorph.erode(grid, radius, grid1);
        // coordsMask ends up true where the closed shape is absent.
        for(i = 0; i < width; i++) {
            for(j = 0; j < height; j++) {
                grid[i][j] = !grid1[i][j];
            }
        }
        return (grid);
    }  
    
    /**
     * Repeats each source cell stride times along each axis, and the last source cell also covers
     * any remainder. E.g. width 1010 from 50 columns gives columns 0 to 48 twenty pixels each and
     * column 49 the last 30.
     */
    private static boolean[][] superSample(boolean[][] grid, int stride, int width, int height) {
        boolean[][] dest = new boolean[width][height];
        for (int i = 0, ii = 0, iCnt = 0; i < width; i++, iCnt++) {
            if (iCnt == stride && ii < grid.length - 1) {
                ii++;
                iCnt = 0;
            }
            for (int j = 0, jj = 0, jCnt = 0; j < height; j++, jCnt++) {
                if (jCnt == stride && jj < grid[0].length - 1) {
                    jj++;
                    jCnt = 0;
                }
                dest[i][j] = grid[ii][jj];
            }
        }
        return (dest);
    }

    /**
     * Takes the cell at offset stride/2 of each full stride by stride block, dropping any
     * remainder. E.g. width 1010 with stride 20 gives 50 columns sampled at 10, 30, up to 990.
     */
    private static boolean[][] subSample(boolean[][] grid, int stride) {
        int width  = grid.length/stride;
        int height = grid[0].length/stride;
        boolean[][] dest = new boolean[width][height];
        for (int i = 0, ii = stride/2; i < width; i++, ii += stride) {
            for (int j = 0, jj = stride/2; j < height; j++, jj += stride) {                   
                dest[i][j] = grid[ii][jj];
            }
        }
        return (dest);
    }
    
    // ---------- db access ----------
    private Segment getSegment(String fna1Name, String fna2Name) {
        // Cached segments are keyed by the name Segment.getName builds from the two fix
        // identifiers.
        return routeDb.getDecodedSegment( Segment.getName(fna1Name, fna2Name), fnaMap);
    }
    
    private Segment putSegment(Segment seg) {
        routeDb.addDecodedSegment(seg);
        return seg;
    }
    
    private Decoded getDecoded(Route route) {
        // Looked up before initDecoded, so a hit skips trimming and segment building entirely.
        return routeDb.getDecodedRoute(route, fnaMap);
    }

    private Decoded putSegment(Route route) {
        // Stores the whole route with its decoded result; the value returned is the current
        // decoded field, not anything read back from routeDb.
        routeDb.addDecodedRoute(route);
        return decoded;
    }

    
}
