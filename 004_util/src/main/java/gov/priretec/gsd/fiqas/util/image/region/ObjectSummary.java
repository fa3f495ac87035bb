package gov.priretec.gsd.fiqas.util.image.region;

import gov.priretec.gsd.fiqas.math.coord.cartesian.Polygon;
import gov.priretec.gsd.fiqas.util.image.draw.PolyDrawler;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Summary statistics of an object, a set of grid cells, in the manner of
 * MATLAB's regionprops: the centroid and the ellipse that has the same
 * normalized second central moments as the object.
 * <p>
 * Cells are {x, y} with y pointing down (image rows), so the orientation is
 * measured counter-clockwise as seen on the image: a major axis at angle a
 * runs along the pixel slope dy/dx = -tan(a).
 */
public class ObjectSummary {

	private double centerX;
	private double centerY;
	private double minorAxisLength;
	private double orientation;

	/**
	 * Summarizes the object made of the given cells.
	 * 
	 * @param coords
	 *            cells {x, y}; must not be empty.
	 */
	public ObjectSummary(List<int[]> coords) {
		int n = coords.size();
		double sumX = 0;
		double sumY = 0;
		for (int[] xy : coords) {
			sumX += xy[0];
			sumY += xy[1];
		}
		centerX = sumX / n;
		centerY = sumY / n;

		// second central moments; y flipped to point up, 1/12 for a unit pixel
		double uxx = 0;
		double uyy = 0;
		double uxy = 0;
		for (int[] xy : coords) {
			double x = xy[0] - centerX;
			double y = centerY - xy[1];
			uxx += x * x;
			uyy += y * y;
			uxy += x * y;
		}
		uxx = uxx / n + 1.0 / 12.0;
		uyy = uyy / n + 1.0 / 12.0;
		uxy = uxy / n;

		double common = Math.sqrt((uxx - uyy) * (uxx - uyy) + 4 * uxy * uxy);
		minorAxisLength = 2 * Math.sqrt(2) * Math.sqrt(Math.max(0, uxx + uyy - common));

		double num, den;
		if (uyy > uxx) {
			num = uyy - uxx + common;
			den = 2 * uxy;
		} else {
			num = 2 * uxy;
			den = uxx - uyy + common;
		}
		if (num == 0 && den == 0) {
			orientation = 0;
		} else {
			orientation = Math.toDegrees(Math.atan(num / den));
		}
	}

	public double getCenterX() {
		return centerX;
	}

	public double getCenterY() {
		return centerY;
	}

	public double getMinorAxisLength() {
		return minorAxisLength;
	}

	/**
	 * @return the angle in degrees (-90..90) between the x axis and the major
	 *         axis, counter-clockwise on the image; 0 also when the object has
	 *         no preferred direction.
	 */
	public double getOrientation() {
		return orientation;
	}

	/**
	 * The cells covered by a polygon (inside and outline).
	 * 
	 * @param poly
	 *            the polygon in grid coordinates.
	 * @param dims
	 *            {width, height} to clip the cells to; none (or null) for no
	 *            clipping.
	 * @param foundMbr
	 *            receives {minX, minY, maxX, maxY} of the cells found.
	 * @return the cells {x, y}, or null if there are none.
	 */
	public static Set<int[]> getCoords(Polygon poly, int[] dims, int[] foundMbr) {
		Set<int[]> coords = PolyDrawler.drawPolygon(poly);
		if (coords == null) {
			return null;
		}
		boolean clip = dims != null && dims.length >= 2;
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		Iterator<int[]> it = coords.iterator();
		while (it.hasNext()) {
			int[] xy = it.next();
			if (clip && (xy[0] < 0 || xy[0] >= dims[0] || xy[1] < 0 || xy[1] >= dims[1])) {
				it.remove();
				continue;
			}
			minX = Math.min(minX, xy[0]);
			minY = Math.min(minY, xy[1]);
			maxX = Math.max(maxX, xy[0]);
			maxY = Math.max(maxY, xy[1]);
		}
		if (coords.isEmpty()) {
			return null;
		}
		foundMbr[0] = minX;
		foundMbr[1] = minY;
		foundMbr[2] = maxX;
		foundMbr[3] = maxY;
		return coords;
	}

	/**
	 * The cells covered by a polygon (inside and outline).
	 * 
	 * @param poly
	 *            the polygon in grid coordinates.
	 * @param dims
	 *            {width, height} to clip the cells to; null for no clipping.
	 * @return the cells {x, y}; empty if there are none.
	 */
	public static Set<int[]> getCoords(Polygon poly, int[] dims) {
		Set<int[]> coords = getCoords(poly, dims, new int[4]);
		return coords == null ? new HashSet<int[]>() : coords;
	}
}
