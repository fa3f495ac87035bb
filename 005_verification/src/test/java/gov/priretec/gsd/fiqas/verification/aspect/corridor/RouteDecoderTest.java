package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.priretec.gsd.fiqas.cartography.Projection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Decoding a route on a grid whose size is not a multiple of the mask's
 * sub-sampling stride (20).
 */
class RouteDecoderTest {

	@Test
	void decodesOnAnyGridSizeAndKeepsTheTopPicks() {
		// CIWS at 12.5 km: 409 x 281 pixels
		Projection proj = Projection.newCiwsInstance(12.5);
		HashMap<String, Fna> fnaMap = new HashMap<>();
		List<Fna> fixes = new ArrayList<>();
		for (int i = 0; i < 9; i++) {
			Fna fna = new Fna("TST" + (char) ('A' + i), 38, -106 + 2 * i);
			fixes.add(fna);
			fnaMap.put(fna.getIdentifier(), fna);
		}
		HashMap<String, Airway> airwayMap = new HashMap<>();
		airwayMap.put("J1", new Airway("J1", fixes));

		RouteDecoder decoder = new RouteDecoder(airwayMap, fnaMap, DP.getLookup(List.of()),
				Star.getLookup(List.of()), proj, Utility.projectLatLon(Airway.getLatLons(airwayMap), proj));
		Route route = new Route(1, "KZZA", "KZZB", null, null, new String[] { "ZZA", "TSTB", "J1", "TSTH", "ZZB" });
		RouteDb.blockInserts = true;
		try {
			assertTrue(decoder.decode(route));
		} finally {
			RouteDb.blockInserts = false;
		}

		assertTrue(route.getDecoded().hasTopPicks());
	}
}
