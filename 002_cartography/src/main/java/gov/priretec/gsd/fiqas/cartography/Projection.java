/*
 * Maps between grid pixel positions and latitude/longitude by wrapping a ucar.unidata.geoloc
 * projection with a scale and a shift for each axis. The Lambert, stereographic and Google
 * factories first move a chosen origin lat-lon to projection point (0,0). Every factory then sets
 * the projection's default map area to the grid size and passes it to a constructor that copies
 * that size into the intended width and height. Sub-domains, axis flips and rescaling change only
 * the scale, shift, offset and size fields and keep the same ucar projection. getProjSpec and
 * getGridSpec write proj-style strings that newInstance parses back into a projection.
 */
package gov.priretec.gsd.fiqas.cartography;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ucar.unidata.geoloc.LatLonPoint;
import ucar.unidata.geoloc.LatLonPointImpl;
import ucar.unidata.geoloc.ProjectionImpl;
import ucar.unidata.geoloc.ProjectionPoint;
import ucar.unidata.geoloc.ProjectionPointImpl;
import ucar.unidata.geoloc.ProjectionRect;
import ucar.unidata.geoloc.projection.LambertAzimuthalEqualArea;
import ucar.unidata.geoloc.projection.LambertConformal;
import ucar.unidata.geoloc.projection.Stereographic;
import ucar.unidata.util.Parameter;

/**
 * Instances are mutable: flip, flop, setXYOrigin and setScale change the object they are called
 * on, while getSubDomain and the copy constructors return new objects.
 */
public class Projection {

	/**
	 * Prints a round trip and some corners. A 200 by 200 sub-domain of the HRRR grid is written
	 * out as spec strings, rebuilt from them, and both copies are mapped at the same pixel so the
	 * two lat-lon pairs can be compared. Then the four corner lat-lons of two full grids are
	 * printed.
	 */
	public static void main(String[] args) {

		// Test the projection strings
		Projection proj1 = newHrrrInstance();
		// Parent pixel (100,200) becomes this sub-domain's (0,0), and its grid spec will carry
		// +x_strt=100.0 +x_end=300.0 +y_strt=200.0 +y_end=400.0.
		proj1 = proj1.getSubDomain(100, 200, 200, 200);
		final String projSpec = proj1.getProjSpec();
		final String gridSpec = proj1.getGridSpec();
		final String name = proj1.getName();
		System.out.println("ProjSpec: " + projSpec);
		System.out.println("GridSpec: " + gridSpec);

		// newInstance rebuilds the full grid from the two strings and then re-applies the sub-grid
		// keys, so proj2 reports a size of 200 by 200.
		final Projection proj2 = newInstance(name, projSpec, gridSpec);
		System.out.println("proj2 size: " + proj2.getIntendedWidth() + ", "
				+ proj2.getIntendedHeight());
		final double[] latlon1 = proj1.mapXY(40, 60);
		final double[] latlon2 = proj2.mapXY(40, 60);
		System.out.println(latlon1[0] + ", " + latlon1[1]);
		System.out.println(latlon2[0] + ", " + latlon2[1]);

		List<Projection> projs = new ArrayList<Projection>();
		projs.add(newCiwsInstance());
		projs.add(newHrrrInstance());
		for (Projection projMap : projs) {
			int width = projMap.getIntendedWidth();
			int height = projMap.getIntendedHeight();
			System.out.println(projMap.getName() + " " + width + "x" + height);
			// Decremented so the corners below use the last valid pixel index, for example 1798
			// and 1058 for the 1799 by 1059 HRRR grid.
			width = width - 1;
			height = height - 1;

			// Corners are visited lower-left, upper-left, upper-right, lower-right, which matches
			// the default LowerLeft origin where y grows upward.
			double[] ll = projMap.mapXY(0, 0);
			System.out.format("%.6f, %.6f\n", ll[0], ll[1]);

			double[] ul = projMap.mapXY(0, height);
			System.out.format("%.6f, %.6f\n", ul[0], ul[1]);

			double[] ur = projMap.mapXY(width, height);
			System.out.format("%.6f, %.6f\n", ur[0], ur[1]);

			double[] lr = projMap.mapXY(width, 0);
			System.out.format("%.6f, %.6f\n", lr[0], lr[1]);

			if (projMap.getName().equals("CONUS HRRR")) {
				// Averages the lat-lons of pixels (0,0) and (1,1), which approximates the point
				// half a pixel in along the diagonal, for comparison with the fixed corner values
				// printed below.
				double[] zero = projMap.mapXY(0, 0);
				double[] one = projMap.mapXY(1, 1);
				System.out.println(((zero[0] + one[0]) / 2) + ", "
						+ ((zero[1] + one[1]) / 2));
				zero = projMap.mapXY(width, height);
				one = projMap.mapXY(width + 1, height + 1);
				System.out.println(((zero[0] + one[0]) / 2) + ", "
						+ ((zero[1] + one[1]) / 2));
				System.out
						.println(":corner_lats = 21.13812f, 47.84364f, 47.84364f, 21.13812f\n"
								+ ":corner_lons = -122.7195f, -134.0986f, -60.90137f, -72.28046f;");
			}
		}
	}

	/**
	 * Names the grid corner that holds pixel (0,0): x grows away from the named left or right
	 * side, and y grows away from the named lower or upper edge.
	 */
	public enum XYOrigin {

		LowerLeft, UpperLeft, UpperRight, LowerRight;

