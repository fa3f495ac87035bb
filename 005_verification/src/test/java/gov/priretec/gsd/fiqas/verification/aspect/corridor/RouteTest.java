/*
 * Tests two Route paths: reading coded departure routes from a CSV file, which yields routes with
 * no times, and removeSperiousFna, which drops a fix that makes a spike even when an unknown name
 * lies between it and the next fix.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Routes: coded departure routes without times, and the removal of spurious
 * waypoints.
 */
class RouteTest {

	@Test
	void codedDepartureRoutesHaveNoTimes(@TempDir Path dir) throws IOException {
		Path file = dir.resolve("cdr.csv");
		// One record whose fifth field is the route string; its origin ATL must come back as KATL.
		Files.writeString(file, "ATLDFW1,ATL,DFW,ATLDFW,ATL JCT J99 DFW,N\n");

		List<Route> routes = FaddsReader.readCodedDepartureRoutes(file.toString());

		assertEquals(1, routes.size());
		assertEquals("KATL", routes.get(0).dArpt);
		assertEquals(List.of("ATL", "JCT", "J99", "DFW"), routes.get(0).fnaNames);
	}

	@Test
	void spikeIsRemovedPastAnUnknownName() {
		HashMap<String, Fna> fnaMap = new HashMap<>();
		// BBB lies three degrees north of the line from AAA through CCC to DDD.
		for (Fna fna : List.of(new Fna("AAA", 40, -100), new Fna("BBB", 43, -99), new Fna("CCC", 40, -98),
				new Fna("DDD", 38, -97))) {
			fnaMap.put(fna.getIdentifier(), fna);
		}
		// BBB is a spike north; XXX is unknown; A-C-D is no sharp turn
		Route route = new Route(1, "KAAA", "KDDD", null, null, new String[] { "AAA", "BBB", "XXX", "CCC", "DDD" });

		// True means a fix was removed; XXX has no position and stays in place.
		assertTrue(route.removeSperiousFna(fnaMap));
		assertEquals(List.of("AAA", "XXX", "CCC", "DDD"), route.fnaNames);
	}
}
