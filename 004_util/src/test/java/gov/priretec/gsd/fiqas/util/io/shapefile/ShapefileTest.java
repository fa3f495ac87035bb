/*
 * Tests Shapefile writing and reading around one fixture. Before each test, a polygon shapefile
 * with a text field, an integer field and two features is written to a.shp in a per-test folder.
 * The tests read it back whole, from a zip, through its .dbf name, or clipped to a box around the
 * triangle, and check that each feature keeps its own attribute row. Other tests build point and
 * multipoint shapefiles in memory to check point parts, a point round trip and the Z and M ranges
 * in the main-file header.
 */
package gov.priretec.gsd.fiqas.util.io.shapefile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShapefileTest {

    /** Bounding box around the triangle only. */
    private static final Rectangle2D AROUND_TRI = new Rectangle2D.Double(9, 9, 5, 5);

    @TempDir
    Path dir;

    /**
     * The in-memory shapefile the fixture wrote; tests reuse it to write clipped copies.
     */
    private Shapefile written;

    /**
     * Path of the written main file; its .dbf sits beside it under the same base name a.
     */
    private String shp;

    /** Writes a square "sq" (n=1) and a triangle "tri" (n=2) as a polygon shapefile. */
    @BeforeEach
    void writeSquareAndTriangle() throws IOException {
        // The triangle lies wholly inside AROUND_TRI, which spans 9 to 14 on both axes, while the
        // unit square at 0,0 lies outside it.
        Path2D tri = new Path2D.Double();
        tri.moveTo(10, 10);
        tri.lineTo(12, 10);
        tri.lineTo(11, 12);
        tri.closePath();
        written = new Shapefile(Shapefile.POLYGON);
        // Field order fixes the indices: name is field 0 and n is field 1, so
        // getStringFieldValueTrimmed(i, 0) reads the name of feature i.
        written.addStingField("name", 10);
        written.addIntegerField("n", 5);
        written.addFeature(new Rectangle2D.Double(0, 0, 1, 1), "sq", 1);
        written.addFeature(tri, "tri", 2);
        shp = dir.resolve("a.shp").toString();
        written.write(shp);
    }

    @Test
    void zippedShapefileIsRead() throws IOException {
        Path zip = dir.resolve("a.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            // Only the .dbf and .shp files are packed, under the same base name, and the read must
            // still find both features.
            for (String ext : new String[] { ".dbf", ".shp" }) {
                out.putNextEntry(new ZipEntry("a" + ext));
                out.write(Files.readAllBytes(dir.resolve("a" + ext)));
            }
        }
        Shapefile read = new Shapefile(zip.toString());
        assertEquals(2, read.getNumFeatures());
        assertEquals("tri", read.getStringFieldValueTrimmed(1, 0));
    }

    @Test
    void shapefileNamedByItsDbfIsReadWithItsAttributes() throws IOException {
        String dbf = dir.resolve("a.dbf").toString();
        assertEquals("tri", new Shapefile(dbf).getStringFieldValueTrimmed(1, 0));
        // With the box, only the triangle is kept, so it becomes feature 0 and must carry its own
        // name, not the square's first row.
        assertEquals("tri", new Shapefile(dbf, AROUND_TRI, 0).getStringFieldValueTrimmed(0, 0));
    }

    @Test
    void readingWithABoundingBoxKeepsEachFeaturesAttributes() throws IOException {
        Shapefile read = new Shapefile(shp, AROUND_TRI, 0);
        assertEquals(1, read.getNumFeatures());
        assertEquals("tri", read.getStringFieldValueTrimmed(0, 0));
    }

    @Test
    void writingWithABoundingBoxWritesTheAttributesOfTheFeaturesInIt() throws IOException {
        String boxed = dir.resolve("b.shp").toString();
        // Writing with the box drops the square, so the triangle's row must be the first row
        // written.
        written.write(boxed, AROUND_TRI);
        Shapefile read = new Shapefile(boxed);
        assertEquals(1, read.getNumFeatures());
        assertEquals("tri", read.getStringFieldValueTrimmed(0, 0));
    }

    @Test
    void featuresReadWithABoundingBoxAreWrittenWithABoundingBox() throws IOException {
        String boxed = dir.resolve("b.shp").toString();
        // Clipping on read and again on write must both keep the triangle's row aligned with the
        // triangle.
        new Shapefile(shp, AROUND_TRI, 0).write(boxed, AROUND_TRI);
        assertEquals("tri", new Shapefile(boxed).getStringFieldValueTrimmed(0, 0));
    }

    @Test
    void integerFieldValuesAreReadBack() {
        // Values come back boxed in feature order: 1 for the square, 2 for the triangle.
        assertArrayEquals(new Integer[] { 1, 2 }, new Shapefile(shp).getIntegerFieldValues("n"));
    }

    @Test
    void firstPartOfPointAndMultipointHoldsAllPoints() {
        // For points and multipoints, part 0 holds every coordinate as x,y pairs: (3,4) for the
        // point, and (0,0),(1,1) for the line's two ends.
        assertArrayEquals(new double[] { 3, 4 }, new Shapefile(Shapefile.POINT).newEsriPoint(3, 4).getPoints(0));
        Shapefile multipoint = new Shapefile(Shapefile.MULTIPOINT);
        multipoint.addFeature(new Line2D.Double(0, 0, 1, 1));
        assertArrayEquals(new double[] { 0, 0, 1, 1 }, multipoint.getFeature(0).getPoints(0));
    }

    @Test
    void pointAddedAsItsOwnShapeIsWrittenAndReadBack() throws IOException {
        Shapefile points = new Shapefile(Shapefile.POINT);
        points.addIntegerField("n", 5);
        // The point goes out through its AWT shape and back in, with 1 as its n value.
        points.addFeature(points.newEsriPoint(3, 4).getAsAwtShape(), 1);
        String pnt = dir.resolve("p.shp").toString();
        points.write(pnt);
        assertArrayEquals(new double[] { 3, 4 }, new Shapefile(pnt).getFeature(0).getPoints());
    }

    @Test
    void pointsWithZAndMAreWrittenWithTheirRanges() throws IOException {
        Shapefile points = new Shapefile(Shapefile.POINTZ);
        points.addFeature(points.newEsriPoint(3, 4, 5, 6));
        points.addFeature(points.newEsriPoint(1, 2, 7, 8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Written to memory with no box. The expected size is the 100-byte header plus, for each
        // record, an 8-byte record header, a 4-byte shape type and four 8-byte doubles for x, y, z
        // and m: 100 + 2 * 44 = 188.
        points.writeMainFile(out, null);
        assertEquals(100 + 2 * (8 + 4 + 4 * 8), out.size());
        // Header bounds are little-endian doubles: offsets 68 and 76 hold Z min and max (5 and 7),
        // and 84 and 92 hold M min and max (6 and 8).
        ByteBuffer header = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(5, header.getDouble(68));
        assertEquals(7, header.getDouble(76));
        assertEquals(6, header.getDouble(84));
        assertEquals(8, header.getDouble(92));
    }

    @Test
    void featureIsAddedAfterARead() {
        Shapefile read = new Shapefile(shp);
        // A feature added after a read gets index 2, with its attribute row appended after the two
        // rows that were read.
        read.addFeature(new Rectangle2D.Double(5, 5, 1, 1), "new", 3);
        assertEquals(3, read.getNumFeatures());
        assertEquals("new", read.getStringFieldValue(2, 0));
    }
}
