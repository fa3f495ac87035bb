package gov.priretec.gsd.fiqas.cartography;

import gov.priretec.gsd.fiqas.util.image.GridDrawlerer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.HashMap;

/**
 * A projection object in which a latitude/longitude along with dimensions
 * determines the locations of a "vertical" line of equally spaced hexagonal
 * divisions of the globe. Provides conversion methods from geographic
 * coordinates to/from the projection's locations.
 * <p>
 * The hexagonal divisions are "vertical", meaning there are points on the
 * projection's map that lie both on the Y axis and the midpoint of an edge of a
 * hexagon, but there are no points that lie on the X axis and the midpoint of an
 * edge.
 * </p>
 *
 */
public class HexProjection extends Projection {
	/**
	 * These offsets, in backing units, move the backing origin before sizing. Changing them moves
	 * every cell center relative to the reference grid.
	 */
	static final double xOffset = 1.0;
	static final double yOffset = 1.1;
	
	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
		double lengthEdgeInNm = 40;
		Projection refProj = Projection.newCiwsInstance();
		HexProjection hexProj = HexProjection.newInstanceEdgeNm(lengthEdgeInNm, refProj);
		System.out.println(hexProj.getIncludedWidth() + ", " + hexProj.getIncludedHeight());
	}
	
	public static void drawProjOnProj() {
		System.out.println("start");
		int scale=5;
		int destWidth = 500;
		int destHeight = 500;
		Projection destProj = Projection.newLatLonInstance("NCWD", 20.017969, -129.980881, .035933/scale, .038239/scale, 1830*scale, 918*scale);
		destProj = destProj.getSubDomain(-10*scale, -30*scale, (destWidth+20)*scale, (destHeight+20)*scale);
		destProj = Projection.newNcwdInstance().getSubDomain(-100, -100, 1300, 700);
		Projection refProj1 = Projection.newCiwsInstance().getSubDomain(0, 0, 3000, 2000);
		Projection refProj2 = Projection.newCiwsInstance().getSubDomain(0, 0, 3000, 2000);
		double lengthEdgeInNm = 40;
		HexProjection hexProj = HexProjection.newInstanceEdgeNm(lengthEdgeInNm, refProj2);
		
		double[] latLon = refProj1.mapXY(refProj1.getIntendedWidth(), refProj1.getIntendedHeight());
		BufferedImage bi = hexProj.drawProjection(refProj1, destProj, Color.white, null);
		bi = hexProj.drawBackingProjection(destProj, Color.cyan, bi);
		int[] xy = hexProj.mapLatLonToPixel(latLon);
		bi = hexProj.drawHexCellByBounds(destProj, Color.yellow, xy[0], xy[1], bi);
		// Outlines every cell of the grid, including excluded ones.
		for (int i = 0; i < hexProj.getIntendedWidth(); i++) {
			for (int j = 0; j < hexProj.getIntendedHeight(); j++) {
			  bi = hexProj.drawHexCellByBounds(destProj, Color.pink, i, j, bi);
			}
		}
		String fileName = "/mnt/user/exampleuser/tmp/hex_ciwsOnNcwd.png";
		GridDrawlerer.writeImage(bi, fileName);
		System.out.println(fileName);
	}

	public BufferedImage drawHexCellByBounds(Projection destProj, Color color, int x, int y, BufferedImage bi) {	
		int destWidth = destProj.getIntendedWidth();
		int destHeight = destProj.getIntendedHeight();
		
		if (bi == null) {
			bi = new BufferedImage(destWidth, destHeight, BufferedImage.TYPE_INT_RGB);
		} else if (bi.getWidth() != destWidth || bi.getHeight() != destHeight) {
			// A supplied image of a different size yields null and nothing is drawn.
			return null;
		}
		
		Graphics2D graphics = bi.createGraphics();
		graphics.setColor(color);
		double[] bounds = getLatLonBounds(x, y, backingProj);
		for (int i = 0; i < bounds.length-2; i+=2) {
			int[] xy1 = destProj.mapLatLonToPixel(bounds[i], bounds[i+1]);
			int[] xy2 = destProj.mapLatLonToPixel(bounds[i+2], bounds[i+3]);
			graphics.drawLine(xy1[0], xy1[1], xy2[0], xy2[1]);
		}
		// Closes the hexagon from the last corner back to the first, since the loop stops one pair
		// short.
		int[] xy1 = destProj.mapLatLonToPixel(bounds[0], bounds[1]);
		int[] xy2 = destProj.mapLatLonToPixel(bounds[bounds.length-2], bounds[bounds.length-1]);
		graphics.drawLine(xy1[0], xy1[1], xy2[0], xy2[1]);
		
		double[] latlon = mapXY(x, y);
		int[] xy = destProj.mapLatLonToPixel(latlon);
		x = xy[0];
		y = xy[1];
		// drawLine clips off-canvas points, but setRGB throws outside the image, hence the bounds
		// check.
		if (x >= 0 && x < destWidth && y >= 0 && y < destHeight) {
			bi.setRGB(xy[0], xy[1], color.getRGB());
		}

		graphics.dispose();
		return bi;
	}

	public BufferedImage drawHexCellByLatLon(Projection destProj, Color color, int x, int y, BufferedImage bi) {
		int destWidth = destProj.getIntendedWidth();
		int destHeight = destProj.getIntendedHeight();
		
		// determine limits of the canvas for mapping the destination projection
		double[] ll = destProj.mapXY(0, 0);
		double destMinLat = ll[0] - 1;
		double destMinLon = ll[1] - 1;
		ll = destProj.mapXY(destWidth, destHeight);
		double destMaxLat = ll[0];
		double destMaxLon = ll[1];
		
		if (bi == null) {
			bi = new BufferedImage(destWidth, destHeight, BufferedImage.TYPE_INT_RGB);
		} else if (bi.getWidth() != destWidth || bi.getHeight() != destHeight) {
			return null;
		}
		
		// Every destination pixel is tested for its cell, which costs one hex lookup per pixel.
		// Pixels outside the min/max lat/lon window are skipped.
		for (int i = 0; i < destWidth; i++) {
			for (int j = 0; j < destHeight; j++) {
				double[] latlon = destProj.mapXY(i, j);
				if (latlon[0] >= destMinLat && latlon[0] < destMaxLat
						&& latlon[1] >= destMinLon && latlon[1] < destMaxLon) {
					int[] xy1 = mapLatLonToPixel(latlon[0], latlon[1]);
					if (xy1[0] == x && xy1[1] == y) {
						bi.setRGB(i, j, color.getRGB());
					}
				}
			}
		}
		
		return bi;
	}

	public BufferedImage drawBackingProjection(Projection destProj, Color color, BufferedImage bi) {
		return drawProjection(backingProj, destProj, color, bi);
	}
	
	public BufferedImage drawProjection(Projection srcProj, Projection destProj, Color color, BufferedImage bi) {
		int srcWidth = srcProj.getIntendedWidth();
		int srcHeight = srcProj.getIntendedHeight();
		int destWidth = destProj.getIntendedWidth();
		int destHeight = destProj.getIntendedHeight();
		
		if (bi == null) {
			bi = new BufferedImage(destWidth, destHeight, BufferedImage.TYPE_INT_RGB);
		} else if (bi.getWidth() != destWidth || bi.getHeight() != destHeight) {
			return null;
		}
		
		Graphics2D graphics = bi.createGraphics();
		graphics.setColor(color);
		// Draws the four sides of every source pixel as a quadrilateral in destination space,
		// reusing each side's end as the next side's start. Sides shared by neighbouring pixels
		// are drawn twice.
		for (int i = 0; i < srcWidth; i++) {
			for (int j = 0; j < srcHeight; j++) {
				double[] latlon = srcProj.mapXY(i, j);
				int[] xy1 = destProj.mapLatLonToPixel(latlon);

				latlon = srcProj.mapXY(i + 1, j);
				int[] xy2 = destProj.mapLatLonToPixel(latlon);
				graphics.drawLine(xy1[0], xy1[1], xy2[0], xy2[1]);
				xy1 = xy2;
				
				latlon = srcProj.mapXY(i + 1, j + 1);
				xy2 = destProj.mapLatLonToPixel(latlon);
				graphics.drawLine(xy1[0], xy1[1], xy2[0], xy2[1]);
				xy1 = xy2;
				
				latlon = srcProj.mapXY(i, j + 1);
				xy2 = destProj.mapLatLonToPixel(latlon);
				graphics.drawLine(xy1[0], xy1[1], xy2[0], xy2[1]);
				xy1 = xy2;
				
				latlon = srcProj.mapXY(i, j);
				xy2 = destProj.mapLatLonToPixel(latlon);
				graphics.drawLine(xy1[0], xy1[1], xy2[0], xy2[1]);
			}
		}

		graphics.dispose();
		return bi;
	}
	
	/**
	 * Backing space has 3 units per column and 2 per row, while width and height count hex cells.
	 */
	protected Projection backingProj = null;
	private int width = -1;
	private int height = -1;
	private boolean excludeFirstCol;
	private boolean excludeLastCol;
	private boolean excludeFirstRow;
	private boolean excludeLastRow;
	private int oddEvenFirstRow;
	private int oddEvenLastRow;

	private HexProjection(Projection backingProj, int[] widthHeight,
			Projection refProj)
	{
		this(backingProj, widthHeight[0], widthHeight[1], refProj);
	}
	
	private HexProjection(Projection backingProj, int width, int height,
			Projection refProj)
	{
		this.backingProj = backingProj;
		this.width = width;
		this.height = height;

		if (refProj != null) {
			determineExcludes(refProj);
		}
	}
	
	/**
	 * A boundary column or row is excluded when the probed cell's center maps outside 0..width or
	 * 0..height of the reference projection.
	 */
	private void determineExcludes(Projection refProj) {
		int refWidth = refProj.getIntendedWidth();
		int refHeight = refProj.getIntendedHeight();
		
		int midCol = this.height/2;
		int midRow = this.width/2;
		
		double[] latlon = mapXY(0, midCol);
		double[] xy = refProj.mapLatLon(latlon);
		if (xy[0] < 0) {
			excludeFirstCol = true;
		}

		latlon = mapXY(this.width-1, midCol);
		xy = refProj.mapLatLon(latlon);
		if (xy[0] >= refWidth) {
			excludeLastCol = true;
		}

		// Odd columns sit half a cell lower, so the first and last rows of even and odd columns
		// end at different heights. Probing a middle column and its neighbour covers both
		// parities. Each probe outside the reference grid sets its bit: 1 for even columns, 2 for
		// odd. Here midCol holds a middle y index and midRow a middle x index.
		oddEvenFirstRow = 0;
		latlon = mapXY(midRow, 0);
		xy = refProj.mapLatLon(latlon);
		if (xy[1] < 0) {
			excludeFirstRow = true;
			oddEvenFirstRow |= (midRow % 2) + 1;
		}

		latlon = mapXY(midRow-1, 0);
		xy = refProj.mapLatLon(latlon);
		if (xy[1] < 0) {
			excludeFirstRow = true;
			oddEvenFirstRow |= ((midRow-1) % 2) + 1;
		}

		oddEvenLastRow = 0;
		latlon = mapXY(midRow, this.height-1);
		xy = refProj.mapLatLon(latlon);
		if (xy[1] >= refHeight) {
			excludeLastRow = true;
			oddEvenLastRow |= (midRow % 2) + 1;
		}

		latlon = mapXY(midRow-1, this.height-1);
		xy = refProj.mapLatLon(latlon);
		if (xy[1] >= refHeight) {
			excludeLastRow = true;
			oddEvenLastRow |= ((midRow-1) % 2) + 1;
		}
	}

	public static HexProjection newInstanceFromNm(double lengthEdgeInNm,
			Projection refProj)
	{
		// The argument is the spacing of cell centers within a column, which is 2 backing y units,
		// or edge·√3. Dividing by √3 gives the edge, so 40 nm becomes about 23.09 nm.
		return newInstanceEdgeNm(lengthEdgeInNm / Math.sqrt(3), refProj);
	}
	
	public static HexProjection newInstanceEdgeNm(double lengthEdgeInNm,
			Projection refProj)
	{
		// 1.852 km per nautical mile.
		return newInstanceEdgeKm(lengthEdgeInNm * 1.852, refProj);
	}

	public static HexProjection newInstanceEdgeKm(double lengthEdgeInKm,
			Projection refProj) {
		// Reference longitude bounds centered on the refProj's central point.
		double[] refLatLon = refProj.getCentralLatLon();
		double[] xy = refProj.mapLatLon(refLatLon);

		// Derive relative x longitude scaling from the reference longitude
		// delta.
		double[] latLon = refProj.mapXY(xy[0] + 1, xy[1]);
		double deltaLon = GreatCircle.getDistance(refLatLon, latLon);

		// Derive relative y latitude scaling from the reference latitude delta.
		latLon = refProj.mapXY(xy[0], xy[1] + 1);
		double deltaLat = GreatCircle.getDistance(refLatLon, latLon);

		// Compute the delta for x and y in kilometers.
		double cellWidth = lengthEdgeInKm / 2;
		double cellHeight = cellWidth * Math.sqrt(3);

		// Make a new projection that has nearly the same bounds as the
		// reference projection, but translated to be on the same vertical
		// line of hexagon edge midpoints as the reference projection's
		// center point.
		Projection backingProj = new Projection(refProj, "BackingProjBasedOn-"
			+ refProj.getName());
		// deltaLon and deltaLat are km per reference pixel along x and y; dividing them by the km
		// per backing unit gives backing units per reference pixel. A 40 nm edge is 74.08 km, so
		// one backing unit is 37.04 km along x and about 64.15 km along y.
		backingProj.setScale(deltaLon/cellWidth, deltaLat/cellHeight);
		backingProj = backingProj.getSubDomain(-xOffset, -yOffset);

		// Determine the locations in geographic coordinates which corresponds
		//  to the size of the reference projection.
		double[] urLatLon = refProj.mapXY(refProj.getIntendedWidth() + 1,
			refProj.getIntendedHeight() + 1);

		// Determine the bounds of the hex projection using whole numbers.
		int[] wh = backingProj.mapLatLonToPixel(urLatLon[0], urLatLon[1]);
		// We add one because we want the width, not the index.
		int backingWidth = wh[0] + 1;
		int backingHeight = wh[1] + 1;
		
		// Create a projection that is exactly the size we determined we need.
		backingProj = backingProj.getSubDomain(0, 0, backingWidth, backingHeight);
		
		// Determine the bounds of the hex projection, for comparison with the
		// the reference projection.
		wh = mapLatLonToPixel(urLatLon[0], urLatLon[1], backingProj);

		// The corner used for sizing is one past refProj's last pixel, so the last reference pixel
		// is covered. getWidthHeight then pads any partial cells. Passing refProj marks edge rows
		// and columns whose centers fall outside it as excluded.
		HexProjection hexProj = new HexProjection(backingProj,
			getWidthHeight(backingWidth, backingHeight, wh[0] + 1, wh[1] + 1),
			refProj);
		return hexProj;
	}

	/**
	 * Shifts the backing origin, then resizes the backing and the cell counts so they again reach
	 * one past refProj's far corner, as newInstanceEdgeKm does.
	 */
	public HexProjection getShifted(double xOffset, double yOffset,
			Projection refProj) {

		HexProjection hexProj = getSubDomain(xOffset, yOffset);
		double[] urLatLon = refProj.mapXY(refProj.getIntendedWidth() + 1,
			refProj.getIntendedHeight() + 1);
		int[] xy = hexProj.backingProj.mapLatLonToPixel(urLatLon);
		int backingWidth = xy[0] + 1;
		int backingHeight = xy[1] + 1;
		hexProj.backingProj = hexProj.backingProj.getSubDomain(0, 0,
			backingWidth, backingHeight);

		xy = hexProj.mapLatLonToPixel(urLatLon);
		int width = xy[0] + 1;
		int height = xy[1] + 1;

		int[] wh = getWidthHeight(backingWidth, backingHeight, width, height);
		width = wh[0];
		height = wh[1];
		return new HexProjection(hexProj.backingProj, width, height, refProj);
	}

	public HexProjection getShifted_Good(double xOffset, double yOffset,
									Projection refProj) {
		HexProjection hexProj = getSubDomain(xOffset, yOffset);
		double[] urLatLon = refProj.mapXY(refProj.getIntendedWidth() + 1,
										  refProj.getIntendedHeight() + 1);
		int[] xy = hexProj.backingProj.mapLatLonToPixel(urLatLon);
		int backingWidth = xy[0] + 1;
		int backingHeight = xy[1] + 1;
		hexProj.backingProj = hexProj.backingProj.getSubDomain(0, 0,
															   backingWidth, backingHeight);
		xy = hexProj.mapLatLonToPixel(urLatLon);
		
		int width = xy[0] + 1;
		int height = xy[1] + 1;

		int[] wh = getWidthHeight(backingWidth, backingHeight, width, height);
		width = wh[0];
		height = wh[1];
		return new HexProjection(hexProj.backingProj, width, height, refProj);		
	}

	private static int[] getWidthHeight(int backingWidth, int backingHeight,
			int width, int height)
	{
		// Prevent truncation of the last hexagonal cell in a column.
		if ((width & 1) == 0 && (backingHeight & 1) == 1) {
			height++;
		}
		// Prevent truncation of the last hexagonal cell in a row.
		if (backingWidth > 3*width) {
			// Example: a width of 10 with a backingWidth of 31 becomes 11 columns.
			width++;
		}
		return new int[] {width, height};
	}
	
	public boolean isIncluded(int[] ij) {
		return isIncluded(ij[0], ij[1]);
	}
	
	public boolean isIncluded(int i, int j) {
		return !isExcluded(i, j);
	}
	
	public boolean isExcluded(int[] ij) {
		return isExcluded(ij[0], ij[1]);
	}
	
	public boolean isExcluded(int i, int j) {
		// First and last row exclusion applies per column parity: (i%2)+1 is 1 for even columns
		// and 2 for odd ones, and it is matched against the bit masks set by determineExcludes.
		if (i < 0 || i >= width || j < 0 || j >= height) {
			return true;
		} else if (i == 0 && excludeFirstCol) {
			return true;
		} else if (i == width-1 && excludeLastCol) {
			return true;
		} else if (j == 0 && excludeFirstRow
				&& ((((i % 2) + 1) & oddEvenFirstRow) != 0))
		{
			return true;
		} else if (j == height-1 && excludeLastRow
				&& ((((i % 2) + 1) & oddEvenLastRow) != 0))
		{
			return true;
		}
		return false;
	}

	public int getIncludedWidth() {
		int ans = width;
		if (excludeFirstCol) {
			ans--;
		}
		if (excludeLastCol) {
			ans--;
		}
		return ans;
	}
	
	public int getIncludedHeight() {
		int ans = height;
		// A row counts as excluded even when only one column parity is dropped from it.
		if (excludeFirstRow) {
			ans--;
		}
		if (excludeLastRow) {
			ans--;
		}
		return ans;
	}

	@Override
	public int getIntendedWidth() {
		return width;
	}

	@Override
	public int getIntendedHeight() {
		return height;
	}

	@Override
	public double[] mapXY(int[] xy) {
		return mapXY(xy[0], xy[1], backingProj);
	}

	@Override
	public double[] mapXY(int x, int y) {
		return mapXY(x, y, backingProj);
	}

	/**
	 * Returns the lat/lon of the cell center; for example, cell (1,2) reads backing point (5,6).
	 */
	private double[] mapXY(int x, int y, Projection backingProj) {
		int xx = mapToBackingX(x, y);
		y = mapToBackingY(xx, y);
		x = xx;
		double[] latlon = backingProj.mapXY(x, y);
		return latlon;
	}

	private int mapToBackingX(int x, int y) {
		// A column is 3 backing units wide with its center 2 units in, so column 0 is at x=2 and
		// column 1 at x=5.
		x *= 3;
		x += 2;
		return x;
	}

	/**
	 * Rows are 2 backing units apart, with centers at 2y+1, and odd columns add one more unit.
	 * Cell (0,2) maps to y=5 and cell (1,2) to y=6. Only the parity of x is read, and 3x+2 has the
	 * same parity as x, so passing the hex x or the backing x gives the same result.
	 */
	private int mapToBackingY(int x, int y) {
		y *= 2;
		if ((x & 1) == 1) {
			y++;
		}
		y++;
		return y;
	}

	public double[] getLatLonBounds(int x, int y) {
		return getLatLonBounds(x, y, backingProj);
	}
	
	private double[] getLatLonBounds(int x, int y, Projection backingProj) {
		int xx = mapToBackingX(x, y);
		y = mapToBackingY(x, y);
		x = xx;
		// The six corners are walked in order around the center as lat/lon pairs, so consecutive
		// pairs form edges and the last pair joins the first. An x unit is edge/2 km and a y unit
		// is edge·√3/2 km, so every corner lies one edge length from the center.
		double[] bounds = new double[12];
		double[] latlon = backingProj.mapXY(x + 1, y + 1);
		bounds[0] = latlon[0];
		bounds[1] = latlon[1];

		latlon = backingProj.mapXY(x - 1, y + 1);
		bounds[2] = latlon[0];
		bounds[3] = latlon[1];

		latlon = backingProj.mapXY(x - 2, y);
		bounds[4] = latlon[0];
		bounds[5] = latlon[1];

		latlon = backingProj.mapXY(x - 1, y - 1);
		bounds[6] = latlon[0];
		bounds[7] = latlon[1];

		latlon = backingProj.mapXY(x + 1, y - 1);
		bounds[8] = latlon[0];
		bounds[9] = latlon[1];

		latlon = backingProj.mapXY(x + 2, y);
		bounds[10] = latlon[0];
		bounds[11] = latlon[1];

		return bounds;
	}

	@Override
	public double[] mapLatLon(double[] latlon) {
		// A hex cell index has no fractional position, so lat/lon always go through
		// mapLatLonToPixel.
		throw new UnsupportedOperationException("Not supported for HexProjection, use mapLatLonToPixel()");
	}

	@Override
	public double[] mapLatLon(double lat, double lon) {
		throw new UnsupportedOperationException("Not supported for HexProjection, use mapLatLonToPixel()");
	}

	@Override
	public int[] mapLatLonToPixel(double[] latlon) {
		return mapLatLonToPixel(latlon[0], latlon[1], backingProj);
	}

	@Override
	public int[] mapLatLonToPixel(double lat, double lon) {
		return mapLatLonToPixel(lat, lon, backingProj);
	}

	/**
	 * <p>
	 * Convenience method to map reference projection coordinates to a pixels of
	 * this hexagonal projection. The reference projection is the projection
	 * during construction of this hexagonal projection.
	 * </p>
	 * 
	 * @param xy the x and y position in the reference projection
	 * @return an array of integers with the x and y pixel position in this
	 * hexagonal projection's space.
	 */
	public int[] mapReferenceXyToPixel(int[] xy)
	{
		return mapReferenceXyToPixel(xy[0], xy[1]);
	}

	/**
	 * <p>
	 * Convenience method to map reference projection coordinates to a pixels of
	 * this hexagonal projection. The reference projection is the projection
	 * during construction of this hexagonal projection.
	 * </p>
	 * 
	 * @param xy the x and y position in the reference projection
	 * @return an array of integers with the x and y pixel position in this
	 * hexagonal projection's space.
	 */
	public int[] mapReferenceXyToPixel(double[] xy)
	{
		return mapReferenceXyToPixel(xy[0], xy[1]);
	}

	/**
	 * <p>
	 * Convenience method to map reference projection coordinates to a pixels of
	 * this hexagonal projection. The reference projection is the projection
	 * during construction of this hexagonal projection.
	 * </p>
	 * 
	 * @param x the x position in the reference projection
	 * @param y the y position in the reference projection
	 * @return an array of integers with the x and y pixel position in this
	 * hexagonal projection's space.
	 */
	public int[] mapReferenceXyToPixel(double x, double y)
	{
		// Reference pixels map to backing units linearly through the backing scale and shift, with
		// no lat/lon round trip.
		return mapBackingXyToPixel(x * backingProj.getScaleForX()
				+ backingProj.getXshift(), y * backingProj.getScaleForY()
				+ backingProj.getYshift());
	}

	private static int[] mapLatLonToPixel(double lat, double lon,
			Projection backingProj)
	{
		double[] xy = backingProj.mapLatLon(lat, lon);
		return mapBackingXyToPixel(xy[0], xy[1]);
	}

	@Deprecated
	public static int[] mapBackingXyToPixel(double x, double y) {
		// Inverts the center mapping, where centers sit at x=3i+2 and y=2j+1, plus one on odd
		// columns. Column i covers backing x from 3i to 3i+4, so a strip whose floor(x) is a
		// multiple of 3 is shared with column i-1. Inside that unit square the slanted hex edge is
		// a 45-degree diagonal: the deltaX/deltaY test picks its side, and the XOR picks which
		// diagonal. Example: x=7.5, y=1.2 gives cell (2,0) with no adjustment.
		int i = (int)Math.floor(x/3);
		int j = (int)Math.floor(y/2);
		int intX = (int)Math.floor(x);
		if ((intX % 3) == 0) {
			int intY = (int)Math.floor(y);
			double deltaY = y-intY;
			if (((i & 1) == 1) ^ ((intY & 1) == 1)) // exclusive or
			{
				double deltaX = x - intX;
				if (deltaX < deltaY) {
					i--;
				}
			} else {
				double deltaX = (intX + 1) - x;
				if (deltaX > deltaY) {
					i--;
				}
			}
		}
		// Odd columns sit one backing unit lower, so their cell j spans y from 2j+1 to 2j+3. An
		// even floor(y) there therefore belongs to cell j-1.
		if (((i & 1) == 1) && (((int)Math.floor(y) & 1) == 0)) {
			j--;
		}
		return new int[] { i, j };
	}

	public double getBackingScaleForX() {
		return backingProj.getScaleForX();
	}

	public double getBackingScaleForY() {
		return backingProj.getScaleForY();
	}

	@Override
	public HexProjection getSubDomain(double xOffset, double yOffset) {
		return getSubDomain(xOffset, yOffset, width, height);
	}

	@Override
	public HexProjection getSubDomain(double xOffset, double yOffset,
			int width, int height) {
		Projection backingProj = this.backingProj.getSubDomain(xOffset, yOffset);
		// No reference projection is passed here, so every exclude flag stays false. getShifted
		// passes one and recomputes the flags.
		return new HexProjection(backingProj, width, height, null);
	}

	public double getDistanceToCenterInKm(double[] latLon) {
		return getDistanceToCenterInKm(latLon[0], latLon[1]);
	}

	public double getDistanceToCenterInKm(double lat, double lon) {
		return getDistanceToCenterInKm(lat, lon, mapLatLonToPixel(lat, lon));
	}

	public double getDistanceToCenterInKm(double[] latLon, int[] xy) {
		return getDistanceToCenterInKm(latLon[0], latLon[1], xy[0], xy[1]);
	}

	public double getDistanceToCenterInKm(double lat, double lon, int[] xy) {
		return getDistanceToCenterInKm(lat, lon, xy[0], xy[1]);
	}

	public double getDistanceToCenterInKm(double[] latLon, int x, int y) {
		return getDistanceToCenterInKm(latLon[0], latLon[1], x, y);
	}

	public double getDistanceToCenterInKm(double lat, double lon, int x, int y) {
		double[] latLon = mapXY(x, y);
		return GreatCircle.getDistance(latLon[0], latLon[1], lat, lon);
	}

	public HashMap<Point, Double> getAllWithDistance(double[] latLon,
			double distInKm) {
		HashMap<Point, Double> map = new HashMap<Point, Double>();
		int[] xy = mapLatLonToPixel(latLon);
		double dist = getDistanceToCenterInKm(latLon, xy);
		int x = xy[0];
		int y = xy[1];
		int minX = x;
		int maxX = x;
		int minY = y;
		int maxY = y;
		// Walks out along row y and column x until the first cell past distInKm; the first step
		// stores the center cell. Each walk ends one cell beyond its last hit, and that range,
		// clamped to the grid, bounds the box scan below.
		while ((minX >= 0) && (dist <= distInKm)) {
			map.put(new Point(minX, y), dist);
			minX--;
			dist = getDistanceToCenterInKm(latLon, minX, y);
		}
		maxX++;
		dist = getDistanceToCenterInKm(latLon, maxX, y);
		while ((maxX < width) && (dist <= distInKm)) {
			map.put(new Point(maxX, y), dist);
			maxX++;
			dist = getDistanceToCenterInKm(latLon, maxX, y);
		}
		minY--;
		dist = getDistanceToCenterInKm(latLon, x, minY);
		while ((minY >= 0) && (dist <= distInKm)) {
			map.put(new Point(x, minY), dist);
			minY--;
			dist = getDistanceToCenterInKm(latLon, x, minY);
		}
		maxY++;
		dist = getDistanceToCenterInKm(latLon, x, maxY);
		while ((maxY < height) && (dist <= distInKm)) {
			map.put(new Point(x, maxY), dist);
			maxY++;
			dist = getDistanceToCenterInKm(latLon, x, maxY);
		}

		if (minX < 0) {
			minX = 0;
		}
		if (minY < 0) {
			minY = 0;
		}
		if (maxX >= width) {
			maxX = width-1;
		}
		if (maxY >= height) {
			maxY = height-1;
		}
		for (int xx = minX; xx <= maxX; xx++) {
			for (int yy = minY; yy <= maxY; yy++) {
				// Cells on row y or column x were already stored by the walks, so both indices
				// must differ. This test is strict, while the walks accept an equal distance.
				if (xx != x && yy != y) {
					dist = getDistanceToCenterInKm(latLon, xx, yy);
					if (dist < distInKm) {
						map.put(new Point(xx, yy), dist);
					}
				}
			}
		}
		return map;
	}

}
