package gov.priretec.gsd.fiqas.verification.aspect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * class RegionCoords : represents a region -- typically an airspace (ARTCC or
 * sector) but could be a rectangular domain -- as a list of grid coordinates
 * together with their minimum bounding rectangle.
 * 
 */
public class RegionCoords implements Iterable<int[]> {

	private String name;
	private List<int[]> coords; // a list of grid coordinates
	/**
	 * Layout is {min first, min second, max first, max second} over all coords.
	 */
	private int[] mbr;

	private void init(String name) {	
		this.name = name;
		// Example: adding (3,5) and then (1,7) gives {1,5,3,7}. While empty, min stays above max.
		mbr = new int[] { Integer.MAX_VALUE, Integer.MAX_VALUE,
				Integer.MIN_VALUE, Integer.MIN_VALUE }; // if no coordinates
														// in this region, then
														// this is an
														// intersection-free
														// mbr
		this.coords = new ArrayList<int[]>();
	}

	/**
	 * This instance is accumulated via addCoord()/addAllCoord() calls
	 * 
	 */
	public RegionCoords(String name) {
		init(name);
	}

	/**
	 * This instance is populated from (duplicate) passed corresponding data
	 * (coords, mbr)
	 * 
	 * @param name
	 * @param coords
	 *            - assume sorted
	 * @param mbr
	 */
	public RegionCoords(String name, Collection<int[]> coords, int[] mbr) {
		this.name = name;
		copyInit(coords, mbr);
	}

	/**
	 * This instance accumulates the coords, and computes the mbr while doing so
	 * 
	 * @param name
	 * @param coords
	 */
	public RegionCoords(String name, Collection<int[]> coords) {
		init(name);
		for (int[] coord : coords) {
			addCoord(coord[0], coord[1]);
		}
	}

	/**
	 * This instance can save memory and computation since most of the data is
	 * made available already. This instance is populated directly from the
	 * passed data (coords, mbr). This constructor saves on copying and
	 * recomputing from parts better computed from the corresponding whole parts
	 * (i.e., stand-alone, internal region computation).
	 * 
	 * Caution! Be very careful with this one! Violate its correctness contract
	 * at your own risk, as it may be costly and potentially debilitatingly
	 * insidious to your subsequent output determinacy, correctness, and
	 * evaluation efforts.
	 * 
	 * @param name
	 * @param coords
	 *            - assume sorted
	 * @param mbr
	 * @param usePassedMemory
	 */
	public RegionCoords(String name, List<int[]> coords, int[] mbr,
			boolean usePassedMemory) {
		// When true, the list and mbr array are shared with the caller, so changes on either side
		// show on both. The mbr is taken as given, never recomputed, so it must already match
		// coords.
		if (usePassedMemory) {
			this.coords = coords;
			this.mbr = mbr;
		} else {
			copyInit(coords, mbr);
		}
		this.name = name;
	}

	/**
	 * When true, the caller's coordinate arrays are kept as they are. When false, each is copied
	 * into a new two-element array. In both cases the mbr is computed from the coordinates.
	 */
	public RegionCoords(String name, Iterable<int[]> coords,
			boolean usePassedMemory) {
		if (usePassedMemory) {
			init(name);
			this.coords = new ArrayList<int[]>();
			for (int[] coord : coords) {
				addCoord(coord);
			}
		} else {
			init(name);
			for (int[] coord : coords) {
				addCoord(coord[0], coord[1]);
			}
		}
	}

	public RegionCoords(String name, Collection<int[]> coords,
			boolean usePassedMemory) {
		if (usePassedMemory) {
			init(name);
			this.coords = new ArrayList<int[]>(coords.size());
			for (int[] coord : coords) {
				addCoord(coord);
			}
		} else {
			init(name);
			addAllCoord(coords);
		}
	}

	/**
	 * When true, the list is new but the coordinate arrays and the mbr array are the caller's.
	 * When false, everything is copied.
	 */
	public RegionCoords(String name, Iterable<int[]> coords, int[] mbr,
			boolean usePassedMemory) {
		if (usePassedMemory) {
			this.coords = new ArrayList<>();
			for (int[] coord : coords) {
				this.coords.add(coord);
			}
			this.mbr = mbr;
		} else {
			copyInit(coords, mbr);
		}
		this.name = name;
	}

	public RegionCoords(String name, Collection<int[]> coords, int[] mbr,
			boolean usePassedMemory) {
		if (usePassedMemory) {
			this.coords = new ArrayList<>(coords.size());
			for (int[] coord : coords) {
				this.coords.add(coord);
			}
			this.mbr = mbr;
		} else {
			copyInit(coords, mbr);
		}
		this.name = name;
	}

	/**
	 * Deep copy, so later edits to the passed arrays do not reach this instance.
	 */
	private void copyInit(Collection<int[]> coords, int[] mbr) {
		this.coords = new ArrayList<int[]>(coords.size());
		for (int[] coord : coords) {
			this.coords.add(Arrays.copyOf(coord, coord.length));
		}
		this.mbr = Arrays.copyOf(mbr, mbr.length);
	}

	private void copyInit(Iterable<int[]> coords, int[] mbr) {
		this.coords = new ArrayList<int[]>();
		for (int[] coord : coords) {
			this.coords.add(Arrays.copyOf(coord, coord.length));
		}
		this.mbr = Arrays.copyOf(mbr, mbr.length);
	}

	///////////////////////////////////// Public

	public void addCoord(int[] xy) {
		if (mbr[0] > xy[0]) {
			mbr[0] = xy[0];
		}
		if (mbr[1] > xy[1]) {
			mbr[1] = xy[1];
		}
		if (mbr[2] < xy[0]) {
			mbr[2] = xy[0];
		}
		if (mbr[3] < xy[1]) {
			mbr[3] = xy[1];
		}
		coords.add(xy);
	}

	public void addCoord(int x, int y) {
		addCoord(new int[] { x, y });
	}

	public void addAllCoord(Collection<int[]> coords) {
		for (int[] coord : coords) {
			addCoord(coord[0], coord[1]);
		}
	}

	public String getName() {
		return name;
	}

	public int[] getMbr() {
		return mbr;
	}

	/**
	 * Returns the live list. Coords added through it bypass the mbr update.
	 */
	public List<int[]> getCoords() {
		return coords;
	}

	/**
	 * Linear scan; compares only the first two elements of each coordinate.
	 */
	public boolean contain(int[] xy) {
		for (int[] coord : coords) {
			if (coord[0] == xy[0] && coord[1] == xy[1]) {
				return true;
			}
		}

		return false;
	}

	@Override
	public Iterator<int[]> iterator() {
		return coords.iterator();
	}

	public int size() {
		return coords.size();
	}
}
