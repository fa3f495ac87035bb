package gov.priretec.gsd.fiqas.verification.aspect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import gov.priretec.gsd.fiqas.verification.aspect.SegmentHood.SegmentWeight;

/** Segment neighbourhood agreement: Kolmogorov-Smirnov agreement of the impact histograms around a segment. */
class SegmentHoodJobsTest {

    /** Segment J1-0 sees itself and J1-1..J1-7 with full weight; impacts carry a confidence of 1. */
    @Test
    void neighbourhoodsAgreeByKolmogorovSmirnov() {
        List<SegmentWeight> hood = new ArrayList<>();
        Map<String, double[]> dry = new HashMap<>();
        Map<String, double[]> halfBlocked = new HashMap<>();
        for (int i = 0; i < 8; i++) {
            hood.add(new SegmentWeight("J1-" + i, 1.0));
            dry.put("J1-" + i, new double[] { 0, 1 });
            // J1-0 to J1-3 keep the dry impact {0, 1}, while J1-4 to J1-7 change the first value
            // to 1.
            halfBlocked.put("J1-" + i, new double[] { i < 4 ? 0 : 1, 1 });
        }
        SegmentHood segHood = new SegmentHood(5, Map.of("J1-0", hood), 2);

        // Identical impacts agree fully.
        assertArrayEquals(new double[] { 1 }, segHood.agreeWithConf("J1-0", dry, dry));
        Map<String, double[]> agree = segHood.agreeWithConf(dry, halfBlocked);
        // D = 0.5 with 8 against 8 weights gives lambda = 1, and Q_KS(1) = 2(e^-2 - e^-8 + e^-18)
        assertEquals(2 * (Math.exp(-2) - Math.exp(-8) + Math.exp(-18)), agree.get("J1-0")[0], 1e-12);
        assertNull(agree.get("J1-1"), "a segment without a neighbourhood has no agreement");
    }

    /** A member without impacts adds nothing to the others' averaged neighbourhood. */
    @Test
    void membersWithoutImpactsAreAveragedIn() {
        List<SegmentWeight> hood = new ArrayList<>();
        Map<String, double[]> dry = new HashMap<>();
        for (int i = 0; i < 8; i++) {
            hood.add(new SegmentWeight("J1-" + i, 1.0));
            dry.put("J1-" + i, new double[] { 0, 1 });
        }
        SegmentHood segHood = new SegmentHood(5, Map.of("J1-0", hood), 2);

        // The second impact set is empty, and with all members identical the averaged agreement
        // stays 1.
        assertArrayEquals(new double[] { 1 }, segHood.agreeAllAvgWithConf("J1-0", dry, List.of(dry, Map.of())));
    }

    /** A neighbour's weight counts at 0 degrees for its own component and at 60 degrees for the others. */
    @Test
    void neighbourWeightsDependOnDistanceAndOrientation() {
        SegmentHood segHood = new SegmentHood(5, Map.of("A", List.of(new SegmentWeight("A", 1.0),
                new SegmentWeight("B", 0.25))), 2);
        Map<String, double[]> impacts = Map.of("A", new double[] { 1, 0 }, "B", new double[] { 0.5, 0 });
        // Both values fit w^(2^(a/45 - 1)): for w = 0.25 this is 0.25^0.5 = 0.5 at 0 degrees and
        // 0.25^1.26 ≈ 0.174 at 60 degrees.
        double same = Math.pow(0.25, 1 / 2.0);
        double sixty = Math.pow(0.25, Math.pow(2, 60 / 45.0 - 1));
        double[][] distr = segHood.addHoodDistr("A", false, impacts, null);
        // A's own weight 1 is unchanged at any angle, since 1 raised to any power stays 1.
        assertArrayEquals(new double[] { 1 + sixty, 0, same, 0, 1 }, distr[0], 1e-12);
        assertArrayEquals(new double[] { 1 + same, 0, sixty, 0, 1 }, distr[1], 1e-12);
    }
}
