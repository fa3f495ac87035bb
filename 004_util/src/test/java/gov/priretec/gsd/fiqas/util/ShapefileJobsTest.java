/*
 * Writes a polygon shapefile with four typed attribute fields and two features, then reads it back
 * into a new Shapefile and checks the counts, field names and values, shape bounds and the lookup
 * of shapes by name. Writing also produces the .shx and .dbf files beside the .shp.
 */
package gov.priretec.gsd.fiqas.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gov.priretec.gsd.fiqas.util.io.shapefile.Shapefile;

/** Shapefile's main reads a fixed path (new Shapefile(path), then read(path)); here the same code reads a file it wrote. */
class ShapefileJobsTest {

	@TempDir
	Path tmp;

	/**
	 * Joins x, y pairs into a closed path: a move to the first pair, then a line to each later
	 * pair.
	 */
	static Path2D.Double polygon(double... xys) {
		Path2D.Double path = new Path2D.Double();
		path.moveTo(xys[0], xys[1]);
		for (int i = 2; i < xys.length; i += 2) {
			path.lineTo(xys[i], xys[i + 1]);
		}
		path.closePath();
		return path;
	}

	@Test
	void polygonsWithAttributesWrittenThenRead() throws Exception {
		Shapefile out = new Shapefile(Shapefile.POLYGON);
		// Field widths are given as each field is added; Value also gets 2 decimals.
		out.addStingField("Name", 8);
		out.addIntegerField("Count", 4);
		out.addDoubleField("Value", 8, 2);
		out.addBooleanField("Flag");
		// Attribute values follow the order in which the fields were added.
		out.addFeature(polygon(0, 0, 10, 0, 10, 10, 0, 10), "square", 4, 2.5, Boolean.TRUE);
		out.addFeature(polygon(20, 0, 30, 0, 25, 5), "tri", 3, -1.25, Boolean.FALSE);
		String file = tmp.resolve("two.shp").toString();
		out.write(file);
		// The .shx and .dbf files get the same base name as the .shp.
		assertTrue(Files.size(tmp.resolve("two.shx")) > 100);
		assertTrue(Files.size(tmp.resolve("two.dbf")) > 0);

		// The constructor takes the path, and read must still be called with it before any query.
		Shapefile in = new Shapefile(file);
		in.read(file);
		assertEquals(2, in.getNumFeatures());
		assertEquals(4, in.getNumFields());
		assertEquals(Shapefile.POLYGON, in.getFeatureType());
		assertEquals("Name", in.getFieldName(0));
		// Arguments are (feature, field): feature 1, field 0 holds "tri", with its padding
		// trimmed.
		assertEquals("tri", in.getStringFieldValueTrimmed(1, 0));
		assertEquals(4, in.getIntegerFieldValue(0, 1));
		assertEquals(-1.25, in.getDoubleFieldValue(1, 2), 0);
		// The boolean field is read back as text that Boolean.valueOf turns into TRUE.
		assertEquals(Boolean.TRUE, Boolean.valueOf(in.getFieldValueAsString(0, 3)));
		// The triangle spans x from 20 to 30 and y from 0 to 5.
		assertEquals(new Rectangle2D.Double(20, 0, 10, 5), in.getFeatureAsAwtShape(1).getBounds2D());
		Map<String, java.awt.Shape> byName = in.getFeatureMapAsAwtShapes("Name");
		assertTrue(byName.get("square").contains(5, 5));
		// The bounds of all features together: the square and the triangle cover x from 0 to 30
		// and y from 0 to 10.
		assertEquals(new Rectangle2D.Double(0, 0, 30, 10), in.getListBounds2D());
	}
}
