/*
 * Checks verification scores: the ETS and PODy demo mains, whose printed numbers are parsed back
 * from standard output, the dichotomous contingency table built from observed and forecast grids,
 * the eight scores computed from such a table, and the Brier and Brier skill scores. ets() gives
 * an expected ETS for comparison with the library's.
 */
package gov.priretec.gsd.fiqas.verification.stat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import gov.priretec.gsd.fiqas.verification.stat.continuous.BSS;
import gov.priretec.gsd.fiqas.verification.stat.continuous.Brier;
import gov.priretec.gsd.fiqas.verification.stat.dichotomous.Bias;
import gov.priretec.gsd.fiqas.verification.stat.dichotomous.CSI;
import gov.priretec.gsd.fiqas.verification.stat.dichotomous.DichoAggregator;
import gov.priretec.gsd.fiqas.verification.stat.dichotomous.DichoStat;
import gov.priretec.gsd.fiqas.verification.stat.dichotomous.ETS;
import gov.priretec.gsd.fiqas.verification.stat.dichotomous.FAR;
import gov.priretec.gsd.fiqas.verification.stat.dichotomous.PODn;
import gov.priretec.gsd.fiqas.verification.stat.dichotomous.PODy;
import gov.priretec.gsd.fiqas.verification.stat.dichotomous.POFD;
import gov.priretec.gsd.fiqas.verification.stat.dichotomous.TSS;

/** Verification scores: the ETS and PODy demos, contingency tables and the scores made from them. */
class ScoresJobsTest {

    /**
     * Swaps System.out for a buffer around the main, restores it in finally, and parses what was
     * printed as numbers split on commas or whitespace.
     */
    static double[] printed(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return java.util.Arrays.stream(buf.toString().split("[,\\s]+")).mapToDouble(Double::parseDouble).toArray();
    }

    /** Textbook ETS from hits, misses, false alarms and correct negatives. */
    static double ets(double h, double m, double f, double c) {
        // The number of hits expected by chance; for 2, 1, 1, 4 it is 3 × 3 / 8 = 1.125, so ETS =
        // 0.875 / 2.875 ≈ 0.304.
        double random = (h + m) * (h + f) / (h + m + f + c);
        return (h - random) / (h + m + f - random);
    }

    @Test
    void etsAndPodyMainsPoolTheFourTables() {
        double[] ets = printed(() -> ETS.main(new String[0]));
        assertEquals(4, ets.length);
        // The first printed value must be the ETS of the four tables summed cell by cell.
        assertEquals(ets(575 + 894 + 1230 + 466, 20208 + 5654 + 14629 + 7557, 2120 + 2898 + 2589 + 1910,
                692617 + 706074 + 697072 + 705587), ets[0], 1e-12);
        assertEquals(ets[0], ets[1], 1e-3, "pooled ETS is close to the denominator-weighted mean");
        double[] pody = printed(() -> PODy.main(new String[0]));
        // The first pair of PODy values must match exactly, and so must the second.
        assertEquals(pody[0], pody[1], 1e-12, "a ratio pooled over tables equals its denominator-weighted mean");
        assertEquals(pody[2], pody[3], 1e-12);
    }

    /**
     * obs/fcst give 2 hits, 1 miss, 1 false alarm and 4 correct negatives. With misses equal to false alarms
     * the expected values do not depend on which of yn/ny is read as the miss.
     */
    @Test
    void contingencyTableGivesTheScores() {
        // With thresholds of 1: cells 0 and 1 are hits, cell 2 a miss, cell 3 a false alarm and
        // cells 4 to 7 correct negatives.
        float[] obs = { 5, 6, 7, 0, 0, 0, 0, 0 };
        float[] fcst = { 9, 9, 0, 9, 0, 0, 0, 0 };
        double[] table = DichoAggregator.aggregate(obs, 1, fcst, 1);
        assertArrayEquals(new double[] { 2, 1, 1, 4 }, table);
        // The second row is masked out, so its four correct negatives drop to 0.
        boolean[][] mask = { { true, true, true, true }, { false, false, false, false } };
        assertArrayEquals(new double[] { 2, 1, 1, 0 }, DichoAggregator.aggregate(new float[][] { { 5, 6, 7, 0 }, { 0, 0, 0, 0 } }, 1,
                new float[][] { { 9, 9, 0, 9 }, { 0, 0, 0, 0 } }, 1, mask));
        DichoStat[] stats = { new CSI(), new ETS(), new Bias(), new FAR(), new PODy(), new PODn(), new POFD(), new TSS() };
        // CSI 2/4; Bias 3/3; FAR 1/3; PODy 2/3; PODn 4/5; POFD 1/5; TSS is PODy minus POFD.
        double[] expected = { 0.5, ets(2, 1, 1, 4), 1, 1 / 3.0, 2 / 3.0, 0.8, 0.2, 2 / 3.0 - 0.2 };
        for (int i = 0; i < stats.length; i++) {
            assertEquals(expected[i], stats[i].evaluate(table), 1e-12, stats[i].getName());
        }
        // With no hits, misses or false alarms, CSI has a zero denominator.
        assertFalse(new CSI().isEvaluable(0, 0, 0, 5));
    }

    @Test
    void brierAndSkillScore() {
        double[] obs = { 1, 0, 1, 0 };
        double[] fcst = { 0.8, 0.2, 0.6, 0 };
        double[] climate = { 0.5, 0.5, 0.5, 0.5 };
        // Squared errors 0.04, 0.04, 0.16 and 0 average to 0.06.
        assertEquals((0.04 + 0.04 + 0.16) / 4, new Brier().evaluate(obs, fcst), 1e-12);
        // A constant 0.5 forecast scores 0.25 on every case, so the skill is 1 - 0.06 / 0.25 =
        // 0.76.
        assertEquals(1 - 0.06 / 0.25, new BSS().evaluate(obs, climate, fcst), 1e-12);
        // Taking the observations as the reference gives a reference score of 0, so the skill
        // divides by zero and comes out as negative infinity.
        assertEquals(Double.NEGATIVE_INFINITY, new BSS().evaluate(obs, obs, fcst));
    }
}
