/*
 * Checks that RegionCoords built with the false flag, from either a List or a bare Iterable, keeps
 * its name, counts its coordinates and computes its bounding rectangle.
 */
package gov.priretec.gsd.fiqas.verification.aspect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Regions built from coordinates without using the passed memory.
 */
class RegionCoordsTest {

	@Test
	void copiedCoordinatesGetTheirBoundingRectangle() {
		List<int[]> coords = List.of(new int[] { 3, 4 }, new int[] { 1, 7 }, new int[] { 5, 2 });
		// The method reference gives an Iterable that is not a Collection, so the second
		// constructor gets input of a different kind.
		Iterable<int[]> iterable = coords::iterator;

		for (RegionCoords rc : List.of(new RegionCoords("ABQ", coords, false),
				new RegionCoords("ABQ", iterable, false))) {
			assertEquals("ABQ", rc.getName());
			assertEquals(3, rc.size());
			// The smallest x is 1 and the smallest y is 2; the largest x is 5 and the largest y is
			// 7.
			assertArrayEquals(new int[] { 1, 2, 5, 7 }, rc.getMbr());
		}
	}
}
