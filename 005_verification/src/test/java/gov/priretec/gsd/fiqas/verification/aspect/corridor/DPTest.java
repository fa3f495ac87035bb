/*
 * Writes a small fixed-width STARDP file and checks that FaddsReader keeps, for airport ATL, a DP
 * that has a transition.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DPs read from a FADDS STARDP file.
 */
class DPTest {

	// sequence, code, latitude, longitude, identifier, body code, body name
	// at the columns FaddsReader reads
	private static String rec(String code, String lat, String lon, String ident, String bodyCode, String bodyName) {
		// Pads each field to its fixed width so that it lands at the columns being read; the
		// trailing empty field pads the line out to its full length.
		return String.format("%-10s%-3s%-8s%-9s%-8s%-13s%-110s%-62s", "D0001", code, lat, lon, ident, bodyCode,
				bodyName, "");
	}

	@Test
	void copiesForAdaptedAirportsSeeLaterTransitions(@TempDir Path dir) throws IOException {
		Path file = dir.resolve("STARDP.txt");
		// The ATL1.TTT transition comes after the AA airport record, yet the assertion needs the
		// DP stored under "ATL: ATL1" to hold it.
		Files.write(file, List.of(
				rec("NF", "N3338000", "W08425000", "RWY", "ATL1", "ATLANTA ONE"),
				rec("NF", "N3400000", "W08400000", "CCC", "", ""),
				rec("AA", "N3338000", "W08425000", "ATL", "", ""),
				rec("NF", "N3400000", "W08400000", "CCC", "ATL1.TTT", "TTT TRANSITION"),
				rec("NF", "N3430000", "W08330000", "TTT", "", "")));

		HashMap<String, DP> dps = FaddsReader.readDpFromStarDpFile(file.toString());

		assertTrue(dps.get("ATL: ATL1").hasTrans(), dps.toString());
	}
}
