/*
 * Runs each math main with no arguments, captures what it prints and compares the lines with known
 * output. The Main interface lets method references to mains that throw checked exceptions be
 * passed in.
 */
package gov.priretec.gsd.fiqas.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import gov.priretec.gsd.fiqas.math.coord.cartesian.Line;
import gov.priretec.gsd.fiqas.math.coord.cartesian.LineSegment;
import gov.priretec.gsd.fiqas.math.interpolate.Bezier;
import gov.priretec.gsd.fiqas.math.interpolate.Bicubic;
import gov.priretec.gsd.fiqas.math.interpolate.Bilinear;
import gov.priretec.gsd.fiqas.math.interpolate.Trilinear;
import gov.priretec.gsd.fiqas.math.stat.bivariate.PearsonR;

/** Runs the mains of 003_math (Multinomial's ends in System.exit: see StatisticsJobsTest) and checks what they print. */
class MathMainsJobsTest {

	interface Main {
		void run(String[] args) throws Exception;
	}

	/**
	 * Output is trimmed before splitting on any line break, so a trailing newline does not add an
	 * empty last element, and System.out is restored in finally even if the main throws.
	 */
	static String[] out(Main main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			main.run(new String[0]);
		} finally {
			System.setOut(old);
		}
		return buf.toString().trim().split("\\R");
	}

	@Test
	void geometryMains() throws Exception {
		// Lines are joined with "|" so the whole output can be compared as one string.
		assertEquals("-1.0, -2.0|2.0, 4.0", String.join("|", out(Line::main)));
		assertEquals("null|1.0, 1.0|done", String.join("|", out(LineSegment::main)));
	}

	@Test
	void interpolationMains() throws Exception {
		assertEquals("start|end", String.join("|", out(Bezier::main)));
		String[] bicubic = out(Bicubic::main);
		assertEquals(2, bicubic.length);
		for (String s : bicubic) {
			// Both lines printed by Bicubic's main must parse to 2.8.
			assertEquals(2.8, Double.parseDouble(s), 1e-9);
		}
		assertEquals(0.5, Double.parseDouble(out(Bilinear::main)[0]), 1e-9);
		assertEquals(0.8, Double.parseDouble(out(Trilinear::main)[0]), 1e-9);
	}

	@Test
	void pearsonMainAgreesWithTwoPass() throws Exception {
		String[] lines = out(PearsonR::main);
		assertEquals(3, lines.length);
		double[] r = new double[3];
		for (int i = 0; i < 3; i++) {
			// Each line is parsed from after its first colon; every r must lie in [-1, 1], and the
			// last two must agree to 1e-9.
			r[i] = Double.parseDouble(lines[i].substring(lines[i].indexOf(':') + 1).trim());
			assertTrue(Math.abs(r[i]) <= 1);
		}
		assertEquals(r[2], r[1], 1e-9);
	}
}
