/*
 * Draws lines, polylines, filled polygons and AWT shapes onto 2D arrays and counts or reads back
 * the cells they touch. Some drawers return a new grid; others write through a point callback that
 * increments counts or ORs bits into cells of a grid the caller owns.
 */
package gov.priretec.gsd.fiqas.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

import gov.priretec.gsd.fiqas.math.coord.cartesian.Polyline;
import gov.priretec.gsd.fiqas.util.image.draw.AwtShapeDrawler;
import gov.priretec.gsd.fiqas.util.image.draw.BitOrEqualPointOnLongGrid;
import gov.priretec.gsd.fiqas.util.image.draw.IncrementPointOnIntGrid;
import gov.priretec.gsd.fiqas.util.image.draw.LineDrawler;
import gov.priretec.gsd.fiqas.util.image.draw.PolyDrawler;

class DrawingJobsTest {

	/**
	 * Counts the true cells, used to check how many cells a shape covers.
	 */
	static int count(boolean[][] g) {
		int n = 0;
		for (boolean[] row : g) {
			for (boolean b : row) {
				n += b ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	void linesOnGrids() {
		// From (0, 0) to (4, 4), value 3, on a 5 by 5 grid: only the diagonal cell of each row is
		// set.
		int[][] diagonal = LineDrawler.drawLineSegment(0, 0, 4, 4, 3, 5, 5);
		for (int i = 0; i < 5; i++) {
			int[] expected = new int[5];
			expected[i] = 3;
			assertArrayEquals(expected, diagonal[i]);
		}
		// a steep line takes one cell per row
		assertEquals(7, LineDrawler.drawLineSegment(0, 0, 2, 6).size());

		// Each cell a line passes gets one more; where two lines cross, the cell is counted twice.
		int[][] counts = new int[5][5];
		IncrementPointOnIntGrid inc = new IncrementPointOnIntGrid(counts);
		LineDrawler.addLine(0, 2, 4, 2, inc);
		LineDrawler.addLine(2, 0, 2, 4, inc);
		// The horizontal and vertical lines cross at (2, 2), which gives 2; ends such as (0, 2)
		// and (2, 4) get 1.
		assertEquals(2, counts[2][2]);
		assertEquals(1, counts[0][2]);
		assertEquals(1, counts[2][4]);
		assertEquals(0, counts[1][1]);
	}

	@Test
	void polylinesPolygonsAndShapes() {
		// Two legs of 5 cells each share the corner (4, 0), which gives 9 cells; the closing side
		// through (2, 2) is not drawn.
		boolean[][] open = PolyDrawler.drawPolyline(new Polyline(0, 0, 4, 0, 4, 4), true, 5, 5);
		assertEquals(9, count(open));
		assertTrue(open[4][4]);
		assertFalse(open[2][2]);
		// filled: the cells with x + y <= 4
		boolean[][] filled = PolyDrawler.drawPolygon(new double[][] {{0, 0}, {4, 0}, {0, 4}}, 5, 5);
		// 5 + 4 + 3 + 2 + 1 = 15 cells.
		assertEquals(15, count(filled));
		assertTrue(filled[1][1]);
		assertFalse(filled[3][3]);

		long[][] bits = new long[4][4];
		// The 2 by 2 square from (1, 1) sets bit 3 (value 8) in the four cells it covers.
		AwtShapeDrawler.bitOrEqualsDrawShape(new Rectangle2D.Double(1, 1, 2, 2), 3, bits);
		assertArrayEquals(new long[][] {{0, 0, 0, 0}, {0, 8, 8, 0}, {0, 8, 8, 0}, {0, 0, 0, 0}}, bits);
		new BitOrEqualPointOnLongGrid(bits).addPoint(1, 1, 0);
		// ORing bit 0 (value 1) into a cell that holds 8 gives 9.
		assertEquals(9, bits[1][1]);
	}
}
