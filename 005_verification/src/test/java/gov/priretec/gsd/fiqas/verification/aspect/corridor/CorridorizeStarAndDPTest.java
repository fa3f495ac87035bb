/*
 * Builds a DP whose two transitions merge at XXX, then compares the runs getRuns cuts its graph
 * into, each written as dash-joined fix identifiers.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The runs a DP's graph is cut into.
 */
class CorridorizeStarAndDPTest {

	@Test
	void branchesAfterASplitAreRuns() {
		// transition TTT: TTT - AAA - XXX, then XXX splits to BBB and CCC
		DP dp = new DP("ATLANTA", "ATL", "ATLANTA ONE", "ATL1");
		dp.addToTransition(null, new Fna("TTT", 34, -84), "TTT TRANSITION", "TTT");
		dp.addToTransition("TTT", new Fna("AAA", 34, -85), "TTT TRANSITION", "TTT");
		dp.addToTransition("AAA", new Fna("XXX", 34, -86), "TTT TRANSITION", "TTT");
		dp.addToTransition("XXX", new Fna("BBB", 35, -87), "TTT TRANSITION", "TTT");
		// A null predecessor starts a transition at its first fix.
		dp.addToTransition(null, new Fna("UUU", 33, -85), "UUU TRANSITION", "UUU");
		// XXX now has two predecessors, AAA and UUU, and after the next line two successors, so it
		// is a split point where runs are cut.
		dp.addToTransition("UUU", new Fna("XXX", 34, -86), "UUU TRANSITION", "UUU");
		dp.addToTransition("XXX", new Fna("CCC", 33, -87), "UUU TRANSITION", "UUU");

		Set<String> runs = CorridorizeStarAndDP.getRuns(dp).stream()
				.map(run -> run.stream().map(Fna::getIdentifier).collect(Collectors.joining("-")))
				.collect(Collectors.toSet());

		// containsAll lets getRuns return more runs than these four; each run is listed from the
		// split outward or from a branch end back to it.
		assertTrue(runs.containsAll(List.of("XXX-AAA-TTT", "XXX-UUU", "BBB-XXX", "CCC-XXX")), runs.toString());
	}
}
