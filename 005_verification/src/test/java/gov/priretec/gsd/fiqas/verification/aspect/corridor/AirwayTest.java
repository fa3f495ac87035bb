package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The sharp-turn cleaning of an airway's fixes.
 */
class AirwayTest {

	@Test
	void turnsAreMeasuredAcrossNorth() {
		// 0.x degrees east of north, then 359.x: a straight line
		Airway j99 = new Airway("J99", List.of(new Fna("AAA", 40, -100), new Fna("BBB", 41, -99.99),
				new Fna("CCC", 42, -100), new Fna("DDD", 43, -100)));
		// The bearing wraps past 360, so the turn is small and all four fixes stay.
		assertEquals(4, j99.getNumFna());

		// doubling back is still a sharp turn
		Airway back = new Airway("J98", List.of(new Fna("AAA", 40, -100), new Fna("BBB", 41, -100),
				new Fna("CCC", 40.5, -100.01), new Fna("DDD", 42, -100)));
		// CCC lies back south of BBB, a turn near 180 degrees, so CCC is dropped.
		assertEquals(List.of("AAA", "BBB", "DDD"), back.getFnaList().stream().map(Fna::getIdentifier).toList());
	}
}
