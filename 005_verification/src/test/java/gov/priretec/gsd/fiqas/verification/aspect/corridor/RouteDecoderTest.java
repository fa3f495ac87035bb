/*
 * Tests RouteDecoder on a synthetic jet route J1 along 38N, projected onto a coarse CIWS grid,
 * with no DPs or STARs. decoder() builds the fix and airway maps and the projected airway points,
 * and decode() wraps each decoding so that no row reaches the database. The cases cover a grid
 * that the mask stride does not divide, an airway that runs off the grid and a fix that is not
 * known.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.priretec.gsd.fiqas.cartography.Projection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Decoding a route on a grid whose size is not a multiple of the mask's
 * sub-sampling stride (20).
 */
class RouteDecoderTest {

	// J1 through TSTA..TSTI along 38N on CIWS at 12.5 km: 409 x 281 pixels
	static RouteDecoder decoder() {
		// Nine fixes from 106W every 2 degrees, ending at 90W.
		return decoder(9, -106);
	}

	static RouteDecoder decoder(int numFixes, double westLon) {
		Projection proj = Projection.newCiwsInstance(12.5);
		HashMap<String, Fna> fnaMap = new HashMap<>();
		List<Fna> fixes = new ArrayList<>();
		for (int i = 0; i < numFixes; i++) {
			// Fixes are named TSTA, TSTB, and so on from the west.
			Fna fna = new Fna("TST" + (char) ('A' + i), 38, westLon + 2 * i);
			fixes.add(fna);
			fnaMap.put(fna.getIdentifier(), fna);
		}
		HashMap<String, Airway> airwayMap = new HashMap<>();
		airwayMap.put("J1", new Airway("J1", fixes));

		// Empty DP and STAR lookups leave only the airway to decode; the last argument is J1's
		// points in grid pixels.
		return new RouteDecoder(airwayMap, fnaMap, DP.getLookup(List.of()),
				Star.getLookup(List.of()), proj, Utility.projectLatLon(Airway.getLatLons(airwayMap), proj));
	}

	static boolean decode(RouteDecoder decoder, Route route) {
		// The flag is static, so the finally block must reset it even when decode throws, or later
		// tests would run with inserts still blocked.
		RouteDb.blockInserts = true;
		try {
			return decoder.decode(route);
		} finally {
			RouteDb.blockInserts = false;
		}
	}

	@Test
	void decodesOnAnyGridSizeAndKeepsTheTopPicks() {
		// ZZA and ZZB are in no map, so only the J1 leg from TSTB to TSTH can be decoded.
		Route route = new Route(1, "KZZA", "KZZB", null, null, new String[] { "ZZA", "TSTB", "J1", "TSTH", "ZZB" });
		assertTrue(decode(decoder(), route));

		assertTrue(route.getDecoded().hasTopPicks());
	}

	// J1 from 140W, west of the grid, to 98W
	@Test
	void decodesWithAnAirwayLeavingTheGrid() {
		Route route = new Route(3, "KZZA", "KZZB", null, null, new String[] { "ZZA", "TSTR", "J1", "TSTV", "ZZB" });
		// Of the 22 fixes, TSTR lies at 106W and TSTV at 98W, both on the grid, while J1's west
		// end is not.
		assertTrue(decode(decoder(22, -140), route));
	}

	@Test
	void passesOverAnUnknownFix() {
		RouteDecoder decoder = decoder();
		Route route = new Route(2, "KZZA", "KZZB", null, null,
				new String[] { "ZZA", "TSTB", "ZZQX", "TSTD", "TSTF", "ZZB" });
		// The result is ignored: the test checks only the unknown fixes the decoder collects and
		// the segments around ZZQX.
		decode(decoder, route);

		assertEquals(Set.of("ZZQX"), decoder.unknownFna);
		// ZZQX is skipped, so the first segment bridges it from TSTB straight to TSTD.
		assertEquals(List.of("TSTB->TSTD", "TSTD->TSTF"),
				route.getDecoded().segs.stream().map(Route.Segment::getName).toList());
	}
}
