/*
 * Writes a small DACS airway file to a temporary folder and reads it with DersReader, once for J
 * and Q designators and once for AR and M ones. It checks the kept keys, the fix order, and the
 * conversion from degrees, minutes and seconds. A second test checks that fixes compare equal by
 * identifier across airways.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DACS airway records read into airways, and Fna equality as the airways use
 * it.
 */
class DersReaderTest {

	@TempDir
	Path dir;

	// designator, point, latitude, longitude in columns 1-5, 7-11, 13-24, 26-38
	private static final String RECORDS = """
			DACS HIGH
			J80   AAAAA N39-30-00.00 W080-00-00.00
			J80   BBBBB N39-31-13.66 W078-00-00.00
			J80   CCCCC N39-30-00.00 W076-00-00.00
			J80   DDDDD
			Q100  CCCCC N39-30-00.00 W076-00-00.00
			Q100  EEEEE N41-00-00.00 W076-00-00.00

			JX1   AAAAA N39-30-00.00 W080-00-00.00
			JX1   CCCCC N39-30-00.00 W076-00-00.00
			V16   AAAAA N39-30-00.00 W080-00-00.00
			V16   CCCCC N39-30-00.00 W076-00-00.00
			AR16  FFFFF N30-00-00.00 W075-00-00.00
			AR16  GGGGG N32-00-00.00 W074-00-00.00
			M201  HHHHH S10-30-00.00 E150-15-00.00
			M201  IIIII S11-30-00.00 E151-15-00.00
			""";

	/**
	 * Writes the records into this test's own temporary folder and returns the file's path.
	 */
	private String write() throws IOException {
		Path file = dir.resolve("ENHIGH.DAT");
		Files.writeString(file, RECORDS);
		return file.toString();
	}

	private static List<String> idents(Airway awy) {
		List<String> list = new ArrayList<>();
		for (Fna fna : awy.getFnaList()) {
			list.add(fna.getIdentifier());
		}
		return list;
	}

	@Test
	void readsTheWantedDesignatorsInRouteOrder() throws IOException {
		String file = write();
		HashMap<String, Airway> jq = DersReader.readAirways(file, DersReader.getJAndQIdent());
		assertEquals(Set.of("J80", "Q100"), jq.keySet());
		// J80's DDDDD record has no coordinates, and after removeBadFna only AAAAA, BBBBB and
		// CCCCC remain.
		Airway.removeBadFna(jq);
		Airway j80 = jq.get("J80");
		assertEquals(List.of("AAAAA", "BBBBB", "CCCCC"), idents(j80));
		// N39-31-13.66 becomes 39 + (31 + 13.66 / 60) / 60 degrees, and west longitudes come out
		// negative.
		assertEquals(39 + (31 + 13.66 / 60) / 60, j80.getFna(1).getLat(), 1e-9);
		assertEquals(-78.0, j80.getFna(1).getLon(), 1e-9);

		HashMap<String, Airway> am = DersReader.readAirways(file, DersReader.getAtlAndMIdent());
		// JX1 and V16 fall in neither designator set, so neither read keeps them.
		assertEquals(Set.of("AR16", "M201"), am.keySet());
		// Southern and eastern values keep their signs: S10-30 gives -10.5 and E150-15 gives
		// 150.25.
		assertEquals(-10.5, am.get("M201").getFna(0).getLat(), 1e-9);
		assertEquals(150.25, am.get("M201").getFna(0).getLon(), 1e-9);
	}

	@Test
	void fnasAreEqualByIdentifier() throws IOException {
		HashMap<String, Airway> jq = DersReader.readAirways(write(), DersReader.getJAndQIdent());
		Airway j80 = jq.get("J80");
		Airway q100 = jq.get("Q100");
		// A separately built CCCCC fix must equal the read one and share its hash code for
		// contains and findIntersection to find it.
		Fna fix = new Fna("CCCCC", "fix", "REP-PT", 39.5, -76.0);
		assertTrue(j80.contains(fix));
		assertEquals(fix, j80.findIntersection(q100));
		assertEquals(fix.hashCode(), q100.getFna(0).hashCode());
		// getName on the read fix returns its identifier.
		assertEquals("CCCCC", q100.getFna(0).getName());
	}
}
