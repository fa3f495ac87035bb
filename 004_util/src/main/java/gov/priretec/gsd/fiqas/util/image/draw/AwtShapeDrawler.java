/*
 * Rasterizes an AWT shape and reports each pixel it covers to a DrawPointHandler, with the given
 * value. The path is shifted so its bounding box starts at the origin, painted into a scratch
 * image of exactly that size, and each pixel whose color changed from the blank background is
 * passed to the handler at its original coordinates. bitOrEqualsDrawShape is a shortcut that ORs
 * the value's bit into a long grid.
 */
package gov.priretec.gsd.fiqas.util.image.draw;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class AwtShapeDrawler
{
    public static boolean bitOrEqualsDrawShape(Shape shp, long value, long[][] grid)
    {
        DrawPointHandler dph = new BitOrEqualPointOnLongGrid(grid);
        return addShape (shp, value, dph);
    }

    public static boolean addShape(Shape shp, double value, DrawPointHandler dph)
    {
        Rectangle2D rect = shp.getBounds2D();
        // Min corners are truncated and max corners have half a pixel added before truncation;
        // e.g. bounds 2.3 to 7.6 give minX 2, maxX 8 and width 6.
        int minX = (int) rect.getMinX();
        int minY = (int) rect.getMinY();
        int maxX = (int) (rect.getMaxX() + 0.5);
        int maxY = (int) (rect.getMaxY() + 0.5);
        int width = maxX - minX;
        int height = maxY - minY;
        // A zero width or height cannot back a BufferedImage, so degenerate shapes draw nothing
        // and return false.
        if (width == 0 || height == 0)
        {
            return false;
        }
        else
        {
            // Set once any SEG_CLOSE segment is seen; only then is the interior filled as well as
            // outlined.
            boolean closedPath = false;
            Path2D path = new Path2D.Double();
            double[] coords = new double[6];
            PathIterator pIt = shp.getPathIterator(null);
            while (!pIt.isDone())
            {
                switch(pIt.currentSegment(coords))
                {
                case PathIterator.SEG_MOVETO:
                    // Each coordinate is shifted by the bounding-box origin so the shape lands
                    // inside the scratch image.
                    path.moveTo(coords[0] - minX, coords[1] - minY);
                    break;
                case PathIterator.SEG_LINETO:
                    path.lineTo(coords[0] - minX, coords[1] - minY);
                    break;
                case PathIterator.SEG_QUADTO:
                    path.quadTo(coords[0] - minX, coords[1] - minY,
                                coords[2] - minX, coords[3] - minY);
                    break;
                case PathIterator.SEG_CUBICTO:
                    path.curveTo(coords[0] - minX, coords[1] - minY,
                                coords[2] - minX, coords[3] - minY,
                                coords[4] - minX, coords[5] - minY);
                    break;
                case PathIterator.SEG_CLOSE:
                    path.closePath();
                    closedPath = true;
                    break;
                default:
                    throw new RuntimeException("PathIterator returned something bad");
                }
                pIt.next();
            }
            BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            // The background is read before anything is drawn, so it is the untouched color of a
            // new image.
            int fillValue = bi.getRGB(0, 0);
            Graphics2D graphics = bi.createGraphics();
            if (closedPath)
            {
                graphics.fill(path);
            }
            // The outline is drawn even after a fill so edge pixels are included; an open path
            // gets only its outline.
            graphics.draw(path);
            for (int i = 0; i < width; i++)
            {
                for (int j = 0; j < height; j++)
                {
                    if (bi.getRGB(i, j) != fillValue)
                    {
                        // Adding the origin back restores the shape's own coordinates.
                        dph.addPoint(i + minX, j + minY, value);
                    }
                }
            }
            graphics.dispose();
            return true;
        }
    }
}
