package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import gov.priretec.gsd.fiqas.util.sql.BasicSQL;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Assumptions;

/**
 * What the database job tests share: a check that a server answers, and small
 * NASR (FADDS) and DACS files along one jet route J1 for the mains that read
 * them from fixed paths.
 */
class Servers {

	/** J1 runs east along 38N from 105W to 85W, a fix every 2.5 degrees. */
	static final String[] FIXES = { "TSTAA", "TSTAB", "TSTAC", "TSTAD", "TSTAE", "TSTAF", "TSTAG", "TSTAH",
			"TSTAI" };
	/**
	 * lon(-1) = 107.5W and lon(9) = 82.5W place points one fix spacing beyond each end of J1.
	 */
	static final double LAT = 38;

	static double lon(int i) {
		return -105 + 2.5 * i;
	}

	/**
	 * Skips the calling test when the server cannot be reached (SQL state class
	 * 08); any other error fails it.
	 */
	static <T extends BasicSQL> T reachable(T db) throws SQLException {
		try {
			// Closing the result set keeps the probe from leaving a statement open.
			db.select("SELECT 1").close();
		} catch (SQLException e) {
			// SQL state class 08 is a connection failure. A null state becomes "null", so it fails
			// the test instead of skipping it.
			Assumptions.assumeFalse(String.valueOf(e.getSQLState()).startsWith("08"), "no server: " + e);
			throw e;
		}
		return db;
	}

	/**
	 * Writes AWY.txt (J1), ATS.txt (no routes), FIX.txt (TSTAA) and NATFIX.txt
	 * (airports KZZA west and KZZB east of J1) into a FADDS folder.
	 */
	static List<Path> writeFadds(String dir) throws IOException {
		List<String> awy = new ArrayList<>();
		// Each AWY2 record is 130 wide: the sequence number 10, 20 and so on is right-aligned in
		// five columns at 10, and the fix name sits between asterisks at 111.
		awy.add(rec(80, 0, "AWY1J1"));
		for (int i = 0; i < FIXES.length; i++) {
			awy.add(rec(130, 0, "AWY2J1", 10, String.format("%5d", 10 * (i + 1)), 64, "FIX", 83,
					dms(LAT, "%02d-%02d-%02d.000N"), 97, dms(lon(i), "%03d-%02d-%02d.000W"), 111,
					"*" + FIXES[i] + "*"));
		}
		// KZZA is at 107.5W and KZZB at 82.5W, each 2.5 degrees beyond J1's ends.
		String natfix = rec(44, 0, "I KZZA  " + dms(LAT, "%02d%02d%02dN") + " " + dms(lon(-1), "%03d%02d%02dW"), 37,
				"ARPT") + "\n" + rec(44, 0, "I KZZB  " + dms(LAT, "%02d%02d%02dN") + " "
						+ dms(lon(FIXES.length), "%03d%02d%02dW"), 37, "ARPT");
		// Only TSTAA gets a FIX record.
		String fix = rec(228, 0, "FIX1" + FIXES[0], 66, dms(LAT, "%02d-%02d-%02d.000N"), 80,
				dms(lon(0), "%03d-%02d-%02d.000W"), 213, "RNAV");
		return List.of(write(dir + "AWY.txt", String.join("\n", awy)), write(dir + "ATS.txt", ""),
				write(dir + "FIX.txt", fix), write(dir + "NATFIX.txt", natfix));
	}

	/** Writes ENHIGH.DAT (J1) and an OCEANIC.DAT without routes. */
	static List<Path> writeDacs(String dir) throws IOException {
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < FIXES.length; i++) {
			lines.add(rec(38, 0, "J1", 6, FIXES[i], 12, dms(LAT, "N%02d-%02d-%02d.00"), 25,
					dms(lon(i), "W%03d-%02d-%02d.00")));
		}
		return List.of(write(dir + "ENHIGH.DAT", String.join("\n", lines)), write(dir + "OCEANIC.DAT", ""));
	}

	static Path write(String file, String text) throws IOException {
		Path path = Path.of(file);
		Files.createDirectories(path.getParent());
		// The trailing newline ends the last record too; an empty `text` writes a file holding a
		// single newline.
		return Files.writeString(path, text + "\n");
	}

	static void delete(List<Path> paths) throws IOException {
		for (Path path : paths) {
			Files.deleteIfExists(path);
		}
	}

	/** Whether a pixel within 2 of xy differs from the image's corner pixel. */
	static boolean drawnNear(BufferedImage image, double[] xy) {
		// xy must lie at least 2 pixels inside the image, or `getRGB` throws.
		for (int x = (int) xy[0] - 2; x <= (int) xy[0] + 2; x++) {
			for (int y = (int) xy[1] - 2; y <= (int) xy[1] + 2; y++) {
				if (image.getRGB(x, y) != image.getRGB(0, 0)) {
					return true;
				}
			}
		}
		return false;
	}

	// a fixed-width record: text placed at 0-based columns
	private static String rec(int len, Object... colsAndTexts) {
		// The arguments must alternate Integer column and String text; any other type throws
		// `ClassCastException`.
		StringBuilder sb = new StringBuilder(" ".repeat(len));
		for (int i = 0; i < colsAndTexts.length; i += 2) {
			int col = (Integer) colsAndTexts[i];
			String text = (String) colsAndTexts[i + 1];
			sb.replace(col, col + text.length(), text);
		}
		return sb.toString();
	}

	private static String dms(double angle, String format) {
		// Rounding to whole seconds first lets minutes and seconds carry cleanly, so 97.5 becomes
		// 351000 s, or 97°30'00". The sign is dropped; the hemisphere letter comes from the
		// format.
		long secs = Math.round(Math.abs(angle) * 3600);
		// Locale.ROOT keeps the digits ASCII on any machine.
		return String.format(Locale.ROOT, format, secs / 3600, secs / 60 % 60, secs % 60);
	}
}
