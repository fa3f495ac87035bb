package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * A "zig zag" floating-edge adornment drawn along one side of a line. If the
 * glyph is a closed path, the zig zag is closed as well.
 */

public class ZigZagEdgeAdornment extends FloatingEdgeAdornment {

    /*
     * The vertex locations of the zig zag shape. These locations translate
     * with the adornment.
     */
    protected transient Point[] vertices = null;

    /**
     * Constructor.
     * 
     * @param parentGlyph
     *            -- the parent glyph
     */
    public ZigZagEdgeAdornment(MultiPointGlyph parentGlyph) {
        super(parentGlyph);
    }

    /**
     * Constructor.
     * 
     * @param parentGlyph
     *            -- the parent glyph
     * @param color
     *            -- color
     * @param rightSide
     *            -- true if adornment is on right side
     * @param intervalWithin
     *            -- interval within the adornment
     */
    public ZigZagEdgeAdornment(MultiPointGlyph parentGlyph, Color color,
            boolean rightSide, double intervalWithin) {
        super(parentGlyph, color, rightSide, intervalWithin);
    }

    @Override
    public boolean equals(Object object) {
        if (super.equals(object) == false
                || object instanceof ZigZagEdgeAdornment == false) {
            return false;
        }
        return true;
    }

    @Override
    public void translateBy(int xDelta, int yDelta) {
        super.translateBy(xDelta, yDelta);
        // vertices is null until createBasicShape has run, for example after deserialization since
        // it is transient, and then this loop throws.
        for (int j = 0; j < vertices.length; j++) {
            vertices[j].x += xDelta;
            vertices[j].y += yDelta;
        }
    }

    @Override
    public void toKMZ(Document doc, ArrayList<Element> folder,
            HashMap<String, Element> styleMap, HashSet<File> iconFiles,
            Graphics graphicsContext, CoordConverter coordinateConverter) {

        // Builds the shape on first export so the shape and vertex data exist before conversion.
        if (this.shape == null) {
            createShape(graphicsContext, coordinateConverter);
        }

        Element placemark = createKMLPlacemarkElement(doc);
        Element styleElement = doc.createElement("Style");
        styleElement.appendChild(createBlankKMLIconStyle(doc));
        styleElement.appendChild(createKMLLineStyle(doc));
        placemark.appendChild(styleElement);
        // Create line based on points
        Element lineString = doc.createElement("LineString");
        lineString.appendChild(createElement(doc, "tessellate", "1"));
        ArrayList<Coordinate> coordList = new ArrayList<Coordinate>();
        for (int j = 0; j < vertices.length; j++) {
            coordList.add(coordinateConverter.convert(vertices[j]));
        }
        lineString.appendChild(createKMLCoordinates(doc, coordList));

        placemark.appendChild(lineString);
        folder.add(placemark);

    }

    @Override
    protected void createBasicShape(Graphics graphicsContext,
            CoordConverter coordinateConverter, double lineLength, int n,
            double sectionLength) {

        boolean closed = (this.glyph instanceof Path)
                && ((Path) this.glyph).isClosed();
        // Each section gets two vertices, and an open path gets one extra end vertex. With n = 3
        // that is 7 for an open path and 6 for a closed one.
        this.vertices = new Point[n * 2 + (closed ? 0 : 1)];
        int vNum = 0;
        double dist = 0;
        for (int j = 0; j < n + 1; j++) {
            // Only the extra pass j == n is below, and it adds at most the final vertex of an open
            // path.
            boolean below = j == n;
            // A closed path ends where it started, so no final vertex is added
            for (int k = 0; k < (below ? (closed ? 0 : 1) : 2); k++) {
                // k = 0 uses the section start and k = 1 its midpoint. With sectionLength 20 and
                // dist 40, that gives 40 and 50.
                double d = dist + sectionLength / 2 * (k == 0 ? 0 : 1);
                // Clamps to the line end so the last sample never runs past the line.
                d = d > lineLength ? lineLength : d;
                Point pt = this.glyph.getPointAtDistanceAlong(d,
                        graphicsContext, coordinateConverter);
                // Stopping here leaves the later array slots null, and the joining loop below
                // stops at the first null.
                if (pt == null) {
                    break;
                }

                double ang = this.glyph.getAngleAtPointAlong(pt, 10,
                        graphicsContext, coordinateConverter);
                // Start and midpoint are pushed to opposite sides of the line, which makes the zig
                // zag. rightSide swaps which side each one gets.
                ang += (k == 0 ? (this.rightSide ? 90 : 270) : (this.rightSide ? 270
                        : 90));
                // The modulo keeps a non-negative angle within 0 to 360 degrees before the
                // conversion to radians.
                ang = Math.toRadians(ang % 360);
                // The offset from the line is a quarter section, so a 20-pixel section puts each
                // vertex 5 pixels off the line.
                double amag = sectionLength / 4;

                this.vertices[vNum++] = new Point(pt.x + (int) (amag
                        * Math.cos(ang) + 0.5), pt.y + (int) (amag
                        * Math.sin(ang) + 0.5));
            }
            dist += sectionLength;
        }

        // Now join the dots
        GeneralPath shape = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        // Ends at the first null slot, which is left behind when a point lookup failed.
        for (int j = 0; j < this.vertices.length
                && this.vertices[j] != null; j++) {
            if (j == 0) {
                shape.moveTo(this.vertices[j].x, this.vertices[j].y);
            } else {
                shape.lineTo(this.vertices[j].x, this.vertices[j].y);
            }
        }

        if (this.glyph instanceof Path) {
            Path path = (Path) this.glyph;
            if (path.isClosed()) {
                // Closing joins the last vertex back to the first, which takes the place of the
                // end vertex left out above.
                shape.closePath();
            }
        }

        this.shape = shape;
        this.rawShape = new GeneralPath(shape);
    }

	@Override
	protected void addDecorationsToDGM(DGMArray dgmArray, CoordConverter coordinateConverter, boolean viewIsGeographic) {

		// Nothing to do in this case

	}

	@Override
	protected void addDecorationsToExtendedDGM(DGMArray dgmArray, CoordConverter coordinateConverter,
			boolean viewIsGeographic) {
		
		// Nothing to do in this case
		
	}

}
