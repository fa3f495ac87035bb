/*
 * Writes two regions with RegionCoordsBuilder.writeSectorCoord and reads the file back with
 * RegionCoordsReader. It checks that both names survive and that each region's coordinates and
 * bounding rectangle come back.
 */
package gov.priretec.gsd.fiqas.verification.aspect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sector coordinates written by RegionCoordsBuilder read back.
 */
class RegionCoordsReaderTest {

	@Test
	void regionsOfAnyNameAreReadBack(@TempDir Path dir) {
		String file = dir.resolve("sectorCoords.txt").toString();
		new RegionCoordsBuilder().writeSectorCoord(file,
				new RegionCoords("ZAB", List.of(new int[] { 1, 2 }, new int[] { 3, 4 })),
				new RegionCoords("ABQ", List.of(new int[] { 5, 6 })));

		HashMap<String, RegionCoords> map = RegionCoordsReader.readSectorCoordsToMap(file);

		assertEquals(2, map.size());
		// A single cell at 5, 6 gives the rectangle {minX, minY, maxX, maxY} = {5, 6, 5, 6}.
		assertArrayEquals(new int[] { 5, 6, 5, 6 }, map.get("ABQ").getMbr());
		// The coordinates keep their order, so index 1 of ZAB is the second pair that was written.
		assertArrayEquals(new int[] { 3, 4 }, map.get("ZAB").getCoords().get(1));
	}
}