		/**
		 * True when both origins lie on the same left or right side, for example LowerLeft and
		 * UpperLeft; setXYOrigin flops the x axis when this is false.
		 */
		boolean sameX(XYOrigin xyOrg) {
			if ((xyOrg == XYOrigin.LowerLeft || xyOrg == XYOrigin.UpperLeft)
					&& (this == XYOrigin.LowerLeft || this == XYOrigin.UpperLeft)) {
				return true;
			} else if ((xyOrg == XYOrigin.LowerRight || xyOrg == XYOrigin.UpperRight)
					&& (this == XYOrigin.LowerRight || this == XYOrigin.UpperRight)) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * True when both origins lie on the same lower or upper edge, for example LowerLeft and
		 * LowerRight; setXYOrigin flips the y axis when this is false.
		 */
		boolean sameY(XYOrigin xyOrg) {
			if ((xyOrg == XYOrigin.LowerLeft || xyOrg == XYOrigin.LowerRight)
					&& (this == XYOrigin.LowerLeft || this == XYOrigin.LowerRight)) {
				return true;
			} else if ((xyOrg == XYOrigin.UpperLeft || xyOrg == XYOrigin.UpperRight)
					&& (this == XYOrigin.UpperLeft || this == XYOrigin.UpperRight)) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Every factory starts with LowerLeft; only flip and flop change it, and they read it to
	 * decide how to recompute the shift.
	 */
	private XYOrigin xyOrigin = XYOrigin.LowerLeft;
	/**
	 * getSubDomain passes this same reference on to every sub-domain, while the copy constructors
	 * take a constructCopy of it.
	 */
	private ProjectionImpl ucarProj = null;
	/**
	 * A negative value means the axis has been flopped or flipped, so pixel numbers run against
	 * the projection axis.
	 */
	private double xScale = 0;
	private double yScale = 0;
	// xScale and yScale are inverse of ucarProj's scale
	private double xShift = 0.0;
	// xShift and yShift include xOffset and yOffset shifts
	private double yShift = 0.0;
	// xShift and yShift are the evaluated xy coordinate of ucarProj lat-lon
	// origin
	private int width = 0;
	/**
	 * Set from the rounded default map area, then replaced by getSubDomain and setScale; flip and
	 * flop read it to place the far edge of the window.
	 */
	private int height = 0;
	// width and height are the intended rending size in pixel
	private double xOffset = 0.0;
	private double yOffset = 0.0;

	// xOffset and yOffset are the shift in pixel from the original proj. So
	// [xOffset, yOffset] are the pixel coord of the intended lat-lon origin in
	// original proj

	protected Projection() {
	}

	/**
	 * Used by every factory. setUcarAndScaleProj copies the rounded map area into width and
	 * height, while shifts and offsets keep their zero defaults, so pixel (0,0) is projection
	 * point (0,0).
	 */
	private Projection(ProjectionImpl proj, double xScale, double yScale) {
		setUcarAndScaleProj(proj, xScale, yScale);
	}

	/**
	 * Renames only the copy, because the copy constructor gave it its own ucar projection through
	 * constructCopy.
	 */
	public Projection(Projection proj, String name) {
		this(proj);
		ucarProj.setName(name);
	}

	/**
	 * The ucar projection is duplicated with constructCopy, so a later setName or
	 * setDefaultMapArea on the copy leaves proj unchanged; every other field is a plain value
	 * copy.
	 */
	public Projection(Projection proj) {
		this.xyOrigin = proj.xyOrigin;
		this.ucarProj = proj.ucarProj.constructCopy();
		this.xScale = proj.xScale;
		this.yScale = proj.yScale;
		this.xShift = proj.xShift;
		this.yShift = proj.yShift;
		this.width = proj.width;
		this.height = proj.height;
		this.xOffset = proj.xOffset;
		this.yOffset = proj.yOffset;
	}

	/**
	 * Missing projSpec keys come back as NaN, a missing +lat_1 or +lat_2 falls back to +lat_0, and
	 * a missing +w or +h gives 0. Only "lcc" and "laea" are built and any other +proj value
	 * throws. If any sub-grid key is present, the result is cut down with getSubDomain: x_strt and
	 * y_strt give the offset, and end minus start, truncated to int, gives the size.
	 */
	public static Projection newInstance(String name, String projSpec,
			String gridSpec) {
		String projType = getProjType(projSpec);
		double radius = getRadius(projSpec);
		double centerLat = getCenterLat(projSpec);
		double centerLon = getCenterLon(projSpec);
		double par1 = getFirstStdParallel(projSpec);
		double par2 = getSecondStdParallel(projSpec);
		double falseEast = getFalseEasting(projSpec);
		double falseNorth = getFalseNorthing(projSpec);
		double dx = getDx(gridSpec);
		double dy = getDy(gridSpec);
		int width = getWidth(gridSpec);
		int height = getHeight(gridSpec);
		double[] subGrid = getSubGridStartEnds(gridSpec);
		Projection out;
		// A switch on a String needs a non-null value; getProjType returns null when "+proj=" is
		// absent, and the switch then throws NullPointerException instead of reaching default.
		switch (projType) {
		case "lcc":
			out = newLambertInstanceWithFalse(name, centerLat, centerLon, par1,
					par2, falseEast, falseNorth, radius, width, height, dx, dy);
			break;
		case "laea":
			out = newLambertAzimuthalEqualAreaInstance(name, centerLat,
					centerLon, falseEast, falseNorth, radius, width, height,
					dx, dy);
			break;
		default:
			throw new RuntimeException("Project type (" + projType
					+ ") not currently supported");
		}
		// Example: "+x_strt=100.0 +x_end=300.0 +y_strt=200.0 +y_end=400.0" becomes
		// getSubDomain(100, 200, 200, 200).
		if (subGrid != null) {
			out = out.getSubDomain(subGrid[0], subGrid[1],
					(int) (subGrid[2] - subGrid[0]),
					(int) (subGrid[3] - subGrid[1]));
		}
		return out;
	}

	/**
	 * Each spec reader finds the first occurrence of its key and skips the key's length, six
	 * characters for "+proj=". It then reads up to the next space or the end of the string, so
	 * "+proj=lcc +lat_0=38.5" gives "lcc".
	 */
	private static String getProjType(String projSpec) {
		int startIdx = projSpec.indexOf("+proj=");
		if (startIdx >= 0) {
			startIdx = startIdx + 6;
			int endIdx = projSpec.indexOf(' ', startIdx);
			endIdx = endIdx < 0 ? projSpec.length() : endIdx;
			return projSpec.substring(startIdx, endIdx);
		} else {
			return null;
		}
	}

	/**
	 * Returns NaN when "+r=" is absent; text that is not a number makes Double.parseDouble throw
	 * NumberFormatException.
	 */
	private static double getRadius(String projSpec) {
		int startIdx = projSpec.indexOf("+r=");
		if (startIdx >= 0) {
			startIdx = startIdx + 3;
			int endIdx = projSpec.indexOf(' ', startIdx);
			endIdx = endIdx < 0 ? projSpec.length() : endIdx;
			return Double.parseDouble(projSpec.substring(startIdx, endIdx));
		} else {
			return Double.NaN;
		}
	}

	private static double getCenterLat(String projSpec) {
		int startIdx = projSpec.indexOf("+lat_0=");
		if (startIdx >= 0) {
			startIdx = startIdx + 7;
			int endIdx = projSpec.indexOf(' ', startIdx);
			endIdx = endIdx < 0 ? projSpec.length() : endIdx;
			return Double.parseDouble(projSpec.substring(startIdx, endIdx));
		} else {
			return Double.NaN;
		}
	}

	private static double getCenterLon(String projSpec) {
		int startIdx = projSpec.indexOf("+lon_0=");
		if (startIdx >= 0) {
			startIdx = startIdx + 7;
			int endIdx = projSpec.indexOf(' ', startIdx);
			endIdx = endIdx < 0 ? projSpec.length() : endIdx;
			return Double.parseDouble(projSpec.substring(startIdx, endIdx));
		} else {
			return Double.NaN;
		}
	}

	/**
	 * With no "+lat_1=" the centre latitude is used instead, so a spec that holds only +lat_0
	 * gives both parallels that latitude.
	 */
	private static double getFirstStdParallel(String projSpec) {
		int startIdx = projSpec.indexOf("+lat_1=");
		if (startIdx >= 0) {
			startIdx = startIdx + 7;
			int endIdx = projSpec.indexOf(' ', startIdx);
			endIdx = endIdx < 0 ? projSpec.length() : endIdx;
			return Double.parseDouble(projSpec.substring(startIdx, endIdx));
		} else {
			return getCenterLat(projSpec);
		}
	}

	/**
	 * Same fallback to +lat_0 as for the first parallel.
	 */
	private static double getSecondStdParallel(String projSpec) {
		int startIdx = projSpec.indexOf("+lat_2=");
		if (startIdx >= 0) {
			startIdx = startIdx + 7;
			int endIdx = projSpec.indexOf(' ', startIdx);
			endIdx = endIdx < 0 ? projSpec.length() : endIdx;
			return Double.parseDouble(projSpec.substring(startIdx, endIdx));
		} else {
			return getCenterLat(projSpec);
		}
	}

	private static double getFalseEasting(String projSpec) {
		int startIdx = projSpec.indexOf("+x_0=");
		if (startIdx >= 0) {
			startIdx = startIdx + 5;
			int endIdx = projSpec.indexOf(' ', startIdx);
			endIdx = endIdx < 0 ? projSpec.length() : endIdx;
			return Double.parseDouble(projSpec.substring(startIdx, endIdx));
		} else {
			return Double.NaN;
		}
	}

	private static double getFalseNorthing(String projSpec) {
		int startIdx = projSpec.indexOf("+y_0=");
		if (startIdx >= 0) {
			startIdx = startIdx + 5;
			int endIdx = projSpec.indexOf(' ', startIdx);
			endIdx = endIdx < 0 ? projSpec.length() : endIdx;
			return Double.parseDouble(projSpec.substring(startIdx, endIdx));
		} else {
			return Double.NaN;
		}
	}

	private static double getDx(String gridSpec) {
		int startIdx = gridSpec.indexOf("+dx=");
		if (startIdx >= 0) {
			startIdx = startIdx + 4;
			int endIdx = gridSpec.indexOf(' ', startIdx);
			endIdx = endIdx < 0 ? gridSpec.length() : endIdx;
			return Double.parseDouble(gridSpec.substring(startIdx, endIdx));
		} else {
			return Double.NaN;
		}
	}

	private static double getDy(String gridSpec) {
		int startIdx = gridSpec.indexOf("+dy=");
		if (startIdx >= 0) {
			startIdx = startIdx + 4;
			int endIdx = gridSpec.indexOf(' ', startIdx);
			endIdx = endIdx < 0 ? gridSpec.length() : endIdx;
			return Double.parseDouble(gridSpec.substring(startIdx, endIdx));
		} else {
			return Double.NaN;
		}
	}

	/**
	 * Integer.parseInt rejects a decimal such as "1799.0", so +w must be a whole number;
	 * getGridSpec writes it that way through getOriginalWidth.
	 */
	private static int getWidth(String gridSpec) {
		int startIdx = gridSpec.indexOf("+w=");
		if (startIdx >= 0) {
			startIdx = startIdx + 3;
			int endIdx = gridSpec.indexOf(' ', startIdx);
			endIdx = endIdx < 0 ? gridSpec.length() : endIdx;
			return Integer.parseInt(gridSpec.substring(startIdx, endIdx));
		} else {
			return 0;
		}
	}

	private static int getHeight(String gridSpec) {
		int startIdx = gridSpec.indexOf("+h=");
		if (startIdx >= 0) {
			startIdx = startIdx + 3;
			int endIdx = gridSpec.indexOf(' ', startIdx);
			endIdx = endIdx < 0 ? gridSpec.length() : endIdx;
			return Integer.parseInt(gridSpec.substring(startIdx, endIdx));
		} else {
			return 0;
		}
	}

	/**
	 * Returns {xStart, yStart, xEnd, yEnd}, an order that differs from the order the keys are read
	 * below. It returns null only when none of the four keys appear, and any absent key among them
	 * stays 0.
	 */
	private static double[] getSubGridStartEnds(String gridSpec) {
		double xStart = 0;
		double yStart = 0;
		double xEnd = 0;
		double yEnd = 0;
		boolean found = false;
		// "+x_strt=" is eight characters long, hence the skip of 8; "+x_end=" is seven.
		int startIdx = gridSpec.indexOf("+x_strt=");
		if (startIdx >= 0) {
			startIdx = startIdx + 8;
			int endIdx = gridSpec.indexOf(' ', startIdx);
			endIdx = endIdx < 0 ? gridSpec.length() : endIdx;
			xStart = Double.parseDouble(gridSpec.substring(startIdx, endIdx));
			found = true;
		}
		startIdx = gridSpec.indexOf("+x_end=");
		if (startIdx >= 0) {
			startIdx = startIdx + 7;
			int endIdx = gridSpec.indexOf(' ', startIdx);
			endIdx = endIdx < 0 ? gridSpec.length() : endIdx;
			xEnd = Double.parseDouble(gridSpec.substring(startIdx, endIdx));
			found = true;
		}
		startIdx = gridSpec.indexOf("+y_strt=");
		if (startIdx >= 0) {
			startIdx = startIdx + 8;
			int endIdx = gridSpec.indexOf(' ', startIdx);
			endIdx = endIdx < 0 ? gridSpec.length() : endIdx;
			yStart = Double.parseDouble(gridSpec.substring(startIdx, endIdx));
			found = true;
		}
		startIdx = gridSpec.indexOf("+y_end=");
		if (startIdx >= 0) {
			startIdx = startIdx + 7;
			int endIdx = gridSpec.indexOf(' ', startIdx);
			endIdx = endIdx < 0 ? gridSpec.length() : endIdx;
			yEnd = Double.parseDouble(gridSpec.substring(startIdx, endIdx));
			found = true;
		}
		if (!found) {
			return null;
		} else {
			return new double[] { xStart, yStart, xEnd, yEnd };
		}
	}

	/**
	 * newPolarStereographicInstance moves the given origin lat-lon to pixel (0,0) of a 1121 by 881
	 * grid with a pixel size of 4.7625.
	 */
	public static Projection newHrapInstance() {
		return newPolarStereographicInstance("HRAP", 90, -105, 0.9330127018922193,
				23.098, -119.036, ProjectionImpl.EARTH_RADIUS, 1121, 881, 4.7625);
	}

	public static Projection newAfwaInstance() {
		System.err.println("THIS PROJECTION IS NOT FULLY CORRECT");
		System.err.println("THIS PROJECTION IS NOT FULLY CORRECT");
		System.err.println("THIS PROJECTION IS NOT FULLY CORRECT");
		return newLambertInstance("AFWA", 37.99999, -97, 38, 38, 23.14185,
				-119.2673, 6367.47, 1170, 720, 4);
	}

	/**
	 * Lat-lon grids map grid indices directly: pixel (i,j) is at latitude 19.995 + 0.01*j and
	 * longitude -130.005 + 0.01*i.
	 */
	public static Projection newMrmsOldInstance() {
		return newLatLonInstance("NSSL Old", 19.995, -130.005, .01, .01, 7001,
				3501);
	}

	public static Projection newMrmsInstance() {
		return newLatLonInstance("MRMS", 20.00, -130.00, 0.01, 0.01, 7000, 3500);
	}

	/**
	 * Keeps parent CIWS pixels 1880 through 4999 in x and 790 through 3044 in y. The name stays
	 * "CoSPA 09" because getSubDomain keeps the same ucar projection.
	 */
	public static Projection newCospa09Instance() {
		int xOffset = 1880;
		int yOffset = 790;
		int width = 3120;
		int height = 2255;
		Projection tmpProj = newCIWSInstance("CoSPA 09");
		return tmpProj.getSubDomain(xOffset, yOffset, width, height);
	}

	/**
	 * Same parent grid, x from 2800 through 5119 and y from 1500 through 3099; the window ends
	 * exactly at the parent's right edge.
	 */
	public static Projection newCospa08Instance() {
		int orgX = 2800;
		int orgY = 1500;
		int sizeX = 2320;
		int sizeY = 1600;
		Projection tmpProj = newCIWSInstance("CoSPA 08");
		return tmpProj.getSubDomain(orgX, orgY, sizeX, sizeY);
	}

	public static Projection newRucInstance() {
		boolean t = true;
		if (t) {
			throw new RuntimeException(
					"This is not the projection you are looking for");
		}
		return newLambertInstance("NE HRRR", 39.3, -110, 31.56444, -106.75,
				999, 699, 3.1);
	}

	/**
	 * north and east are the latitude and longitude of pixel (0,0), passed as orgLat and orgLon;
	 * 38.5 and -97.5 are the single standard parallel and the central meridian.
	 */
	public static Projection newHrrrInstance() {
		double north = 21.138;
		double east = -122.720;
		double radius = 6367.47;
		return newLambertInstance("HRRR", 38.5, -97.5, north, east, radius,
				1799, 1059, 3.0);
	}

	public static Projection newCiwsInstance() {
		return newCIWSInstance("CIWS");
	}

	/**
	 * The pixel counts are divided by downScale and downScale is used as the size of a pixel, so
	 * the covered area stays the same. For example, downScale 2 gives a 2560 by 1760 grid, and the
	 * false easting of 2560 lands at pixel 1280. A downScale of 3 truncates to 1706 by 1173.
	 */
	public static Projection newCiwsInstance(double downScale) {
		return newLambertAzimuthalEqualAreaInstance("CIWS downScale("
				+ downScale + ")", 38, -98, 2560, 1760, 6370.997,
				(int) (5120 / downScale), (int) (3520 / downScale), downScale);
	}

	/**
	 * A false easting and northing of 2560 and 1760 with a pixel size of 1 put the centre point
	 * (38, -98) at pixel (2560, 1760), the middle of the 5120 by 3520 grid.
	 */
	private static Projection newCIWSInstance(String name) {
		return newLambertAzimuthalEqualAreaInstance(name, 38, -98, 2560, 1760,
				6370.997, 5120, 3520, 1);
	}

	public static Projection newOpcInstance() {
		return newLambertAzimuthalEqualAreaInstance("OPC", 25.5, -80, 2320.5,
				1105.5, 6370.997, 5720, 3260, 1);
	}

	/**
	 * km is compared with ==, so only exactly 2.5 or 5 is accepted and anything else throws
	 * IllegalArgumentException. Both sizes share one origin, and 5.079406 is twice 2.539703.
	 */
	public static Projection newNdfdInstance(double km) {
		if (km == 2.5) {
			return newLambert95_25Instance("NDFD 2.5", 20.191999, -121.554001,
					2145, 1377, 2.539703);
		} else if (km == 5) {
			return newLambert95_25Instance("NDFD 5", 20.191999, -121.554001,
					1073, 689, 5.079406);
		} else {
			throw new IllegalArgumentException("Passed km (" + km
					+ ") is not supported");
		}
	}

	public static Projection newNdfdInstance() {
		return newNdfdInstance(5);
	}

	public static Projection newNchdInstance() {
		return newLambert95_25Instance("NCHD", 16.281, -126.138, 1500, 1125, 4);
	}

	/**
	 * Builds the default LowerLeft grid, then reorients it in place with setXYOrigin.
	 */
	public static Projection newNchdInstance(XYOrigin xyOrg) {
		Projection proj = newNchdInstance();
		proj.setXYOrigin(xyOrg);
		return proj;
	}

	/**
	 * 12 is built directly, 40 goes through NCEP grid 212 under the name "NAM 40", and any other
	 * size throws.
	 */
	public static Projection newNamInstance(int km) {
		switch (km) {
		case 12:
			return newLambert95_25Instance("NAM 12", 12.19, -133.459, 614, 428,
					12.19058);
		case 40:
			return newNcepGrid(212, "NAM 40");
		default:
			throw new IllegalArgumentException("Passed km (" + km
					+ ") is not supported");
		}
	}

	public static Projection newSrefInstance() {
		return newNcepGrid(132, "SREF");
	}

	/**
	 * The default name embeds the id, for example "Ncep Grid (212)".
	 */
	public static Projection newNcepGrid(int gridId) {
		return newNcepGrid(gridId, String.format("Ncep Grid (%d)", gridId));
	}

	/**
	 * Grid 212 uses the fixed 25 / -95 cone from newLambert95_25Instance, while 132 uses 50 / -107
	 * with the library's EARTH_RADIUS; any other id throws IllegalArgumentException.
	 */
	public static Projection newNcepGrid(int gridId, String name) {
		switch (gridId) {
		case 212:
			return newLambert95_25Instance(name, 12.190000, -133.459000, 185,
					129, 40.635250);
		case 132:
			return newLambertInstance(name, 50, -107, 1, -145.5, ProjectionImpl.EARTH_RADIUS,
					697, 553, 16.23174);
		default:
			throw new IllegalArgumentException("Passed grid id (" + gridId
					+ ") is not supported");
		}
	}

	public static Projection newNamInstance(int km, XYOrigin xyOrg) {
		Projection proj = newNamInstance(km);
		proj.setXYOrigin(xyOrg);
		return proj;
	}

	/**
	 * 4 returns the NCHD grid itself, so its name is "NCHD" rather than a RUC name.
	 */
	public static Projection newRucInstance(int km) {
		switch (km) {
		case 20:
			return newLambert95_25Instance("RUC 20", 16.281, -126.138, 301,
					225, 20.3176250);
		case 13:
			return newLambert95_25Instance("RUC 13", 16.281, -126.138, 451,
					337, 13.54509);
		case 4:
			return newNchdInstance();
		default:
			throw new IllegalArgumentException("Passed km (" + km
					+ ") is not supported");
		}
	}

	public static Projection newRucInstance(int km, XYOrigin xyOrg) {
		Projection proj = newRucInstance(km);
		proj.setXYOrigin(xyOrg);
		return proj;
	}

	/**
	 * deltaLat and deltaLon differ, so pixels are not square in degrees.
	 */
	public static Projection newNcwdInstance() {
		return newLatLonInstance("NCWD", 20.017969, -129.980881, 0.035933,
				0.038239, 1830, 918);
	}

	/**
	 * A scale of 1 and a shift of 0 make pixels equal to LatLonProj grid indices.
	 */
	public static Projection newLatLonInstance(String name, double orgLat,
			double orgLon, double deltaLat, double deltaLon, int width,
			int height) {
		LatLonProj tmpProj = new LatLonProj(name, orgLat, orgLon, deltaLat,
				deltaLon, width, height);
		return new Projection(tmpProj, 1, 1);
	}

	/**
	 * Google proj is mercator instead of literal lat-lon coordinate
	 */
	public static Projection newGoogleInstance(double orgLat, double orgLon,
			int width, int height, double dxy) {
		// GoogleProj measures in km from the origin point, so 1/dxy pixels per km puts orgLat,
		// orgLon at pixel (0,0); dxy must be given in km per pixel.
		GoogleProj tmpProj = new GoogleProj("Google", orgLat, orgLon, width,
				height);
		return new Projection(tmpProj, 1 / dxy, 1 / dxy);
	}

	public static Projection newNcwdInstance(XYOrigin xyOrg) {
		Projection proj = newNcwdInstance();
		proj.setXYOrigin(xyOrg);
		return proj;
	}

	/**
	 * Uses the two-parallel Lambert factory with radius 6367.47, and the origin lat-lon 21.641,
	 * -120.45 becomes pixel (0,0).
	 */
	public static Projection newNsslWrfInstance() {
		return newLambertInstance("NSSL WRF", 60.0000038146973,
				-98.000007629394, 60.0000038146973, 30.0000019073486, 21.641,
				-120.45, 6367.47, 1199, 799, 4.0);
	}

	/**
	 * With no radius given, this call goes to the overload that fills in 6371.0.
	 */
	public static Projection newWrfInstance() {
		return newLambertInstance("WRF", 40.5, -75.4, 37.413, -79.964, 270,
				223, 3);
	}

	public static Projection newWrfInstance(XYOrigin xyOrg) {
		Projection proj = newWrfInstance();
		proj.setXYOrigin(xyOrg);
		return proj;
	}

	/**
	 * Implementation for Lat Lon Projections
	 */
	private static class LatLonProj extends ProjectionImpl {

		/**
		 * Spans 0 to width and 0 to height in grid-index units; the Projection constructor rounds
		 * it into the intended width and height.
		 */
		ProjectionRect projectionRect = null;
		final double orgLat;
		final double orgLon;
		final double deltaLat;
		final double deltaLon;
		final String name;
		/**
		 * Holds the two centre parameters whose name prefixes getCentralLatLon looks for.
		 */
		List<Parameter> params = new ArrayList<Parameter>(2);

		/**
		 * Reports a crossing when the two x values straddle zero and differ by more than 180; for
		 * example, -100 and 90 differ by 190 and give true, while two values of the same sign give
		 * false.
		 */
		public boolean crossSeam(ProjectionPoint pt1, ProjectionPoint pt2) {
			double x1 = pt1.getX();
			double x2 = pt2.getX();

			if (x1 < 0) {
				if (x2 > 0)
					return x2 - x1 > 180;
				return false;
			} else if (x2 < 0) {
				return x1 - x2 > 180;
			}

			return false;
		}

		/**
		 * The centre parameters use integer halves, so height 3501 gives latitude orgLat +
		 * deltaLat*1750. super(name, true) marks the projection as lat-lon to the ucar base class.
		 */
		public LatLonProj(String name, double orgLat, double orgLon,
				double deltaLat, double deltaLon, int width, int height) {
			super(name, true);
			this.name = name;
			this.orgLat = orgLat;
			this.orgLon = orgLon;
			this.deltaLat = deltaLat;
			this.deltaLon = deltaLon;
			projectionRect = new ProjectionRect(0, 0, width, height);
			params.add(new Parameter("latitude_of_central", orgLat + deltaLat
					* (height / 2)));
			params.add(new Parameter("longitude_of_central", orgLon
					+ deltaLon * (width / 2)));
		}

		public String getClassName() {
			return "LatLonProjection";
		}

		@Override
		public ProjectionRect getDefaultMapArea() {
			return projectionRect;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public List<Parameter> getProjectionParameters() {
			return params;
		}

		/**
		 * Inverse of projToLatLon, counting steps from the origin: with orgLon -130 and deltaLon
		 * 0.01, longitude -129.5 gives x 50.
		 */
		@Override
		public ProjectionPoint latLonToProj(LatLonPoint latlon,
				ProjectionPointImpl result) {

			result.setX((latlon.getLongitude() - orgLon) / deltaLon);
			result.setY((latlon.getLatitude() - orgLat) / deltaLat);

			return result;
		}

		@Override
		public String paramsToString() {
			String str = "";
			for (Parameter p : getProjectionParameters()) {
				str += (p.toString() + "\n");
			}
			return str;
		}

		/**
		 * result.set takes latitude first, so y drives latitude and x drives longitude.
		 */
		@Override
		public LatLonPoint projToLatLon(ProjectionPoint ppt,
				LatLonPointImpl result) {
			result.set(orgLat + ppt.getY() * deltaLat, orgLon + ppt.getX()
					* deltaLon);
			return result;
		}

		public void setDefaultMapArea(ProjectionRect bb) {
			this.projectionRect = bb;
		}

		/**
		 * Rebuilds from the current map area, truncating its width and height to int.
		 */
		public ProjectionImpl constructCopy() {
			return new LatLonProj(name, orgLat, orgLon, deltaLat, deltaLon,
					(int) projectionRect.getWidth(), (int) projectionRect
							.getHeight());
		}

		/**
		 * Compares the map area, origin and step sizes but not the name; an object of another
		 * class raises ClassCastException, which is caught and reported as unequal.
		 */
		public boolean equals(Object oo) {
			try {
				LatLonProj o = (LatLonProj) oo;
				if (!projectionRect.equals(o.projectionRect))
					return false;
				if ((orgLat != o.orgLat) || (orgLon != o.orgLon)
						|| (deltaLat != o.deltaLat) || (deltaLon != o.deltaLon))
					return false;
			} catch (ClassCastException e) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Implementation for Google Projections
	 */
	private static class GoogleProj extends ProjectionImpl {

		ProjectionRect projRect = null;
		final String name;

		/**
		 * The origin's projected position in km; latLonToProj subtracts it so the origin maps to
		 * (0,0).
		 */
		private double falseEasting = 0.0;
		private double falseNorthing = 0.0; // stored in km

		private final double originShift = 2.0037508342789244E7;
		// half of the equatorial circumference in meters
		private final double piOver360 = Math.PI / 360;
		private final double piOver180 = Math.PI / 180;
		private final double piOver2 = Math.PI / 2;

		/**
		 * Constructor used internally
		 * 
		 * @param name
		 *            name for the projection
		 * @param projRect
		 *            bounding box for projection
		 * @param falseEasting
		 *            falseEasting
		 * @param falseNorthing
		 *            falseNorthing
		 */
		private GoogleProj(String name, ProjectionRect projRect,
				double falseEasting, double falseNorthing) {
			// Used only by constructCopy: it keeps the given offsets instead of projecting the
			// origin again.
			super(name, true);
			this.name = name;
			this.projRect = new ProjectionRect(projRect.getX(),
					projRect.getY(), projRect.getWidth(), projRect.getHeight());
			this.falseEasting = falseEasting;
			this.falseNorthing = falseNorthing;
		}

		/**
		 * Field initialisers run before this body, so falseEasting and falseNorthing are still 0.0
		 * when latLonToProj is called below. The returned point is therefore the origin's absolute
		 * mercator position in km, which is then kept as the offset.
		 */
		public GoogleProj(String name, double orgLat, double orgLon, int width,
				int height) {
			super(name, true);
			this.name = name;
			projRect = new ProjectionRect(0, 0, width, height);
			LatLonPoint latlon = new LatLonPointImpl(orgLat, orgLon);
			ProjectionPoint pnt = latLonToProj(latlon,
					new ProjectionPointImpl());
			falseEasting = pnt.getX();
			falseNorthing = pnt.getY();
		}

		/**
		 * Same sign test and 180 threshold as in LatLonProj.
		 */
		public boolean crossSeam(ProjectionPoint pt1, ProjectionPoint pt2) {
			double x1 = pt1.getX();
			double x2 = pt2.getX();

			if (x1 < 0) {
				if (x2 > 0)
					return x2 - x1 > 180;
				return false;
			} else if (x2 < 0) {
				return x1 - x2 > 180;
			}
			return false;
		}

		public String getClassName() {
			return "GoogleProjection";
		}

		public ProjectionRect getDefaultMapArea() {
			return projRect;
		}

		public String getName() {
			return name;
		}

		public List getProjectionParameters() {
			return null;
		}

		/**
		 * Spherical mercator. Metres are longitude times originShift/180 for x, and
		 * ln(tan((90+lat)·π/360)) in degrees, scaled the same way, for y. Both are divided by 1000
		 * to get km before the offset is subtracted. For example, latitude 0 gives tan(π/4)=1 and
		 * so y 0, and longitude 90 gives x 10018.754 km before the offset.
		 */
		public ProjectionPoint latLonToProj(LatLonPoint latlon,
				ProjectionPointImpl result) {
			double x = (latlon.getLongitude()) * originShift / 180;
			double y = Math
					.log(Math.tan(((90 + latlon.getLatitude()) * piOver360)))
					/ piOver180;
			y = y * (originShift / 180);

			result.setX((x / 1000) - falseEasting);
			result.setY((y / 1000) - falseNorthing);
			return result;
		}

		public String paramsToString() {
			return null;
		}

		/**
		 * Reverses latLonToProj: adds the offset back, converts km to metres and then to mercator
		 * degrees, and gets latitude from 2·atan(e^y) − π/2 in radians before converting it to
		 * degrees.
		 */
		public LatLonPoint projToLatLon(ProjectionPoint loc,
				LatLonPointImpl result) {
			double lon = (loc.getX() + falseEasting) * 1000;
			double lat = (loc.getY() + falseNorthing) * 1000;

			lon = (lon / originShift) * 180;
			lat = (lat / originShift) * 180;
			lat = (180 / Math.PI)
					* (2 * Math.atan(Math.exp(lat * piOver180)) - piOver2);
			result.set(lat, lon);
			return result;
		}

		public void setDefaultMapArea(ProjectionRect bb) {
			this.projRect = bb;
		}

		/**
		 * Hands the stored offsets to the private constructor, so the copy keeps exactly the same
		 * origin.
		 */
		public ProjectionImpl constructCopy() {
			return new GoogleProj(name, projRect, falseEasting, falseNorthing);
		}

		/**
		 * Like LatLonProj.equals, this ignores the name and treats objects of other classes as
		 * unequal.
		 */
		public boolean equals(Object oo) {
			try {
				GoogleProj o = (GoogleProj) oo;
				if (!projRect.equals(o.projRect))
					return false;
				if ((falseEasting != o.falseEasting)
						|| (falseNorthing != o.falseNorthing))
					return false;
			} catch (ClassCastException e) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Fixes the cone at 25, -95 with one standard parallel, and through the overloads below uses
	 * radius 6371.0.
	 */
	private static Projection newLambert95_25Instance(String name,
			double orgLat, double orgLon, int width, int height, double dxy) {
		return newLambertInstance(name, 25, -95, orgLat, orgLon, width, height,
				dxy);
	}

	private static Projection newLambert95_25Instance(String name,
			double orgLat, double orgLon, int width, int height, double dx,
			double dy) {
		return newLambertInstance(name, 25, -95, orgLat, orgLon, width, height,
				dx, dy);
	}

	/**
	 * Each short Lambert overload ends in the one below, with 6371.0 as the radius when none is
	 * given and dx equal to dy when only dxy is given.
	 */
	protected static Projection newLambertInstance(String name, double stdLat,
			double stdLon, double orgLat, double orgLon, int width, int height,
			double dxy) {
		return newLambertInstance(name, stdLat, stdLon, orgLat, orgLon,
		        6371.0, width, height, dxy, dxy);
	}

	public static Projection newLambertInstance(String name, double stdLat,
			double stdLon, double orgLat, double orgLon, double radius,
			int width, int height, double dxy) {
		return newLambertInstance(name, stdLat, stdLon, orgLat, orgLon, radius,
				width, height, dxy, dxy);
	}

	private static Projection newLambertInstance(String name, double stdLat,
			double stdLon, double orgLat, double orgLon, int width, int height,
			double dx, double dy) {
		return newLambertInstance(name, stdLat, stdLon, orgLat, orgLon,
				6371.0, width, height, dx, dy);
	}

	/**
	 * Builds the one-parallel cone twice. The first build has no false offset and finds where the
	 * origin lat-lon projects. The second uses that point negated as the false easting and
	 * northing, so the origin lands on (0,0). If the origin projects to (-2700, -1500), the second
	 * cone uses 2700 and 1500.
	 */
	private static Projection newLambertInstance(String name, double stdLat,
			double stdLon, double orgLat, double orgLon, double radius,
			int width, int height, double dx, double dy) {
		LambertConformal tmpProj = new LambertConformal(stdLat, stdLon, stdLat,
				stdLat, 0.0, 0.0, radius);
		ProjectionPoint pp = tmpProj.latLonToProj(orgLat, orgLon);
		tmpProj = new LambertConformal(stdLat, stdLon, stdLat, stdLat, -pp
				.getX(), -pp.getY(), radius);
		tmpProj.setName(name);
		// The map area here is in pixels, and setUcarAndScaleProj reads it back as the intended
		// width and height.
		tmpProj.setDefaultMapArea(new ProjectionRect(0, 0, width, height));
		return new Projection(tmpProj, 1 / dx, 1 / dy);
	}

	/**
	 * Takes a lat-lon box. After minLat, minLon is moved to (0,0), the projected coordinates of
	 * maxLat, maxLon become the map area, so the Projection's width and height are those
	 * coordinates rounded, in projection units.
	 */
	public static Projection newLambertInstance(String name, double stdLat,
			double stdLon, double par1, double par2, double minLat,
			double minLon, double maxLat, double maxLon, double dxy) {
		LambertConformal tmpProj = new LambertConformal(stdLat, stdLon, par1,
				par2);
		ProjectionPoint pp = tmpProj.latLonToProj(minLat, minLon);
		tmpProj = new LambertConformal(stdLat, stdLon, par1, par2,
				-pp.getX(), -pp.getY());
		tmpProj.setName(name);
		pp = tmpProj.latLonToProj(maxLat, maxLon);
		tmpProj.setDefaultMapArea(new ProjectionRect(0, 0, pp.getX(),
				pp.getY()));
		return new Projection(tmpProj, 1 / dxy, 1 / dxy);
	}

	private static Projection newLambertInstance(String name, double stdLat,
			double stdLon, double par1, double par2, double orgLat,
			double orgLon, double radius, int width, int height, double dxy) {
		return newLambertInstance(name, stdLat, stdLon, par1, par2, orgLat,
				orgLon, radius, width, height, dxy, dxy);
	}

	/**
	 * Same two-step origin move as the one-parallel version but with separate parallels. The
	 * result goes through newLambertInstanceWithFalse, which newInstance also calls directly with
	 * the parsed offsets.
	 */
	private static Projection newLambertInstance(String name, double stdLat,
			double stdLon, double par1, double par2, double orgLat,
			double orgLon, double radius, int width, int height, double dx,
			double dy) {
		LambertConformal tmpProj = new LambertConformal(stdLat, stdLon, par1,
				par2, 0, 0, radius);
		ProjectionPoint pp = tmpProj.latLonToProj(orgLat, orgLon);
		return newLambertInstanceWithFalse(name, stdLat, stdLon, par1, par2,
				-pp.getX(), -pp.getY(), radius, width, height, dx, dy);
	}

	/**
	 * Uses the false easting and northing as given, so a parsed spec gets the same plane without
	 * recomputing an origin.
	 */
	private static Projection newLambertInstanceWithFalse(String name,
			double stdLat, double stdLon, double par1, double par2,
			double falseEasting, double falseNorthing, double radius,
			int width, int height, double dx, double dy) {
		LambertConformal tmpProj = new LambertConformal(stdLat, stdLon, par1,
				par2, falseEasting, falseNorthing, radius);
		tmpProj.setName(name);
		tmpProj.setDefaultMapArea(new ProjectionRect(0, 0, width, height));
		return new Projection(tmpProj, 1 / dx, 1 / dy);
	}

	/**
	 * Same two-step origin move as the Lambert factories, applied to a stereographic projection
	 * with the given pole and scale.
	 */
	private static Projection newPolarStereographicInstance(String name,
			double poleLat, double poleLon, double scale, double orgLat,
			double orgLon, double radius, int width, int height, double dxy) {
		Stereographic tmpProj = new Stereographic(poleLat, poleLon, scale, 0,
				0, radius);
		ProjectionPoint pp = tmpProj.latLonToProj(orgLat, orgLon);
		tmpProj = new Stereographic(poleLat, poleLon, scale, -pp.getX(), -pp
				.getY(), radius);
		tmpProj.setName(name);
		tmpProj.setDefaultMapArea(new ProjectionRect(0, 0, width, height));
		return new Projection(tmpProj, 1 / dxy, 1 / dxy);
	}

	/**
	 * Unlike the Lambert factories, the offsets are used as given in km, so the centre maps to
	 * that position rather than to (0,0); the library's EARTH_RADIUS is the default radius.
	 */
	private static Projection newLambertAzimuthalEqualAreaInstance(String name,
			double stdLat, double stdLon, double falseEastingInKm,
			double falseNorthingInKm, int width, int height, double dxy) {
		return newLambertAzimuthalEqualAreaInstance(name, stdLat, stdLon,
				falseEastingInKm, falseNorthingInKm, ProjectionImpl.EARTH_RADIUS, width,
				height, dxy);
	}

	public static Projection newLambertAzimuthalEqualAreaInstance(String name,
			double stdLat, double stdLon, double falseEastingInKm,
			double falseNorthingInKm, double earthRadius, int width,
			int height, double dxy) {
		return newLambertAzimuthalEqualAreaInstance(name, stdLat, stdLon,
				falseEastingInKm, falseNorthingInKm, earthRadius, width,
				height, dxy, dxy);
	}

	/**
	 * No origin move is done, so pixel (0,0) is projection point (0,0), which lies the given false
	 * easting and northing away from the centre.
	 */
	public static Projection newLambertAzimuthalEqualAreaInstance(String name,
			double stdLat, double stdLon, double falseEastingInKm,
			double falseNorthingInKm, double earthRadius, int width,
			int height, double dx, double dy) {
		LambertAzimuthalEqualArea tmpProj = new LambertAzimuthalEqualArea(
				stdLat, stdLon, falseEastingInKm, falseNorthingInKm,
				earthRadius);
		tmpProj.setName(name);
		tmpProj.setDefaultMapArea(new ProjectionRect(0, 0, width, height));
		return new Projection(tmpProj, 1 / dx, 1 / dy);
	}

	/**
	 * Creates a subdomain. The new domain retains the scaling of the parent
	 * domain This basically translate xy origion from lower left to
	 * [xOffset,yOffset]
	 */
	public Projection getSubDomain(double xOffset, double yOffset) {
		// Keeps the current intended size, so the window only slides by the offsets.
		return getSubDomain(xOffset, yOffset, getIntendedWidth(),
				getIntendedHeight());
	}

	/**
	 * Creates a subdomain. The new domain retains the scaling of the parent
	 * domain This basically translate xy origin from lower left to
	 * [xOffset,yOffset] on the intended width and height.
	 */
	public Projection getSubDomain(double xOffset, double yOffset, int width,
			int height) {

		// Reuses this instance's ucar projection and scales. setUcarAndScaleProj also sets width
		// and height from the map area, and the lines below overwrite them.
		Projection proj = new Projection();
		proj.setUcarAndScaleProj(this.ucarProj, xScale, yScale);
		// Subtracting the offset renumbers pixels: a point at parent pixel x 150 is at 50 in a
		// sub-domain with xOffset 100.
		proj.xShift = this.xShift - xOffset;
		proj.yShift = this.yShift - yOffset;
		proj.width = width;
		proj.height = height;
		// Offsets accumulate, so a nested sub-domain is still measured from the original grid,
		// which isSubDomain, getGridSpec and flip depend on.
		proj.xOffset = this.xOffset + xOffset;
		proj.yOffset = this.yOffset + yOffset;
		proj.xyOrigin = this.xyOrigin;
		return proj;
	}

	/**
	 * Check if this projection is the same as passed
	 * 
	 * @param proj
	 *            to check
	 * @return true if this projection is the same as passed
	 */
	public boolean equals(Projection proj) {
		// Requires everything isSubDomain checks, plus identical offset and size.
		if (!isSubDomain(proj)) {
			return false;
		} else {
			if (xOffset == proj.xOffset
					&& this.width == proj.width
					&& yOffset == proj.yOffset
					&& this.height == proj.height) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Check if this projection is a subdomain of the input projection The new
	 * domain must retain the same scaling of the parent domain
	 * 
	 * @return true if this projection is a subdomain of the passed one
	 */
	public boolean isSubDomain(Projection proj) {
		// Compares both windows in original-grid pixels: offsets (100,200) with size 200 by 200
		// fit inside a full 1799 by 1059 grid because 300 ≤ 1799 and 400 ≤ 1059. Sameness of the
		// underlying projection is judged only by type label and map area, not by its parameters.
		if (this.getProjectionTypeName().equals(proj.getProjectionTypeName())
				&& this.ucarProj.getDefaultMapArea().equals(
						proj.ucarProj.getDefaultMapArea())
				&& xScale == proj.xScale && yScale == proj.yScale
				&& xOffset >= proj.xOffset
				&& xOffset + this.width <= proj.xOffset + proj.width
				&& yOffset >= proj.yOffset
				&& yOffset + this.height <= proj.yOffset + proj.height
				&& xyOrigin == proj.xyOrigin) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return of latitude and longitude of projection center
	 */
	public double[] getCentralLatLon() {
		// Scans every ucar parameter: either latitude prefix sets the latitude, either longitude
		// prefix sets the longitude, and a later match overwrites an earlier one. Returns null
		// unless both were found.
		double cLat = java.lang.Double.NaN;
		double cLon = java.lang.Double.NaN;
		for (Parameter param : ucarProj.getProjectionParameters()) {
			if (param.getName().startsWith("latitude_of_projection")) {
				cLat = param.getNumericValue();
			} else if (param.getName().startsWith("latitude_of_central")) {
				cLat = param.getNumericValue();
			} else if (param.getName().startsWith("longitude_of_projection")) {
				cLon = param.getNumericValue();
			} else if (param.getName().startsWith("longitude_of_central")) {
				cLon = param.getNumericValue();
			}
		}
		if (Double.isNaN(cLat) || Double.isNaN(cLon)) {
			return null;
		} else {
			return new double[] { cLat, cLon };
		}
	}

	public String getName() {
		return ucarProj.getName();
	}

	/**
	 * Gives the latitude of pixel (0,0) under the current origin, so after a flip this is the
	 * upper-left corner rather than the construction origin.
	 */
	public double getOrgLat() {
		double lat = mapXY(0, 0)[0];
		return lat;
	}

	public double getOrgLon() {
		double lon = mapXY(0, 0)[1];
		return lon;
	}

	/**
	 * Maps pixel (0,0) twice, once for each component.
	 */
	public double[] getOrgLatLon() {
		return new double[] { getOrgLat(), getOrgLon() };
	}

	/**
	 * Scaling is relative to this instance projection meaning the new scales it
	 * not what is set, but previous scale scaled by newXscale
	 */
	public void setScale(double scale) {
		// Applies the same factor to both axes.
		setScale(scale, scale);
	}

	/**
	 * Scaling is relative to this instance projection meaning the new scales it
	 * not the forth passed, but previous scale scaled by newXscale/newYscale
	 */
	public void setScale(double xScale, double yScale) {
		// The lat-lon of pixel (width,height) is taken before the scales change and mapped back
		// afterwards, so the size grows with the factor while the shift stays fixed. With width
		// 100, zero shift and factor 2, width becomes 200, truncated toward zero by
		// mapLatLonToPixel.
		double[] latlon = mapXY(this.width, this.height);
		this.xScale *= xScale;
		this.yScale *= yScale;
		int[] xy = mapLatLonToPixel(latlon);
		this.width = xy[0];
		this.height = xy[1];
	}

	/**
	 * The scale used in mapping x value, units are pixel/km.
	 */
	public double getScaleForX() {
		return xScale;
	}

	/**
	 * The scale used in mapping y value, units are pixel/km.
	 */
	public double getScaleForY() {
		return yScale;
	}

	public int getIntendedWidth() {
		return width;
	}

	public int getIntendedHeight() {
		return height;
	}

	/**
	 * Size of the full parent grid, taken from the ucar map area and unaffected by getSubDomain or
	 * setScale.
	 */
	public int getOriginalWidth() {
		Long result = Math.round(ucarProj.getDefaultMapArea().getWidth());
		return result.intValue();
	}

	public int getOriginalHeight() {
		Long result = Math.round(ucarProj.getDefaultMapArea().getHeight());
		return result.intValue();
	}

	/**
	 * getProjSpec abbreviates this label, and isSubDomain compares it.
	 */
	public String getProjectionTypeName() {
		return ucarProj.getProjectionTypeLabel();
	}

	public XYOrigin getXYOrigin() {
		return xyOrigin;
	}

	public double getXoffset() {
		return xOffset;
	}

	public double getYoffset() {
		return yOffset;
	}

	protected double getXshift() {
		return xShift;
	}

	protected double getYshift() {
		return yShift;
	}

    /**
     * Writes a proj-style string that newInstance can read back. The +proj value is the
     * lower-cased first letter of each word of the ucar type label, so a label of "Lambert
     * Conformal Conic" gives "lcc". The other keys come from the ucar parameter text, renamed
     * through the map below, and parameters with no entry in the map are dropped.
     */
    public String getProjSpec() {
        ImmutableMap<String, String> map = ImmutableMap.<String, String> builder()
                .put("falseEasting", "+x_0")
                .put("falseNorthing", "+y_0")
                .put("earth_radius", "+r")
                .put("R", "+r")
                .put("k0", "+k_0")
                .put("lat0", "+lat_0")
                .put("lon0", "+lon_0")
                .put("par1", "+lat_1")
                .put("par2", "+lat_2")
                .build();
        // Maps pixel (-xOffset, -yOffset) to lat-lon and back to projection coordinates; the
        // resulting point is subtracted from the false easting and northing below. For an
        // unflipped grid xShift equals -xOffset, so this point is projection (0,0).
        double[] latlon = this.mapXY(-xOffset, -yOffset);
        ProjectionPoint xy = ucarProj.latLonToProj(new LatLonPointImpl(latlon[0], latlon[1]));
        String[] strings = ucarProj.getProjectionTypeLabel().split(" ");
        StringBuilder builder = new StringBuilder();

        builder.append("+proj=");
        // Lower-cases only the first character of each word and appends the letters with no
        // separator.
        Arrays.stream(strings).map(s -> s.substring(0, 1).toLowerCase()).forEach(s -> builder.append(s));

        // Splits on parentheses, braces, commas and spaces so each non-empty piece is one
        // key=value pair; the empty pieces left between adjacent separators are skipped below.
        strings = ucarProj.paramsToString().split("[({, })]");
        for (String str : strings) {
            if (!(str.isEmpty())) {
                String[] keyValue = str.split("=");
                // Both earth_radius and R map to +r, so either spelling in the ucar text gives the
                // radius.
                String key = map.get(keyValue[0]);
                if (key != null) {
                    key = key.trim();
                    switch (key) {
                    case "+x_0":
                        // Example: a false easting of 500 with xy at (0,0) writes +x_0=500.0.
                        double falseEasting = Double.parseDouble(keyValue[1]) - xy.getX();
                        builder.append(" " + key +"="+ falseEasting);
                        break;
                    case "+y_0":
                        double falseNorthing = Double.parseDouble(keyValue[1]) - xy.getY();
                        builder.append(" " + key +"="+ falseNorthing);
                        break;
                    case "+lat_0":
                    case "+lon_0":
                        double degrees = Double.parseDouble(keyValue[1]);
                        // For LambertAzimuthalEqualArea the centre values are taken as radians and
                        // converted, so π/4 is written as about 45; other projection types are
                        // written as read.
                        if (ucarProj instanceof LambertAzimuthalEqualArea) {
                            degrees = Math.toDegrees(degrees);
                        }
                        builder.append(" " + key +"="+ degrees);
                        break;
                    default:
                        // The other mapped keys, +k_0, +r and the standard parallels, are copied
                        // as text without parsing.
                        builder.append(" " + key +"="+ keyValue[1]);
                        break;
                    }
                }
            }
        }
        return builder.toString();
    }

	/**
	 * Writes pixel sizes as inverse scales and the full parent grid size. The sub-grid keys are
	 * added only when the window differs from the full grid; for example, a 50 by 40 window at
	 * (10,20) adds +x_strt=10.0 +x_end=60.0 +y_strt=20.0 +y_end=60.0.
	 */
	public String getGridSpec() {
		StringBuilder builder = new StringBuilder();
		builder.append("+dx=" + (1 / xScale));
		builder.append(" +dy=" + (1 / yScale));
		builder.append(" +w=" + getOriginalWidth());
		builder.append(" +h=" + getOriginalHeight());
		if (xOffset != 0 || yOffset != 0 || width != getOriginalWidth()
				|| height != getOriginalHeight()) {
			builder.append(" +x_strt=" + xOffset);
			builder.append(" +x_end=" + (xOffset + width));
			builder.append(" +y_strt=" + yOffset);
			builder.append(" +y_end=" + (yOffset + height));
		}
		return builder.toString();
	}

	/**
	 * Sets width and height from the rounded map area, so callers that want another size, such as
	 * getSubDomain, must assign it afterwards.
	 */
	private void setUcarAndScaleProj(ProjectionImpl proj, double xScale,
			double yScale) {
		this.ucarProj = proj;
		this.xScale = xScale;
		this.yScale = yScale;
		Long result = Math.round(ucarProj.getDefaultMapArea().getWidth());
		width = result.intValue();
		result = Math.round(ucarProj.getDefaultMapArea().getHeight());
		height = result.intValue();
	}

	public Projection setXYOrigin(XYOrigin xyOrg) {

		// Assuming all projection generated internally has LowerLeft origin
		if (xyOrigin == xyOrg)
			return this;

		// The two axes are independent: going from LowerLeft to UpperRight both flops and flips,
		// while LowerLeft to UpperLeft only flips. The object itself is changed and returned.
		if (xyOrigin.sameX(xyOrg) == false) {
			flop();
		}
		if (xyOrigin.sameY(xyOrg) == false) {
			flip();
		}
		return this;
	}

	/**
	 * Negating the scale reverses y, and the new shift makes row 0 the opposite edge of the
	 * window. From LowerLeft with height 100 and yOffset 0, yShift becomes 99, so projection y 0
	 * lands on row 99 and rows count downward. With yOffset 20 the window's lower edge, parent row
	 * 20, still lands on 99. The shift is rebuilt from yOffset and height, not from its previous
	 * value.
	 */
	public Projection flip() { // invert y axis
		yScale *= -1;
		switch (xyOrigin) {
		case LowerLeft:
			yShift = this.getIntendedHeight() - 1 + yOffset;
			xyOrigin = XYOrigin.UpperLeft;
			break;
		case UpperLeft:
			yShift = -yOffset;
			xyOrigin = XYOrigin.LowerLeft;
			break;
		case UpperRight:
			yShift = -yOffset;
			xyOrigin = XYOrigin.LowerRight;
			break;
		case LowerRight:
			yShift = this.getIntendedHeight() - 1 + yOffset;
			xyOrigin = XYOrigin.UpperRight;
			break;
		}
		return this;
	}

	/**
	 * Mirror of flip for x: from LowerLeft with width 100, xShift becomes 99 + xOffset, so the
	 * window's left column becomes column 99 and columns count leftward.
	 */
	public Projection flop() { // inverts x axis
		xScale *= -1;
		switch (xyOrigin) {
		case LowerLeft:
			xShift = this.getIntendedWidth() - 1 + xOffset;
			xyOrigin = XYOrigin.LowerRight;
			break;
		case UpperLeft:
			xShift = this.getIntendedWidth() - 1 + xOffset;
			xyOrigin = XYOrigin.UpperRight;
			break;
		case UpperRight:
			xShift = -xOffset;
			xyOrigin = XYOrigin.UpperLeft;
			break;
		case LowerRight:
			xShift = -xOffset;
			xyOrigin = XYOrigin.LowerLeft;
			break;
		}
		return this;
	}

	/**
	 * @param latlon
	 *            array of latitude in degrees north, longitude in degrees east
	 * @return array of x and y coordinate closest to the passed latitude and
	 *         longitude
	 */
	public int[] mapLatLonToPixel(double[] latlon) {
		return mapLatLonToPixel(latlon[0], latlon[1]);
	}

	/**
	 * @param lat
	 *            in degrees north
	 * @param lon
	 *            in degrees east
	 * @return array of x and y coordinate closest to the passed latitude and
	 *         longitude
	 */
	public int[] mapLatLonToPixel(double lat, double lon) {
		// The int casts truncate toward zero, so 2.7 gives 2 and -0.5 gives 0; points just outside
		// the left or lower edge therefore come back as column or row 0.
		double[] doubleXY = mapLatLon(lat, lon);
		int[] intXY = new int[] { (int) doubleXY[0], (int) doubleXY[1] };
		return intXY;

	}

	public int[] mapLatLonRound(double lat, double lon) {
		// Math.round rounds half up, so 2.5 gives 3 and -2.5 gives -2, unlike the truncation in
		// mapLatLonToPixel.
		double[] doubleXY = mapLatLon(lat, lon);
		int[] intXY = new int[] { (int) Math.round(doubleXY[0]),
				(int) Math.round(doubleXY[1]) };
		return intXY;
	}

	/**
	 * @param latlon
	 *            array of latitude in degrees north, longitude in degrees east
	 * @return array of x and y coordinate
	 */
	public double[] mapLatLon(double[] latlon) {
		return mapLatLon(latlon[0], latlon[1]);
	}

	/**
	 * @param lat
	 *            in degrees north
	 * @param lon
	 *            in degrees east
	 * @return array of x and y coordinate
	 */
	public double[] mapLatLon(double lat, double lon) {
		// Results are not rounded and may fall outside the grid.
		return mapLatLonCore(lat, lon);
	}

	/**
	 * The integer and double overloads share mapXYCore, so fractional pixels such as 0.5 are
	 * accepted.
	 */
	public double[] mapXY(int x, int y) {
		return mapXYCore(x, y);
	}

	public double[] mapXY(int[] xy) {
		return mapXYCore(xy[0], xy[1]);
	}

	public double[] mapXY(double x, double y) {
		return mapXYCore(x, y);
	}

	public double[] mapXY(double[] xy) {
		return mapXYCore(xy[0], xy[1]);
	}

	/**
	 * @return array of latitude in degrees north, longitude in degrees east
	 */
	private double[] mapXYCore(double x, double y) {
		// Undoes the pixel transform, projection = (pixel − shift) / scale, then asks the ucar
		// projection for the lat-lon. With shift 0 and 1/3 pixels per km, pixel 100 is projection
		// 300 km.
		LatLonPoint ll = ucarProj.projToLatLon(
				new ProjectionPointImpl((x - xShift) / xScale,
						(y - yShift) / yScale), new LatLonPointImpl());
		return new double[] { ll.getLatitude(), ll.getLongitude() };
	}

	private double[] mapLatLonCore(double lat, double lon) {
		ProjectionPoint point = ucarProj.latLonToProj(new LatLonPointImpl(lat,
				lon), new ProjectionPointImpl());
		// Forward transform, pixel = shift + scale × projection; on a flipped axis the negative
		// scale makes the pixel count down from the shift.
		return new double[] { (xShift + xScale * point.getX()),
				(yShift + yScale * point.getY()) };
	}

}

//* xScale, yScale: scale unit in pixel per ?=[km|degree]

//* xShift, yShift: pixel position of xy origin (0,0)
