/*
 * Checks that projections read from PROJ.4-style strings map pixels exactly like the built-in CIWS
 * instance, and like a sub-domain rebuilt from its own spec strings.
 */
package gov.priretec.gsd.fiqas.cartography;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/**
 * Projections read from PROJ.4-like strings.
 */
class ProjectionTest {

	@Test
	void falseNorthingKeepsItsLastDigit() {
		Projection ciws = Projection.newCiwsInstance();
		Projection read = Projection.newInstance("CIWS",
				"+proj=laea +lat_0=38 +lon_0=-98 +x_0=2560 +y_0=1760 +r=6370.997",
				ciws.getGridSpec());

		// Two pixels far apart are compared, so an error in x_0 or y_0 would show up as an offset
		// in the mapped latitude and longitude.
		assertArrayEquals(ciws.mapXY(100, 200), read.mapXY(100, 200), 1e-6);
		assertArrayEquals(ciws.mapXY(5000, 3000), read.mapXY(5000, 3000), 1e-6);
	}

	@Test
	void laeaSpecRoundTrips() {
		Projection sub = Projection.newCiwsInstance().getSubDomain(100, 200, 300, 400);
		Projection read = Projection.newInstance("again", sub.getProjSpec(), sub.getGridSpec());

		assertArrayEquals(sub.mapXY(10, 20), read.mapXY(10, 20), 1e-6);
	}
}
