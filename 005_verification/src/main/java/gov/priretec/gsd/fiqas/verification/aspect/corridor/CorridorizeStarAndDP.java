/*
 * Splits each Star or DP procedure graph into runs, which are chains of fixes between stop points,
 * and builds a projected Polyline and a RegionCorridor for each run. getRuns splits a graph and
 * addToRun walks one chain. getCorridorWidth gives each fix a width from its great-circle distance
 * to the procedure's airport. getStarMaps and getDpMaps fill maps the caller passes in, keyed by
 * getRunName, and project as they go, so one Projection must serve both the build and any later
 * drawing. star and dp are drivers: they read the input files, keep one airport's procedures and
 * draw the result.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import gov.priretec.gsd.fiqas.cartography.GreatCircle;
import gov.priretec.gsd.fiqas.cartography.Projection;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Polyline;
import gov.priretec.gsd.fiqas.verification.aspect.RegionCorridor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CorridorizeStarAndDP extends Utility
	{
	public static void main(String []args)
		{
		System.out.println("Start CorridorizeStarAndDP");
		String aprtname = "ATL"; 
		// Only the DP path runs here; star takes the same airport prefix.
		dp(aprtname);
		System.out.println("Finish CorridorizeStarAndDP");
		}
	public static void star(String aprtname)
		{
		System.out.println("STAR...");
		String FADDS_STAR_FILENAME = "/mnt/share/data/fadds/archive/Aug222013-Oct172013/STARDP.txt";
		HashMap<String, Star> starMap = FaddsReader.readStarFromStarDpFile(FADDS_STAR_FILENAME);		
		String FADDS_NATFIX_FILENAME = "/mnt/share/data/fadds/archive/Aug222013-Oct172013/NATFIX.txt";
		HashMap<String, Fna> AirportMap = FaddsReader.readFixesFromNatfixFile(FADDS_NATFIX_FILENAME, "ARPT");
		HashMap<String, Polyline> segMap = new HashMap<String, Polyline>(); 
		HashMap<String, RegionCorridor> corridorMap = new HashMap<String, RegionCorridor>(); 
		
		Projection proj = Projection.newCiwsInstance();
		proj.flip();
		HashMap<String, Star> tmpMap = new HashMap<String, Star>(); 
		for(String name : starMap.keySet())
			{
			// Keeps only procedures whose map key begins with the given airport name; all others
			// are dropped before any corridor work.
			if(name.startsWith(aprtname))tmpMap.put(name, starMap.get(name));
			}
		starMap = tmpMap;
		
		// Fills segMap and corridorMap in place, both keyed by run name, so they can be drawn
		// together.
		getStarMaps(starMap, AirportMap, proj, segMap, corridorMap);			
		String OUT_FILENAME = "/mnt/user/someuser/tmp/starCorridor.png";
		Utility.drawStarCorridor(proj, segMap, corridorMap, OUT_FILENAME);
		System.out.println(OUT_FILENAME);
		}
	public static void dp(String aprtname)
		{
		System.out.println("DP...");
		String FADDS_STAR_FILENAME = "/mnt/share/data/fadds/archive/Aug222013-Oct172013/STARDP.txt";
		HashMap<String, DP> dpMap = FaddsReader.readDpFromStarDpFile(FADDS_STAR_FILENAME);		
		String FADDS_NATFIX_FILENAME = "/mnt/share/data/fadds/archive/Aug222013-Oct172013/NATFIX.txt";
		HashMap<String, Fna> AirportMap = FaddsReader.readFixesFromNatfixFile(FADDS_NATFIX_FILENAME, "ARPT");
		HashMap<String, Polyline> segMap = new HashMap<String, Polyline>(); 
		HashMap<String, RegionCorridor> corridorMap = new HashMap<String, RegionCorridor>(); 
		
		Projection proj = Projection.newCiwsInstance();
		proj.flip();
		HashMap<String, DP> tmpMap = new HashMap<String, DP>(); 
		for(String name : dpMap.keySet())
			{
			if(name.startsWith(aprtname))tmpMap.put(name, dpMap.get(name));
			}
		dpMap = tmpMap;
		
		getDpMaps(dpMap, AirportMap, proj, segMap, corridorMap);			
		String OUT_FILENAME = "/mnt/user/someuser/tmp/dpCorridor.png";
		// The same drawing routine serves DP corridors as well as Star corridors.
		Utility.drawStarCorridor(proj, segMap, corridorMap, OUT_FILENAME);
		System.out.println(OUT_FILENAME);
		
		}
	/**
	 * Shared default limits, used by the overloads that take no CorridorArgs.
	 */
	public static final CorridorArgs defualtCorriidorArgs = new CorridorArgs();
	/**
	 * Limits for getCorridorWidth: distances below minDist get minWidth, distances at or above
	 * maxDist get maxWidth, and widths are linear in between; maxDist also caps the first fix's
	 * width in a run.
	 */
	public static class CorridorArgs
		{
		final double minDist;
		final double maxDist;
		final double minWidth;
		final double maxWidth;
		public CorridorArgs()
			{
			// Defaults: distances 25 to 150, in the units GreatCircle.getDistance returns, and
			// widths 2 to 10.
			this(25, 150, 2, 10);
			}
		public CorridorArgs(double minDist, double maxDist,
				double minWidth, double maxWidth)
			{
			this.minDist = minDist;
			this.maxDist = maxDist;
			this.minWidth = minWidth;
			this.maxWidth = maxWidth;
			}
		}
	public static void getStarMaps(HashMap<String, Star> starMap, HashMap<String, Fna> airportMap, 
			Projection proj, HashMap<String, Polyline> destPolyMap, HashMap<String, RegionCorridor> destCorridorMap)
		{
		getStarMaps(starMap, airportMap, defualtCorriidorArgs, proj, destPolyMap, destCorridorMap);
		}
	/**
	 * For each procedure key, finds the airport fix, splits the procedure into runs and stores a
	 * Polyline and a corridor for every run of two or more fixes. A later run with an equal name
	 * overwrites an earlier one in both destination maps.
	 */
	public static void getStarMaps(HashMap<String, Star> starMap, HashMap<String, Fna> airportMap,
			CorridorArgs corridorArgs,
			Projection proj, HashMap<String, Polyline> destPolyMap, HashMap<String, RegionCorridor> destCorridorMap)
		{
		
		for(String key : starMap.keySet())
			{
			Star star = starMap.get(key);			
			// The airport name is the key text before the first ':'; a key without ':' makes
			// substring throw StringIndexOutOfBoundsException.
			String aprtName = key.substring(0, key.indexOf(":"));
			Fna aprt = airportMap.get(aprtName);
			// On a miss, names shorter than four characters are retried with a 'K' prefix, so
			// 'ABC' is retried as 'KABC'; longer names are looked up only as given.
			if(aprt==null && aprtName.length()<4)
				{
				aprtName = "K"+aprtName;
				aprt = airportMap.get(aprtName);
				}
			// Procedures whose airport is still unknown are logged and add nothing to either map.
			if(aprt==null)
				{
				System.out.println("Skipping Stars for " + aprtName);
				continue;
				}
			double []arptLatLon = aprt.getLatLon();
			List<List<Fna>> runs = getRuns(star); 
			for(List<Fna> run : runs)
				{
				int len = run.size();
				if(len<=1)continue; 
				// Each width is capped by the previous one, so widths never grow along a run;
				// starting at maxDist means only the limits cap the first fix.
				double lastDist = corridorArgs.maxDist;
				double []distances = new double[len];
				double [][]xys = new double[len][]; 
				for(int i = 0; i<len; i++)
					{
					double [] latLon = run.get(i).getLatLon();
					// With the defaults, fixes at 200, 87.5 and 150 from the airport give 10, then
					// 6, then 10 capped to 6.
					distances[i] = lastDist = getCorridorWidth(corridorArgs, arptLatLon, latLon, lastDist);					
					xys[i] = proj.mapLatLon(latLon);					
					}
				String runName = getRunName(key, run.get(0).getName(), run.get(len-1).getName());
				Polyline poly = new Polyline(xys, true);
				destPolyMap.put(runName, poly); 
				// distances and xys share indexes, so each vertex's width reaches
				// getBothAskewPolylines in step with its point.
				RegionCorridor corridor = new RegionCorridor(poly.getBothAskewPolylines(distances)); 
				destCorridorMap.put(runName, corridor);
				}	
			}
		}
	public static void getDpMaps(HashMap<String, DP> dpMap, HashMap<String, Fna> airportMap, 
			Projection proj, HashMap<String, Polyline> destPolyMap, HashMap<String, RegionCorridor> destCorridorMap)
		{
		getDpMaps(dpMap, airportMap, defualtCorriidorArgs, proj, destPolyMap, destCorridorMap);
		}
	/**
	 * Same steps as the Star overload, but it uses the DP run split and prints a counter for each
	 * procedure and each run.
	 */
	public static void getDpMaps(HashMap<String, DP> dpMap, HashMap<String, Fna> airportMap,
			CorridorArgs corridorArgs,
			Projection proj, HashMap<String, Polyline> destPolyMap, HashMap<String, RegionCorridor> destCorridorMap)
		{
		int idx1 = 0;
		for(String key : dpMap.keySet())
			{
			System.out.println(++idx1);
			DP dp = dpMap.get(key);			
			String aprtName = key.substring(0, key.indexOf(":"));
			Fna aprt = airportMap.get(aprtName);
			if(aprt==null && aprtName.length()<4)
				{
				aprtName = "K"+aprtName;
				aprt = airportMap.get(aprtName);
				}
			if(aprt==null)
				{
				System.out.println("Skipping DPs for " + aprtName);
				continue;
				}
			double []arptLatLon = aprt.getLatLon();
			List<List<Fna>> runs = getRuns(dp); 
			int idx2 = 0;
			for(List<Fna> run : runs)
				{
				System.out.println("\t"+ ++idx2);
				int len = run.size();
				if(len<=1)continue; 
				double lastDist = corridorArgs.maxDist;
				double []distances = new double[len];
				double [][]xys = new double[len][]; 
				for(int i = 0; i<len; i++)
					{
					double [] latLon = run.get(i).getLatLon();
					distances[i] = lastDist = getCorridorWidth(corridorArgs, arptLatLon, latLon, lastDist);					
					xys[i] = proj.mapLatLon(latLon);					
					}
				String runName = getRunName(key, run.get(0).getName(), run.get(len-1).getName());
				Polyline poly = new Polyline(xys, true);
				destPolyMap.put(runName, poly); 
				RegionCorridor corridor = new RegionCorridor(poly.getBothAskewPolylines(distances)); 
				destCorridorMap.put(runName, corridor);
				}	
			}
		}
	public static HashMap<String, RegionCorridor> getCorridorMap(HashMap<String, Polyline> polylineMap, HashMap<String, double[]> airportLatLonMap, Projection proj)
		{
		return null;
		}
	/**
	 * Projects every run of every Star without widths; unlike getStarMaps, it needs no airport
	 * lookup and keeps single-fix runs.
	 */
	public static HashMap<String, Polyline> getStarPolylineMap(HashMap<String, Star> starMap, Projection proj)
		{
		HashMap<String, Polyline> map = new HashMap<String, Polyline>(); 
		for(String key : starMap.keySet())
			{
			Star star = starMap.get(key);
			List<List<Fna>> runs = getRuns(star); 
			for(List<Fna> run : runs)
				{
				int len = run.size();				
				double[][]xys = new double[len][]; 
				for(int i = 0; i<len; i++)
					{
					xys[i] = proj.mapLatLon(run.get(i).getLatLon());					
					}
				String runName = getRunName(key, run.get(0).getName(), run.get(len-1).getName());
				map.put(runName, new Polyline(xys, true));
				}
			}
		return map;
		}
	/**
	 * DP counterpart of getStarPolylineMap, with the same naming and the same handling of
	 * single-fix runs.
	 */
	public static HashMap<String, Polyline> getDpPolylineMap(HashMap<String, DP> dpMap, Projection proj)
		{
		HashMap<String, Polyline> map = new HashMap<String, Polyline>(); 
		for(String key : dpMap.keySet())
			{
			DP dp = dpMap.get(key);
			List<List<Fna>> runs = getRuns(dp); 
			for(List<Fna> run : runs)
				{
				int len = run.size();				
				double[][]xys = new double[len][]; 
				for(int i = 0; i<len; i++)
					{
					xys[i] = proj.mapLatLon(run.get(i).getLatLon());					
					}
				String runName = getRunName(key, run.get(0).getName(), run.get(len-1).getName());
				map.put(runName, new Polyline(xys, true));
				}
			}
		return map;
		}
	public static HashMap<String, double [][]> getXyMap(Star star, Projection proj)
		{
		return projectLatLon(getLatLonMap(star), proj);
		}
	public static HashMap<String, double [][]> getXyMap(DP dp, Projection proj)
		{
		return projectLatLon(getLatLonMap(dp), proj);
		}
	public static HashMap<String, double [][]> getLatLonMap(Star star)
		{
		return getLatLonMap(star, null); 	
		}
	/**
	 * Adds one entry per run to latlonMap, or to a new map when it is null, so several procedures
	 * can be merged into one map. Run names are built from star.getName() rather than a map key.
	 */
	public static HashMap<String, double [][]> getLatLonMap(Star star, HashMap<String, double [][]> latlonMap)
		{
		String starName = star.getName();
		System.out.println(star.getName());
		List<List<Fna>> runs = getRuns(star);
		if(latlonMap==null)latlonMap = new HashMap<>();
		for(List<Fna> run : runs)
			{
			int len = run.size();
			double [][] latLons = new double[len][];
			for(int i = 0; i<len; i++)
				{
				latLons[i] = run.get(i).getLatLon();
				}
			String runName = getRunName(starName, run.get(0).getName(), run.get(len-1).getName());
			latlonMap.put(runName, latLons);		
			} 
		return latlonMap;
		}	
	public static HashMap<String, double [][]> getLatLonMap(DP dp)
		{
		return getLatLonMap(dp, null); 	
		}
	/**
	 * Same as the Star form; entries are named from dp.getName().
	 */
	public static HashMap<String, double [][]> getLatLonMap(DP dp, HashMap<String, double [][]> latlonMap)
		{
		String dpName = dp.getName();
		System.out.println(dp.getName());
		List<List<Fna>> runs = getRuns(dp);
		if(latlonMap==null)latlonMap = new HashMap<>();
		for(List<Fna> run : runs)
			{
			int len = run.size();
			double [][] latLons = new double[len][];
			for(int i = 0; i<len; i++)
				{
				latLons[i] = run.get(i).getLatLon();
				}
			String runName = getRunName(dpName, run.get(0).getName(), run.get(len-1).getName());
			latlonMap.put(runName, latLons);		
			} 
		return latlonMap;
		}
	/**
	 * A stop node is a transition start, or any node whose in-degree plus out-degree exceeds 2;
	 * runs go from each stop node to the next stop node or a dead end. For example, with edges
	 * A-B, A-C, B-D, C-D and D-E and A a transition start, D counts 3, so the runs are A-B-D,
	 * A-C-D and D-E.
	 */
	public static List<List<Fna>> getRuns(Star star)
		{
		/* Find Decision Points */		
		List<List<Fna>> ans = new ArrayList<List<Fna>>();		
		HashMap<Node, Integer> map = new HashMap<>();
		for(Node nn : star.map.values())
			{
			
			// Each node's out-degree is added when it is visited, and 1 is added for every
			// incoming edge, so the total is in-degree plus out-degree.
			Integer cnt = map.get(nn);
			if(cnt==null)map.put(nn, nn.nexts.size());
			else map.put(nn, cnt + nn.nexts.size());
			for(Node n : nn.nexts)
				{
				cnt = map.get(n);
				if(cnt==null)map.put(n, 1);
				else map.put(n, cnt + 1);
				}
			}
		// Transition starts are stop nodes even with a low count, so each transition begins its
		// own run.
		Set<Node> nodes = new HashSet<>(star.trans); 
		for(Node n : map.keySet())
			{
			if(map.get(n)>2)nodes.add(n);
			}
		// HashSet iteration order is unspecified, so the order of runs in ans can vary.
		for(Node node : nodes)
			{
			getRuns(node, nodes, ans);
			}		
		return ans;
		}
	/**
	 * Emits one run per outgoing edge of node, each beginning with node's fix. addToRun ends a run
	 * at a stop node, which becomes its last fix, at a fix without successors, or at a node with
	 * several successors, which the two-argument getRuns then expands.
	 */
	private static void getRuns(Node node, Set<Node> stopNodes, List<List<Fna>> ans)
		{
		if(node==null)return;		 
		for(Node n : node.nexts)
			{
			List<Fna> list = new ArrayList<Fna>();
			list.add(node.fna);
			Node nextSplit = addToRun(n, stopNodes, list);			
			ans.add(list);			
			getRuns(nextSplit, ans);
			}		
		}
	/**
	 * Stop nodes here are merge points, reached by more than one edge. Runs start at each basic
	 * start, each transition start and each stop node not already handled; the run list and each
	 * run are then reversed.
	 */
	public static List<List<Fna>> getRuns(DP dp)
		{		
		// Only in-degree is counted, so a branch point ends a run only through addToRun's
		// several-successors case.
		HashMap<Node, Integer> map = new HashMap<>();
		for(Node nn : dp.map.values())
			{			
			for(Node n : nn.nexts)
				{
				Integer cnt = map.get(n);
				if(cnt==null)map.put(n, 1);
				else map.put(n, cnt + 1);
				}
			}
		List<List<Fna>> ans = new ArrayList<List<Fna>>();
		Set<Node> stopNodes = new HashSet<Node>();
		for(Node n : map.keySet())
			{
			if(map.get(n)>1)stopNodes.add(n);
			}
		Set<Node> doneNodes = new HashSet<Node>();
		for(Node node : dp.basics)
			{
			List<Fna> list = new ArrayList<Fna>();
			// The start is removed so the walk isn't halted at its own first fix. The node where
			// the walk stopped, a branch node or null, is then added to both stopNodes and
			// doneNodes.
			stopNodes.remove(node);
			node=addToRun(node, stopNodes, list);
			stopNodes.add(node);
			doneNodes.add(node);
			ans.add(list);
			}
		if(dp.hasTrans())
			{
			for(Node node : dp.trans)
				{
				// Transition walks use no stop set, so each one runs through merge points to a
				// dead end and expands branches recursively.
				getRuns(node, ans);
				doneNodes.add(node);				
				}
			}
		// Iterates over a copy because the body removes and re-adds entries of stopNodes.
		Set<Node> tmpNodes = new HashSet<Node>(stopNodes); 
		for(Node node : tmpNodes)
			{
			// Transition starts and nodes where an earlier walk halted get no run of their own
			// here.
			if(doneNodes.contains(node))continue;
			List<Fna> list = new ArrayList<Fna>();
			Node start = node;
			stopNodes.remove(start);
			node=addToRun(start, stopNodes, list);
			stopNodes.add(start);
			doneNodes.add(node);
			ans.add(list);
			}
		// reverseList swaps in place, so both the order of runs and the fix order inside each
		// stored run are flipped; a run [A, B, C] becomes [C, B, A].
		ans = reverseList(ans);
		for(List<Fna> run : ans)
			{
			run = reverseList(run);			
			}
		return ans;
		}
	/**
	 * For base 'X:Y', first fix 'A' and last fix 'E', the name is 'X:Y(A-E)'.
	 */
	private static String getRunName(String baseName, String firstFnaName, String lastFnaName)
		{
		return baseName + "(" + firstFnaName + "-" + lastFnaName + ")";
		}
	/**
	 * Swaps ends toward the middle in place and returns the same list; with an odd size the middle
	 * element stays put.
	 */
	private static <T> List<T> reverseList(List<T> list)
		{
		int len = list.size();
		for(int i = 0, ii = len-1; i<ii; i++, ii--)
			{
			T tmp = list.get(i);
			list.set(i, list.get(ii));
			list.set(ii, tmp);
			}
		return list;
		}
	/**
	 * With no stop set, a run ends only at a dead end or at a node with several successors, whose
	 * edges are then expanded recursively.
	 */
	private static List<List<Fna>> getRuns(Node node, List<List<Fna>> ans)
		{
		if(node==null)return ans;		 
		for(Node n : node.nexts)
			{
			List<Fna> list = new ArrayList<Fna>();
			list.add(node.fna);
			Node nextSplit = addToRun(n, null, list);			
			ans.add(list);
			getRuns(nextSplit, ans);
			}		
		return ans;
		}
	/**
	 * Appends node's fix, then follows single-successor links recursively. Returns null when node
	 * is null, is in stopNodes (its fix still appended) or has no successors; returns node itself
	 * when it has two or more successors, so that node is both the run's last fix and the next
	 * start.
	 */
	private static Node addToRun(Node node, Collection<Node> stopNodes, List<Fna> ans)
		{
		if(node==null)return null;
		ans.add(node.fna);
		if(stopNodes!=null && stopNodes.contains(node))return null;
		switch(node.nexts.size())
			{
			case 0:				return null;
			case 1:				return addToRun(node.nexts.get(0), stopNodes, ans);
			default:			return node;
			}
		}
	/**
	 * Uses the shared default limits.
	 */
	private static double getCorridorWidth(double [] latLon1, double [] latLon2, double md)
		{
		return getCorridorWidth(defualtCorriidorArgs, latLon1, latLon2, md);
		}
	/* Width grows linearly with distance between the points, clamped to the args' limits and to maxDist */
	private static double getCorridorWidth(CorridorArgs ca, double []latLon1, double []latLon2, double maxDist)
		{ 
		double d;
		double gcd = GreatCircle.getDistance(latLon1, latLon2);
		// With the defaults, gcd 87.5 gives 2 + 8 * 62.5 / 125 = 6, gcd 20 gives 2 and gcd 150
		// gives 10.
		if(gcd>=ca.maxDist) 	 											d = ca.maxWidth;
		else if(gcd<ca.minDist)													d =  ca.minWidth;
		else																	d = ca.minWidth +
																					(ca.maxWidth-ca.minWidth) *
																					 (gcd-ca.minDist) / 
																					 (ca.maxDist-ca.minDist);
		// Callers pass the previous fix's width as maxDist, or CorridorArgs.maxDist for a run's
		// first fix.
		if(d>maxDist)
			d = maxDist;
		return d;
		}
	}
