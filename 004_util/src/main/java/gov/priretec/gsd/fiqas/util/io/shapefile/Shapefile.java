/*
 * Reads and writes ESRI shapefile sets (.shp geometry, .shx index, .dbf attributes) and converts
 * their records to and from java.awt shapes. Reading works in two steps. readHeader parses the
 * fixed header, then readNextShape turns each record into one of the nested EsriShape subclasses,
 * kept in record order. Attribute rows go into an in-memory table whose row i belongs to feature
 * i. When building a new set, every add*Field call must come before the first addFeature, because
 * the first record freezes the field list into the table. Writing sizes every record up front so
 * the header length is known, streams the shapes through the shared bldos field, and checks that
 * the byte count matches.
 */
package gov.priretec.gsd.fiqas.util.io.shapefile;

import gov.priretec.gsd.fiqas.util.datastruct.Interval;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Holds one file's shape type, header bounds, Z/M ranges, its features in record order and a
 * parallel attribute table. The shape classes are inner classes, so each new shape takes its
 * record number from the owning instance's counter.
 */
public class Shapefile
{

    /*-----------------------*
     * File level constants. *
     *-----------------------*/

    public static final int SHAPEFILE_CODE = 9994;

    /**
     * Header length in bytes. The .shx index counts record offsets from here in 16-bit words, so
     * the first record starts at 100 / 2 = 50.
     */
    public static final int SHAPEFILE_HEADER_SIZE = 100;

    /*-----------------*
     * Shape Constants *
     *-----------------*/

    public static final int NULL = 0;

    /**
     * These are the shape type codes stored in the header and in each record. A tens digit of 1
     * marks the Z variants and 2 the M variants, which writeHeader uses when it divides the type
     * by ten.
     */
    public static final int POINT = 1;

    public static final int POLYLINE = 3;

    public static final int POLYGON = 5;

    public static final int MULTIPOINT = 8;

    public static final int POINTZ = 11;

    public static final int POLYLINEZ = 13;

    public static final int POLYGONZ = 15;

    public static final int MULTIPOINTZ = 18;

    public static final int POINTM = 21;

    public static final int POLYLINEM = 23;

    public static final int POLYGONM = 25;

    public static final int MULTIPOINTM = 28;

    public static final int MULTIPATCH = 31;


    /**
     * Reader for the .shp being parsed. readHeader and every readEsri* helper read from this
     * field, and the zip constructors take its non-null value as proof that a .shp entry was read.
     */
    private BeLeDataInputStream bldis;

    /**
     * Writer shared by writeNextShape, writeBoundingBox and the writeEsri* helpers. It is set at
     * the start of each main or index write and reset to null after close.
     */
    private BeLeDataOutputStream bldos;

    /**
     * 1000 for new files, the header value after reading (readHeader rejects any other value), and
     * zero after clearFeatures.
     */
    private int version;

    
    /**
     * Adds an open triangle as a polygon with one numeric value. The polygon constructor repeats
     * the start point (1, 1) on closePath, giving four points in a single part.
     */
    static void test()
    {
        Shapefile shpFile =  new Shapefile(Shapefile.POLYGON);
        shpFile.addDoubleField("First", 3, 0);
        
        Path2D shp = new Path2D.Double();
        shp.moveTo(1, 1);
        shp.lineTo(1, 100);
        shp.lineTo(100, 100);
        shp.closePath();
        
        Integer value = 3;
        shpFile.addFeature(shp, value);
    }
    
    /**
     * Prints the field count of a .dbf file, then the name and type letter of the first field
     * only, because the count is overwritten with 1. It then numbers each record until nextRecord
     * returns null.
     */
    static void test2()
    {
        try
        {
            InputStream inputStream = new FileInputStream("/home/jdoe/Desktop/rs14fe02.dbf");
            
            DBFReader reader = new DBFReader(new BufferedInputStream(inputStream));
            
            int numberOfFields = reader.getFieldCount();
            
            System.out.println(numberOfFields);
            
            numberOfFields = 1;
            
            for (int i = 0; i < numberOfFields; i++)
            {
                DBFField field = reader.getField(i);

                System.out.println(field.getName() + ", " + (char)field.getDataType());
            }
            
            Object[] rowObjects;
            
            int idx = 0;
            
            while((rowObjects = reader.nextRecord()) != null)
            {
                System.out.println(idx++);
                
                for (int i=0; i < rowObjects.length; i++)
                {

                }
            }
            
        } catch (DBFException e)
        {
            e.printStackTrace();
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Parses a gzipped text product line by line into polygon features with twelve attribute
     * fields. It writes them as a shapefile set, then reads the set back into a fresh instance and
     * prints each shape with its field values.
     */
    public static void test3(String fileName)
    {
        Shapefile shpFile = new Shapefile(Shapefile.POLYGON);

        shpFile.addStingField("Issued", 11);
        shpFile.addStingField("Valid", 11);
        shpFile.addStingField("Area", 4);
        shpFile.addIntegerField("Lead", 1);
        shpFile.addIntegerField("Coverage", 1);
        shpFile.addIntegerField("Conf", 1);
        shpFile.addIntegerField("Growth", 1);
        shpFile.addIntegerField("Tops", 1);
        shpFile.addIntegerField("Speed", 3);
        shpFile.addIntegerField("Direction", 3);
        shpFile.addDoubleField("BoxLat", 7, 4);
        shpFile.addDoubleField("BoxLon", 7, 4);
        
        BufferedReader br = null;
        
        try
        {
            InputStream iStream = new GZIPInputStream(new FileInputStream(fileName));
            
            br = new BufferedReader(new InputStreamReader(iStream));
            
            String line = null;
            
            double strLat;
            double strLon;
            double lat;
            double lon;
            
            String issued = null;
            String valid = null;
            
            int lead = 0;
            
            // Holds the seven integers that follow the tag on an AREA line; the last of them is
            // the number of coordinate pairs on that line.
            int[] attributes = new int[7];
            
            while ((line = br.readLine()) != null)
            {
                System.out.println(line);
                
                // A CCFP line sets the issue and valid strings for the AREA lines after it. It
                // also advances lead by two each time, so the first such line gives lead 2 and the
                // second gives 4.
                if (line.startsWith("CCFP"))
                {
                    String[] strings = line.split(" ");
                    
                    issued = strings[1];
                    valid = strings[2];

                    lead += 2;
                }
                else if (line.startsWith("LINE"))
                {
                    System.err.println("LINE product type not currently supported");
                }
                else if (line.startsWith("AREA"))
                {
                    //----------------------
                    // Build the coords
                    //----------------------
                    
                    Path2D shp = new Path2D.Double();
                    
                    String[] strings = line.split(" ");
                    
                    // Tokens 1 to 7 fill attributes 0 to 6. Token 0, the tag, is passed on later
                    // as the Area field.
                    for (int i=0, j=1; i < attributes.length; i++, j++)
                    {
                        attributes[i] = Integer.parseInt(strings[j]);
                    }
                    
                    // Coordinate pairs start at token 8. Each value is divided by ten and the
                    // second one of the pair is negated, so tokens 395 and 1020 give the point
                    // (39.5, -102.0), with the first value used as x.
                    strLat = Double.parseDouble(strings[8]) / 10.0;
                    
                    strLon = -Double.parseDouble(strings[9]) / 10.0;       
                    
                    shp.moveTo(strLat, strLon);
                    
                    // stop is twice the pair count. With 3 pairs it is 6, so i takes the values 2
                    // and 4 and reads tokens 10 to 13; together with the pair at tokens 8 and 9,
                    // that covers all three pairs.
                    int stop = 2 * attributes[6];
                    
                    for (int i=2; i < stop; i+=2)
                    {
                        lat = Double.parseDouble(strings[8 + i]) / 10.0;
                        
                        lon = -Double.parseDouble(strings[9 + i]) / 10.0;
                        
                        shp.lineTo(lat, lon);
                    }
                    
                    shp.closePath();
                    
                    // The last two tokens form a separate pair, scaled the same way and stored as
                    // the BoxLat and BoxLon fields.
                    double boxLat = Double.parseDouble(strings[strings.length - 2]) / 10.0;
                    
                    double boxLon = -Double.parseDouble(strings[strings.length - 1]) / 10.0;
                    
                    // The twelve values match the twelve declared fields in order. attributes[6],
                    // the pair count, is not stored.
                    shpFile.addFeature(shp, issued, valid, strings[0], lead, attributes[0], attributes[1], attributes[2], attributes[3], attributes[4], attributes[5], boxLat, boxLon);
                }
            } 
            
            System.out.println(shpFile.getNumFields());
            
            // write strips the .shp extension and produces .shp, .shx and .dbf files under one
            // base name; read then loads that same base name.
            shpFile.write("/home/jdoe/Desktop/ccfp.shp");
            
            Shapefile shpFile2 = new Shapefile();
            shpFile2.read("/home/jdoe/Desktop/ccfp.shp");
            
            int numFeatures = shpFile2.getNumFeatures();
            
            int numFields = shpFile2.getNumFields();
            
            System.out.println(numFields);
            
            for (int i=0; i < numFeatures; i++)
            {
                System.out.println(shpFile2.getFeatureAsAwtShape(i));
                
                for (int j = 0; j < numFields; j++)
                {
                    System.out.println("\t" + shpFile2.getFieldName(j) + ": " + shpFile2.getFieldValueAsString(i, j));
                }
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                if (br != null) br.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Times opening a shapefile through the path constructor, then times reading the same file
     * again with read, and prints both durations in milliseconds.
     */
    public static void test4() throws IOException
    {
        long startTime = System.currentTimeMillis();
        
        Shapefile shpFile = new Shapefile("/home/jdoe/adnac2/tmp/corridors.shp");
        
        long endTime = System.currentTimeMillis();
        
        System.out.println(endTime - startTime);
        
        startTime = endTime;
        
        shpFile.read("/home/jdoe/adnac2/tmp/corridors.shp");
        
        endTime = System.currentTimeMillis();
        
        System.out.println(endTime - startTime);
    }
    
    public static void main(String[] args) throws IOException
    {
        System.out.println("start");
        
       test4();

        System.out.println("end");
    }
    
    /*-------------------------
     * Define the features in the shapefile.
     *-------------------------*/

    /**
     * Each ESRI shape has its own overhead structure, independent of the file
     * header. For better or worse, these latter structures (the shape records
     * and the shape headers) are not important for a user to parse the
     * shapefile. The most interesting data, the points that make up the shape,
     * however, are generally useful.
     */
    public abstract class EsriShape
    {

        /*
         * From the shapefile documentation: (note that these are Big Endian
         * values (i.e. number per byte)
         * 
         * Byte 0 Record Number Record Number Byte 4 Content Length Content
         * Length
         */
        public static final int SHAPERECORD_HEADER_SIZE = 8;

        // record header items (raw written items)
        protected int shapeType;

        /**
         * One-based position of the record. New shapes take it from getNextRecNum, while shapes
         * read from a file keep the value from their record header.
         */
        protected int recordNum;

        /**
         * Number of values per point: 2 for x,y, 3 for x,y,m and 4 for x,y,z,m. This order is what
         * getZRange, getMRange and the writers use to index into the data.
         */
        protected int numDims;

        /**
         * Number of rings or lines; point and multipoint shapes use 1.
         */
        protected int numParts;

        protected int numPoints;

        // contents
        protected double[] bounds;

        /**
         * Start of each part as an index into points, that is, the point index times numDims.
         * Readers multiply by numDims when filling it and writers divide by numDims to get point
         * indexes back.
         */
        protected int[] parts;

        /**
         * Coordinates of all points back to back, numDims values per point.
         */
        protected double[] points;

        /**
         * Builds an AWT path in x,y order, or returns null when the shape has no points.
         */
        public abstract Shape getAsAwtShape();

        /**
         * With permute set, the first two values of each point are swapped, so the path is drawn
         * in y,x order.
         */
        public abstract Shape getAsAwtShape(boolean permute);

        /**
         * Size in bytes of the record content, without the record header.
         */
        protected abstract int getWriteContentSize();

        /**
         * Full record length in bytes, including the 8-byte record header. getFileBytesForFeatures
         * sums these to fill in the file length before any record is written.
         */
        private int getWriteSize()
        {
            return SHAPERECORD_HEADER_SIZE + getWriteContentSize();
        }

        /**
         * The bounding rectangle is the x range minimum, y range minimum, x
         * range width, and y range width of the points in the shape.
         */
        public Rectangle2D getBoundingRectangle()
        {
            // bounds holds a min/max pair for each dimension: {xMin, xMax, yMin, yMax, ...}. With
            // {1, 100, 1, 100} the result is a rectangle at (1, 1) with width and height 99.
            double x = bounds[0];
            double y = bounds[2];

            return new Rectangle2D.Double(x, y, bounds[1] - x, bounds[3] - y);
        }

        public double[] getZRange()
        {
            // Only four-value shapes carry Z, stored as the third min/max pair; every other shape
            // reports [0, 0].
            if (numDims != 4) return new double[] { 0, 0 };
            return new double[] { bounds[4], bounds[5] };
        }

        public double[] getMRange()
        {
            // M is the last value of a point. With three values it is pair 2 (bounds 4 and 5), and
            // with four values it is pair 3 (bounds 6 and 7).
            if (numDims < 3) return new double[] { 0, 0 };
            if (numDims == 3) return new double[] { bounds[4], bounds[5] };
            return new double[] { bounds[6], bounds[7] };
        }

        /**
         * Returns {min0, max0, min1, max1, ...} over all points. Each pair starts at (MAX_VALUE,
         * -MAX_VALUE) so the first point replaces both. For points (1,1), (1,100) and (100,100)
         * the result is {1, 100, 1, 100}. With no points the starting extremes are returned
         * unchanged.
         */
        protected double[] getBounds(int numDims, int numPoints, double[] points)
        {
            double bounds[] = new double[2 * numDims];

            int idx = 0;

            for (int i = 0; i < numDims; i++)
            {

                bounds[idx++] = Double.MAX_VALUE;

                bounds[idx++] = -Double.MAX_VALUE;
            }

            int pntIdx = 0;

            double value;

            for (int i = 0; i < numPoints; i++)
            {
                int bndIdx = 0;

                for (int j = 0; j < numDims; j++)
                {
                    value = points[pntIdx];

                    // Each value is tested against both the min and the max rather than with
                    // else-if, because the first point must set both ends of the pair.
                    if (bounds[bndIdx] > value)
                    {
                        bounds[bndIdx] = value;
                    }
                    bndIdx++;

                    if (bounds[bndIdx] < value)
                    {
                        bounds[bndIdx] = value;
                    }
                    bndIdx++;

                    pntIdx++;
                }
            }

            return bounds;
        }

        public int getNumDims()
        {
            return numDims;
        }

        public int getNumParts()
        {
            return numParts;
        }

        public int getNumPoints()
        {
            return numPoints;
        }

        public int getShapeType()
        {
            return shapeType;
        }

        public int getRecordNum()
        {
            return recordNum;
        }

        /**
         * Returns a copy, so callers cannot change the stored offsets.
         */
        public int[] getParts()
        {
            return Arrays.copyOf(parts, parts.length);
        }

        /**
         * Negative indexes count from the end, so -1 is the last part. The stored offset is
         * halved, which equals the point index when points have two values. Indexes out of range
         * give -1.
         */
        public int getPart(int idx)
        {
            if (idx < 0) idx += numParts;

            if (idx >= 0 && idx < numParts)
            {
                return parts[idx] / 2;
            } else
            {
                return -1;
            }
        }

        public double[] getPoints()
        {
            return Arrays.copyOf(points, points.length);
        }

        /**
         * With permute set, the values of each point are reversed, so for two values (x, y)
         * becomes (y, x).
         */
        public double[] getPoints(boolean permute)
        {
            if (!permute) return getPoints();

            int[] reOrder = new int[numDims];

            for (int i = 0, j = numDims - 1; i < numDims; i++, j--)
            {
                reOrder[i] = j;
            }

            return getPoints(reOrder);
        }

        /**
         * reOrder[j] names which value of the source point goes to position j. With {1, 0} the
         * points {x0, y0, x1, y1} become {y0, x0, y1, x1}. The array must have numDims entries,
         * each below numDims.
         */
        public double[] getPoints(int[] reOrder)
        {
            double[] pnts = new double[points.length];

            for (int i = 0; i < pnts.length;)
            {
                // idx stays at the start of the current point while i moves through its values.
                for (int j = 0, idx = i; j < numDims; j++, i++)
                {
                    pnts[i] = points[idx + reOrder[j]];
                }
            }

            return pnts;
        }

        /**
         * Returns the values of one part, from its offset up to the next part's offset or the end
         * of points. Negative indexes count from the end and indexes out of range give null. With
         * parts {0, 8}, part 1 is points[8..end].
         */
        public double[] getPoints(int partIdx)
        {
            if (partIdx < 0) partIdx += numParts;

            if (partIdx >= 0 && partIdx < numParts)
            {
                int pntStartIdx = parts[partIdx];

                int pntEndIdx = points.length;

                if (partIdx + 1 < numParts)
                {
                    pntEndIdx = parts[partIdx + 1];
                }

                return Arrays.copyOfRange(points, pntStartIdx, pntEndIdx);
            } else
            {
                return null;
            }
        }

        /**
         * The permuted form of the one-part copy, reversing the values of each point.
         */
        public double[] getPoints(int partIdx, boolean permute)
        {
            if (!permute) return getPoints(partIdx);

            int[] reOrder = new int[numDims];

            for (int i = 0, j = numDims - 1; i < numDims; i++, j--)
            {
                reOrder[i] = j;
            }

            return getPoints(partIdx, reOrder);
        }

        /**
         * Works like getPoints(int[]) but for a single part: ii walks the source array and i walks
         * the result.
         */
        public double[] getPoints(int partIdx, int[] reOrder)
        {
            if (partIdx < 0) partIdx += numParts;

            if (partIdx >= 0 && partIdx < numParts)
            {
                int startIdx = parts[partIdx];

                int endIdx = points.length;

                if (partIdx + 1 < numParts)
                {
                    endIdx = parts[partIdx + 1];
                }

                double[] pnts = new double[endIdx - startIdx];

                for (int i = 0, ii = startIdx; ii < endIdx;)
                {
                    for (int j = 0, idx = ii; j < numDims; j++, i++, ii++)
                    {
                        pnts[i] = points[idx + reOrder[j]];
                    }
                }

                return pnts;
            } else
            {
                return null;
            }
        }

        /**
         * Returns the numDims values of one point. -1 means the last point and indexes outside the
         * range give null. In a 2D shape, point 2 is points[4..5].
         */
        public double[] getPoint(int idx)
        {
            if (idx < 0) idx += numPoints;

            if (idx >= 0 && idx < numPoints)
            {
                return Arrays.copyOfRange(points, idx * numDims, (idx + 1) * numDims);
            } else
            {
                return null;
            }
        }

        /**
         * Reorders the values of one point as getPoints(int[]) does; idx is first turned into the
         * array index of the point's first value.
         */
        public double[] getPoint(int idx, int[] reOrder)
        {
            if (idx < 0) idx += numPoints;

            if (idx >= 0 && idx < numPoints)
            {
                idx *= numDims;

                double[] pnt = new double[numDims];

                for (int i = 0; i < numDims; i++)
                {
                    pnt[i] = points[idx + reOrder[i]];
                }

                return pnt;
            } else
            {
                return null;
            }
        }
    }

    /**
     * Polygon with one closed ring per part. As an inner class it needs an owning Shapefile, whose
     * counter supplies record numbers in the Shape-based and count-based constructors.
     */
    public class EsriPolygon extends EsriShape
    {
        /**
         * Converts an AWT shape into rings by walking its unflattened path. A move starts a part
         * at the current double offset, moves and lines add x,y, and a close repeats the ring's
         * start point when the last point differs. Curve segments reach the default branch and
         * throw. An open triangle (1,1), (1,100), (100,100) followed by a close gives parts {0}
         * and four points.
         */
        protected EsriPolygon(Shape shp)
        {
            int numDims = 2;

            // currentSegment fills up to six values (enough for a cubic curve); only the first two
            // are used here.
            double[] coords = new double[6];

            PathIterator pIt = shp.getPathIterator(null);

            List<Integer> prts = new ArrayList<>();

            List<Double> pnts = new ArrayList<>();

            while (!pIt.isDone())
            {
                switch (pIt.currentSegment(coords))
                {
                    case PathIterator.SEG_MOVETO:
                    {
                        prts.add(pnts.size());

                        // falls through: the start point belongs to the ring
                    }
                    case PathIterator.SEG_LINETO:
                    {
                        pnts.add(coords[0]);

                        pnts.add(coords[1]);

                        break;
                    }
                    case PathIterator.SEG_CLOSE:
                    {
                        //---------------------------
                        // Make sure that the loop 
                        // ends in a close point.
                        //---------------------------
                        
                        int idx = prts.get(prts.size()-1);
                        
                        // The ring's start point, found through the offset of the most recent
                        // part.
                        double p1 = pnts.get(idx);
                        
                        double p2 = pnts.get(idx+1);
                        
                        idx = pnts.size()-2;

                        // The comparison uses exact doubles, so a ring that already ends on its
                        // start point gets no duplicate.
                        if (p1 != pnts.get(idx) || p2 != pnts.get(idx+1))
                        {
                            pnts.add(p1);
                            
                            pnts.add(p2);
                        }
                        
                        break;
                    }
                    default:
                    {
                        throw new RuntimeException("Unsupporeted PathIterator segment");
                    }
                }
                
                pIt.next();
            }

            int[] parts = new int[prts.size()];

            double[] points = new double[pnts.size()];

            int idx = 0;

            for (int i : prts)
            {
                parts[idx++] = i;
            }

            idx = 0;

            for (double d : pnts)
            {
                points[idx++] = d;
            }

            // The list always grows by whole x,y pairs, so this division leaves no remainder.
            int numPoints = points.length / numDims;

            // Bounds come from the collected points. The record number is taken at construction
            // time, so a shape that is built but never added still uses up a number.
            init(getNextRecNum(), numDims, parts.length, numPoints, parts, points, getBounds(numDims, numPoints, points));
        }

        /**
         * Builds from given arrays, numbering the record from the owner's counter and deriving the
         * bounds from the points.
         */
        protected EsriPolygon(int numDims, int numParts, int numPoints, int[] parts, double[] points)
        {
            init(getNextRecNum(), numDims, numParts, numPoints, parts, points, getBounds(numDims, numPoints, points));
        }

        /**
         * Used by the reader, which already has the record number and the bounding box from the
         * file.
         */
        protected EsriPolygon(int recordNumber, int numDims, int numParts, int numPoints, int[] parts, double[] points, double[] bounds)
        {
            init(recordNumber, numDims, numParts, numPoints, parts, points, bounds);
        }

        /**
         * Stores the arrays by reference and picks the type from numDims: 2 gives POLYGON, 3 gives
         * POLYGONM and 4 gives POLYGONZ. Any other count leaves shapeType at its default of 0.
         */
        private void init(int recordNumber, int numDims, int numParts, int numPoints, int[] parts, double[] points, double[] bounds)
        {
            this.recordNum = recordNumber;
            this.numDims = numDims;
            this.numParts = numParts;
            this.numPoints = numPoints;

            this.bounds = bounds;

            this.parts = parts;
            this.points = points;

            switch (numDims)
            {
                case 2:
                    shapeType = POLYGON;

                    break;
                case 3:
                    shapeType = POLYGONM;

                    break;
                case 4:
                    shapeType = POLYGONZ;

                    break;
            }
        }

        @Override
        public Shape getAsAwtShape()
        {
            // A shape without points has no path and gives null.
            if (numPoints > 0)
            {
                int idx = 0;
                int idxStop;

                Path2D path = new Path2D.Double();

                // Every part except the last ends at the next part's offset; the last runs to
                // numPoints * numDims. With parts {0, 8} and eight 2D points, ring one uses
                // doubles 0 to 7 and ring two uses 8 to 15. Only the first two values of each
                // point are drawn, and each ring is closed.
                for (int i = 1; i < numParts; i++)
                {

                    path.moveTo(points[idx], points[idx + 1]);

                    idx += numDims;

                    idxStop = parts[i];

                    for (; idx < idxStop; idx += numDims)
                    {
                        path.lineTo(points[idx], points[idx + 1]);
                    }

                    path.closePath();
                }

                path.moveTo(points[idx], points[idx + 1]);

                idx += numDims;

                idxStop = numPoints * numDims;

                for (; idx < idxStop; idx += numDims)
                {
                    path.lineTo(points[idx], points[idx + 1]);
                }

                path.closePath();

                return path;
            } else
            {
                return null;
            }
        }

        @Override
        public Shape getAsAwtShape(boolean permute)
        {
            // Same walk as getAsAwtShape, but each point is read as (points[idx + 1],
            // points[idx]), so x and y swap.
            if (!permute) return getAsAwtShape();

            if (numPoints > 0)
            {
                int idx = 0;
                int idxStop;

                Path2D path = new Path2D.Double();

                for (int i = 1; i < numParts; i++)
                {

                    path.moveTo(points[idx + 1], points[idx]);

                    idx += numDims;

                    idxStop = parts[i];

                    for (; idx < idxStop; idx += numDims)
                    {
                        path.lineTo(points[idx + 1], points[idx]);
                    }

                    path.closePath();
                }

                path.moveTo(points[idx + 1], points[idx]);

                idx += numDims;

                idxStop = numPoints * numDims;

                for (; idx < idxStop; idx += numDims)
                {
                    path.lineTo(points[idx + 1], points[idx]);
                }

                path.closePath();

                return path;
            } else
            {
                return null;
            }
        }

        @Override
        public int getWriteContentSize()
        {
            // The 44 fixed bytes hold the type, the 32-byte box and the two counts; each part
            // offset adds 4 bytes and each x,y pair adds 16. A closed triangle of four points in
            // one part gives 44 + 4 + 64 = 112 bytes.
            int forXY = 4 * 11 + 4 * numParts + 16 * numPoints;

            if (numDims == 2) return forXY;

            // An M section (a range of two doubles plus one value per point) adds 8 * (numPoints +
            // 2) bytes. With Z as well, a Z section of the same size is added.
            if (numDims == 3) return forXY + 8 * (numPoints + 2);

            return forXY + 16 * (numPoints + 2);
        }
    }

    /**
     * Polyline whose parts are open lines. It mirrors EsriPolygon, except that its AWT paths are
     * left open and its Shape constructor flattens curves.
     */
    public class EsriPolyline extends EsriShape
    {
        protected EsriPolyline(Shape shp)
        {
            int numDims = 2;

            double[] coords = new double[6];

            // The flattening iterator with flatness 0 reports curves as line segments, so curved
            // input is accepted here, whereas the polygon constructor throws on it.
            PathIterator pIt = shp.getPathIterator(null, 0);
            
            List<Integer> prts = new ArrayList<>();

            List<Double> pnts = new ArrayList<>();

            while (!pIt.isDone())
            {
                switch (pIt.currentSegment(coords))
                {
                    case PathIterator.SEG_MOVETO:
                    {
                        // There is no break: the move point is also the first point of the new
                        // part.
                        prts.add(pnts.size());
                    }
                    case PathIterator.SEG_LINETO:
                    {
                        pnts.add(coords[0]);

                        pnts.add(coords[1]);

                        break;
                    }
                    // A closed subpath still has its start point repeated, so the stored line ends
                    // where it began.
                    case PathIterator.SEG_CLOSE:
                    {
                        //---------------------------
                        // Make sure that the loop 
                        // ends in a close point.
                        //---------------------------
                        
                        int idx = prts.get(prts.size()-1);
                        
                        double p1 = pnts.get(idx);
                        
                        double p2 = pnts.get(idx+1);
                        
                        idx = pnts.size()-2;

                        if (p1 != pnts.get(idx) || p2 != pnts.get(idx+1))
                        {
                            pnts.add(p1);
                            
                            pnts.add(p2);
                        }
        
                        break;
                    }
                    default:
                    {
                        throw new RuntimeException("Unsupporeted PathIterator segment");
                    }
                }
                pIt.next();
            }

            int[] parts = new int[prts.size()];

            double[] points = new double[pnts.size()];

            int idx = 0;

            for (int i : prts)
            {
                parts[idx++] = i;
            }

            idx = 0;

            for (double d : pnts)
            {
                points[idx++] = d;
            }

            int numPoints = points.length / numDims;

            init(getNextRecNum(), numDims, parts.length, numPoints, parts, points, getBounds(numDims, numPoints, points));
        }

        protected EsriPolyline(int recordNumber, int numDims, int numParts, int numPoints, int[] parts, double[] points, double[] bounds)
        {
            init(recordNumber, numDims, numParts, numPoints, parts, points, bounds);
        }

        protected void init(int recordNumber, int numDims, int numParts, int numPoints, int[] parts, double[] points, double[] bounds)
        {
            this.recordNum = recordNumber;
            this.numDims = numDims;
            this.numParts = numParts;
            this.numPoints = numPoints;
            this.bounds = bounds;
            this.parts = parts;
            this.points = points;

            // Same type choice as the polygon: 2 values per point give POLYLINE, 3 give POLYLINEM
            // and 4 give POLYLINEZ.
            switch (numDims)
            {
                case 2:
                    shapeType = POLYLINE;

                    break;
                case 3:
                    shapeType = POLYLINEM;

                    break;
                case 4:
                    shapeType = POLYLINEZ;

                    break;
            }
        }

        @Override
        public Shape getAsAwtShape()
        {
            if (numPoints > 0)
            {
                int idx = 0;
                int idxStop;

                Path2D path = new Path2D.Double();

                // Parts are split by offset as in the polygon, but no closePath is added, so each
                // part stays an open line.
                for (int i = 1; i < numParts; i++)
                {

                    path.moveTo(points[idx], points[idx + 1]);

                    idx += numDims;

                    idxStop = parts[i];

                    for (; idx < idxStop; idx += numDims)
                    {
                        path.lineTo(points[idx], points[idx + 1]);
                    }
                }

                path.moveTo(points[idx], points[idx + 1]);

                idx += numDims;

                idxStop = numPoints * numDims;

                for (; idx < idxStop; idx += numDims)
                {
                    path.lineTo(points[idx], points[idx + 1]);
                }

                return path;
            } else
            {
                return null;
            }
        }

        @Override
        public Shape getAsAwtShape(boolean permute)
        {
            // The permuted form swaps x and y for every point drawn.
            if (!permute) return getAsAwtShape();

            if (numPoints > 0)
            {
                int idx = 0;
                int idxStop;

                Path2D path = new Path2D.Double();

                for (int i = 1; i < numParts; i++)
                {

                    path.moveTo(points[idx + 1], points[idx]);

                    idx += numDims;

                    idxStop = parts[i];

                    for (; idx < idxStop; idx += numDims)
                    {
                        path.lineTo(points[idx + 1], points[idx]);
                    }
                }

                path.moveTo(points[idx + 1], points[idx]);

                idx += numDims;

                idxStop = numPoints * numDims;

                for (; idx < idxStop; idx += numDims)
                {
                    path.lineTo(points[idx + 1], points[idx]);
                }

                return path;
            } else
            {
                return null;
            }
        }

        @Override
        public int getWriteContentSize()
        {
            // Same layout as a polygon record: 44 fixed bytes, 4 per part and 16 per point, plus
            // the M section and, with four values per point, the Z section.
            int forXY = 4 * 11 + 4 * numParts + 16 * numPoints;

            if (numDims == 2) return forXY;

            if (numDims == 3) return forXY + 8 * (numPoints + 2);

            return forXY + 16 * (numPoints + 2);
        }
    }

    /**
     * Set of unconnected points, stored as a single part at offset 0.
     */
    public class EsriMultipoint extends EsriShape
    {
        /**
         * Keeps one point per move. A line segment adds its end point only if it differs from the
         * last point kept, so the move/line pairs written by getAsAwtShape read back as single
         * points. Close segments add nothing, and for curves only the first two values are taken.
         */
        protected EsriMultipoint(Shape shp)
        {
            int numDims = 2;

            double[] coords = new double[6];

            PathIterator pIt = shp.getPathIterator(null);

            List<Double> pnts = new ArrayList<>();

            while (!pIt.isDone())
            {
                int segType = pIt.currentSegment(coords);

                int n = pnts.size();

                // a point drawn as a move and a line to the same place counts once
                if (segType != PathIterator.SEG_CLOSE && (segType == PathIterator.SEG_MOVETO || n == 0 || pnts.get(n - 2) != coords[0] || pnts.get(n - 1) != coords[1]))
                {
                    pnts.add(coords[0]);

                    pnts.add(coords[1]);
                }

                pIt.next();
            }

            double[] points = new double[pnts.size()];

            int idx = 0;

            for (double d : pnts)
            {
                points[idx++] = d;
            }

            int numPoints = points.length / numDims;

            init(getNextRecNum(), numDims, numPoints, points, getBounds(numDims, numPoints, points));
        }

        protected EsriMultipoint(int recordNumber, int numDims, int numPoints, double[] points, double[] bounds)
        {
            init(recordNumber, numDims, numPoints, points, bounds);
        }

        /**
         * numParts is fixed at 1 with parts {0}; 2, 3 and 4 values per point give MULTIPOINT,
         * MULTIPOINTM and MULTIPOINTZ.
         */
        private void init(int recordNumber, int numDims, int numPoints, double[] points, double[] bounds)
        {
            this.recordNum = recordNumber;
            this.numDims = numDims;
            this.numParts = 1;
            this.numPoints = numPoints;

            this.bounds = bounds;

            this.parts = new int[] { 0 };
            this.points = points;

            switch (numDims)
            {
                case 2:
                    shapeType = MULTIPOINT;

                    break;
                case 3:
                    shapeType = MULTIPOINTM;

                    break;
                case 4:
                    shapeType = MULTIPOINTZ;

                    break;
            }
        }

        @Override
        public Shape getAsAwtShape()
        {
            if (numPoints > 0)
            {
                Path2D path = new Path2D.Double();

                // Each point becomes a zero-length move/line pair. This keeps the point in the
                // path and lets the Shape constructor rebuild the same set.
                for (int i = 0, idx = 0; i < numPoints; i++, idx += numDims)
                {

                    path.moveTo(points[idx], points[idx + 1]);
                    path.lineTo(points[idx], points[idx + 1]);
                }

                return path;
            } else
            {
                return null;
            }
        }

        @Override
        public Shape getAsAwtShape(boolean permute)
        {
            if (!permute) return getAsAwtShape();

            if (numPoints > 0)
            {
                Path2D path = new Path2D.Double();

                for (int i = 0, idx = 0; i < numPoints; i++, idx += numDims)
                {

                    path.moveTo(points[idx + 1], points[idx]);
                    path.lineTo(points[idx + 1], points[idx]);
                }

                return path;
            } else
            {
                return null;
            }
        }

        @Override
        public int getWriteContentSize()
        {
            // 40 bytes hold the type, the box and the point count (there is no part list), then
            // each x,y pair adds 16; four points give 104 bytes.
            int forXY = 4 * 10 + 16 * numPoints;

            if (numDims == 2) return forXY;

            if (numDims == 3) return forXY + 8 * (numPoints + 2);

            return forXY + 16 * (numPoints + 2);
        }
    }

    /**
     * Single point with one part at offset 0.
     */
    public class EsriPoint extends EsriShape
    {
        /**
         * Copies the given values, so later changes to the caller's array do not reach the shape.
         * The number of values sets the dimension and so the type: POINT, POINTM or POINTZ.
         */
        protected EsriPoint(double... point)
        {
            int numDims = point.length;

            double[] pnt = Arrays.copyOf(point, numDims);

            init(getNextRecNum(), numDims, pnt, getBounds(numDims, 1, pnt));
        }

        /**
         * Takes the coordinates of only the first path segment; the loop stops as soon as one pair
         * is stored.
         */
        protected EsriPoint(Shape shp)
        {
            int numDims = 2;

            double[] coords = new double[6];

            PathIterator pIt = shp.getPathIterator(null);

            List<Double> pnts = new ArrayList<>();

            while (!pIt.isDone() && pnts.isEmpty())
            {
                pIt.currentSegment(coords);

                pnts.add(coords[0]);

                pnts.add(coords[1]);

                pIt.next();
            }

            double[] points = new double[pnts.size()];

            int idx = 0;

            for (double d : pnts)
            {
                points[idx++] = d;
            }

            init(getNextRecNum(), numDims, points, getBounds(numDims, 1, points));
        }

        protected EsriPoint(int recordNumber, int numDims, double[] point, double[] bounds)
        {
            init(recordNumber, numDims, point, bounds);
        }

        private void init(int recordNumber, int numDims, double[] point, double[] bounds)
        {
            this.recordNum = recordNumber;
            this.numDims = numDims;
            this.numParts = 1;
            this.numPoints = 1;

            this.bounds = bounds;

            this.parts = new int[] { 0 };
            this.points = point;

            switch (numDims)
            {
                case 2:
                    shapeType = POINT;

                    break;
                case 3:
                    shapeType = POINTM;

                    break;
                case 4:
                    shapeType = POINTZ;

                    break;
            }
        }

        @Override
        public Shape getAsAwtShape()
        {
            if (numPoints > 0)
            {
                Path2D path = new Path2D.Double();

                // A move followed by a line to the same spot, the same form multipoints use.
                path.moveTo(points[0], points[1]);
                path.lineTo(points[0], points[1]);

                return path;
            } else
            {
                return null;
            }
        }

        @Override
        public Shape getAsAwtShape(boolean permute)
        {
            if (!permute) return getAsAwtShape();

            if (numPoints > 0)
            {
                Path2D path = new Path2D.Double();

                path.moveTo(points[1], points[0]);
                path.lineTo(points[1], points[0]);

                return path;
            } else
            {
                return null;
            }
        }

        @Override
        public int getWriteContentSize()
        {
            // 4 bytes of type plus 8 per value, so a 2D point takes 20 bytes.
            return 4 + numDims * 8;
        }
    }

    /**
     * Record with no geometry. Its overrides report zero counts, no rectangle and no path.
     */
    public class EsriNull extends EsriShape
    {
        /**
         * Only the type is set. numDims keeps its default of 0, so getZRange and getMRange give
         * [0, 0].
         */
        protected EsriNull()
        {
            shapeType = NULL;
        }

        @Override
        public Rectangle2D getBoundingRectangle()
        {
            return null;
        }

        @Override
        public int getNumDims()
        {
            return 0;
        }

        @Override
        public int getNumParts()
        {
            return 0;
        }

        @Override
        public int getNumPoints()
        {
            return 0;
        }

        @Override
        public Shape getAsAwtShape()
        {
            return null;
        }

        @Override
        public Shape getAsAwtShape(boolean permute)
        {
            return null;
        }

        @Override
        public int getWriteContentSize()
        {
            // Only the 4-byte shape type is written.
            return 4;
        }
    }

    /*-------------*
     * Constructors
     *-------------*/

    /**
     * Default constructor for an empty shapefile. It can be filled by using the
     * read function to read in a shapefile.
     */
    public Shapefile()
    {
    }

    /**
     * Starts an empty set for building: version 1000, a new table, an open field list and record
     * numbers from 1. All fields must be added before the first feature.
     */
    public Shapefile(int shapeType)
    {
        this.version = 1000;

        /**
         * This class assumes that no Z or M ranges are given.
         * 
         * If those are added at some point in the development, the initialized
         * listRectangle2D will need to come from those ranges.
         */

        this.fileShapeType = shapeType;

        features = new ArrayList<EsriShape>();

        this.dBase = new DBFInMemory();

        fields = new ArrayList<DBFField>();

        nextRecNum = 1;
    }

    /**
     * Opens either a zip archive, reading any .shp and .dbf entries inside, or a plain file. For a
     * plain file the extension .shp, .shx or .dbf leads to the .shp and .dbf with the same base
     * name, and any other extension reads nothing. I/O failures are rethrown as RuntimeException.
     */
    public Shapefile(String fileName)
    {
        ZipInputStream zin = null;

        try
        {
            BufferedInputStream bin = new BufferedInputStream(new FileInputStream(fileName));

            if (isZipStream(bin))
            {
                // close is reduced to closeEntry. The readers close their stream after each entry,
                // and this keeps the archive open for the next getNextEntry.
                zin = new ZipInputStream(bin) { @Override public void close() throws IOException { closeEntry(); } };

                ZipEntry ze = null;

                String name;

                while ((ze = zin.getNextEntry()) != null)
                {
                    // Lowercased so that entry names ending in .SHP or .DBF also match.
                    name = ze.getName().toLowerCase();

                    if (name.endsWith(".shp"))
                    {
                        readMainFile(zin);
                    } else if (name.endsWith(".dbf"))
                    {
                        readDBaseFile(zin);
                    }

                    zin.closeEntry();
                }

                bin.close();

                // bldis is set only by readMainFile, so null here means the archive held no .shp
                // entry.
                if (this.bldis == null)
                {
                    throw new RuntimeException("no .shp entry found in zipped input");
                }
            } else
            {
                if (fileName.endsWith(".shp"))
                {
                    // The already opened buffered stream is reused for the .shp itself.
                    readMainFile(bin);

                    readDBaseFile(fileName.substring(0, fileName.length() - 4) + ".dbf");
                } else if (fileName.endsWith(".shx"))
                {
                    readMainFile(fileName.substring(0, fileName.length() - 4) + ".shp");

                    readDBaseFile(fileName.substring(0, fileName.length() - 4) + ".dbf");
                } else if (fileName.endsWith(".dbf"))
                {
                    readMainFile(fileName.substring(0, fileName.length() - 4) + ".shp");

                    readDBaseFile(fileName);
                }
            }
        } catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads like the path constructor but keeps only the shapes touching bBox, then trims the
     * attribute table to the rows of the kept shapes. Failures propagate as IOException, including
     * a zip with no .shp entry.
     */
    public Shapefile(String fileName, Rectangle2D bBox, double coarseness) throws IOException
    {
        BufferedInputStream bin = new BufferedInputStream(new FileInputStream(fileName));

        if (isZipStream(bin))
        {
            ZipInputStream zin = new ZipInputStream(bin) { @Override public void close() throws IOException { closeEntry(); } };

            ZipEntry ze = null;

            String name;

            while ((ze = zin.getNextEntry()) != null)
            {
                name = ze.getName().toLowerCase();

                if (name.endsWith(".shp"))
                {
                    readMainFile(zin, bBox);
                } else if (name.endsWith(".dbf"))
                {
                    readDBaseFile(zin);
                }

                zin.closeEntry();
            }

            bin.close();

            if (this.bldis == null)
            {
                throw new IOException("no .shp entry found in zipped input");
            }
        } else
        {
            if (fileName.endsWith(".shp"))
            {
                readMainFile(bin, bBox);

                readDBaseFile(fileName.substring(0, fileName.length() - 4) + ".dbf");
            } else if (fileName.endsWith(".shx"))
            {
                readMainFile(fileName.substring(0, fileName.length() - 4) + ".shp", bBox);

                readDBaseFile(fileName.substring(0, fileName.length() - 4) + ".dbf");
            } else if (fileName.endsWith(".dbf"))
            {
                readMainFile(fileName.substring(0, fileName.length() - 4) + ".shp", bBox);

                readDBaseFile(fileName);
            }
        }

        // dBase is still null when an archive held no .dbf entry, and then there is nothing to
        // trim.
        if (this.dBase != null)
        {
            // keep only the records of the features inside the box
            DBFInMemory allRecords = this.dBase;

            this.dBase = new DBFInMemory(allRecords.getFields());

            for (EsriShape shp : this.features)
            {
                // Record numbers start at 1, so record n is table row n - 1. If records 3 and 7
                // are kept, the new table holds old rows 2 and 6.
                this.dBase.addRecord(allRecords.getRecord(shp.getRecordNum() - 1));
            }
        }
    }

    /**
     * Peeks at the first four bytes and rewinds. A zip archive starts with the local file header
     * signature 'P', 'K', 3, 4, and the mark limit of 5 covers the four reads.
     */
    private boolean isZipStream(BufferedInputStream bis) throws IOException
    {
        bis.mark(5);

        int c1 = bis.read();

        int c2 = bis.read();

        int c3 = bis.read();

        int c4 = bis.read();

        bis.reset();

        if (c1 == (int) 'P' && c2 == (int) 'K' && c3 == 3 && c4 == 4) return true;

        return false;
    }

    /**
     * Public factory for points, needed because the inner class constructors are protected and
     * require an enclosing instance.
     */
    public EsriPoint newEsriPoint(double... point)
    {
        return new EsriPoint(point);
    }

    /*
     * Public interface for adding feature shapes.
     */

    public void addFeature(Shape shp)
    {
        // Builds the shape from the file's type. No attribute values are given, so the row is all
        // nulls.
        addFeature(buildEsriShape(shp, this.fileShapeType), (Object[]) null);
    }

    public void addFeature(EsriShape esriShp)
    {
        addFeature(esriShp, (Object[]) null);
    }

    public void addFeature(Shape shp, Object... fieldValues)
    {
        addFeature(buildEsriShape(shp, this.fileShapeType), fieldValues);
    }

    /**
     * The first feature sets the file bounds and Z/M ranges; later features widen them, so boxes
     * from (0,0) to (10,10) and from (5,5) to (20,20) give (0,0) to (20,20). The shape is then
     * appended and one table row added, keeping feature i and row i together.
     */
    public void addFeature(EsriShape esriShp, Object... fieldValues)
    {
        double[] z = esriShp.getZRange(), m = esriShp.getMRange();

        if (this.listRectangle2D == null)
        {
            this.listRectangle2D = esriShp.getBoundingRectangle();
            this.zRange = new Interval.Double(z[0], z[1]);
            this.mRange = new Interval.Double(m[0], m[1]);
        } else
        {
            this.listRectangle2D.add(esriShp.getBoundingRectangle());
            this.zRange.union(z[0], z[1]);
            this.mRange.union(m[0], m[1]);
        }

        this.features.add(esriShp);

        addRecord(fieldValues);
    }

    /**
     * On the first call, the pending field list becomes the table's schema and is set to null,
     * after which add*Field can no longer add to it. Values map to fields by position: extra
     * values are dropped and missing ones stay null, so three values for five fields give three
     * values and two nulls.
     */
    private void addRecord(Object[] fieldValues)
    {
        if (this.fields != null)
        {
            // Pending fields cannot be applied to a table that already holds rows.
            if (this.dBase.getRecordCount() != 0)
            {
                throw new RuntimeException("adding field to an existing table not currently supported");
            }

            // Finalize the DBase.

            this.dBase.setFields(this.fields.toArray(new DBFField[this.fields.size()]));

            this.fields = null;
        }

        int numFields = this.dBase.getFieldCount();

        int numFieldValues = (fieldValues == null) ? 0 : fieldValues.length;

        Object[] row = new Object[numFields];

        int stop = Math.min(numFields, numFieldValues);

        for (int fieldIdx = 0; fieldIdx < stop; fieldIdx++)
        {
            row[fieldIdx] = fieldValues[fieldIdx];
        }

        this.dBase.addRecord(row);
    }

    /**
     * Only NULL, POINT, POLYLINE, POLYGON and MULTIPOINT are built from an AWT shape; any other
     * type leaves the result null.
     */
    private EsriShape buildEsriShape(Shape shp, int shapeType)
    {
        EsriShape esriShp = null;

        switch (shapeType)
        {
            case NULL:
            {
                esriShp = new EsriNull();

                break;
            }
            case POINT:
            {
                esriShp = new EsriPoint(shp);

                break;
            }
            case POLYLINE:
            {
                esriShp = new EsriPolyline(shp);

                break;
            }
            case POLYGON:
            {
                esriShp = new EsriPolygon(shp);

                break;
            }
            case MULTIPOINT:
            {
                esriShp = new EsriMultipoint(shp);

                break;
            }
        }

        return esriShp;
    }

    /**
     * Logical field, type 'L', one character wide.
     */
    public void addBooleanField(String name)
    {
        DBFField field = new DBFField();

        field.setName(name);

        field.setDataType((byte) 'L');

        field.setFieldLength(1);

        field.setDecimalCount(0);

        this.fields.add(field);
    }

    /**
     * Numeric field ('N') with no decimals. The length counts characters, so a length of 3 fits
     * text such as 999 or -99.
     */
    public void addIntegerField(String name, int fieldlength)
    {
        DBFField field = new DBFField();

        field.setName(name);

        field.setDataType((byte) 'N');

        field.setFieldLength(fieldlength);

        field.setDecimalCount(0);

        this.fields.add(field);
    }

    /**
     * Numeric field with decimals, which count inside the length: length 7 with 4 decimals fits
     * text such as 39.5000.
     */
    public void addDoubleField(String name, int fieldlength, int decimalCount)
    {
        DBFField field = new DBFField();

        field.setName(name);

        field.setDataType((byte) 'N');

        field.setFieldLength(fieldlength);

        field.setDecimalCount(decimalCount);

        this.fields.add(field);
    }

    /**
     * Character field ('C') of fixed width; no decimal count is set.
     */
    public void addStingField(String name, int fieldlength)
    {
        DBFField field = new DBFField();

        field.setName(name);

        field.setDataType((byte) 'C');

        field.setFieldLength(fieldlength);

        this.fields.add(field);
    }

    public int getFeatureType()
    {
        return fileShapeType;
    }

    /**
     * Returns the current number and then advances it, so the first call gives 1.
     */
    private int getNextRecNum()
    {
        return nextRecNum++;
    }

    public int getNumFeatures()
    {
        return features.size();
    }

    /**
     * Counts the pending fields while the schema is still open, otherwise the table's fields, and
     * zero when neither exists.
     */
    public int getNumFields()
    {
        if (fields == null)
        {
            if (this.dBase == null)
            {
                return 0;
            } else
            {
                return dBase.getFieldCount();
            }
        } else
        {
            return fields.size();
        }
    }

    public EsriShape getFeature(int featureIdx)
    {
        return features.get(featureIdx);
    }

    /**
     * Returns a new list, so adding to it or removing from it does not change the file's features;
     * the shape objects themselves are shared.
     */
    public List<EsriShape> getFeatures()
    {
        return new ArrayList<EsriShape>(features);
    }

    public Shape getFeatureAsAwtShape(int featureIdx)
    {
        return getFeature(featureIdx).getAsAwtShape();
    }

    public Shape getFeatureAsAwtShape(int featureIdx, boolean permute)
    {
        return getFeature(featureIdx).getAsAwtShape(permute);
    }

    public List<Shape> getFeaturesAsAwtShapes()
    {
        return getFeaturesAsAwtShapes(false);
    }

    public List<Shape> getFeaturesAsAwtShapes(boolean permute)
    {
        List<Shape> list = new ArrayList<Shape>(features.size());

        for (EsriShape shp : features)
        {
            list.add(shp.getAsAwtShape(permute));
        }

        return list;
    }

    public Map<String, Shape> getFeatureMapAsAwtShapes(String fieldName)
    {
        return getFeatureMapAsAwtShapes(getFieldIndex(fieldName));
    }

    public Map<String, Shape> getFeatureMapAsAwtShapes(String fieldName, boolean permute)
    {
        return getFeatureMapAsAwtShapes(getFieldIndex(fieldName), permute);
    }

    public Map<String, Shape> getFeatureMapAsAwtShapes(int fieldIdx)
    {
        return getFeatureMapAsAwtShapes(fieldIdx, false);
    }

    /**
     * Keys are the trimmed string values of the field, taken in feature order. If two features
     * share a value, the later one replaces the earlier in the map.
     */
    public Map<String, Shape> getFeatureMapAsAwtShapes(int fieldIdx, boolean permute)
    {
        String objs[] = getFieldValuesAsString(fieldIdx);

        if (objs == null) return null;

        HashMap<String, Shape> map = new HashMap<String, Shape>(objs.length);

        for (int i = 0; i < objs.length; i++)
        {
            map.put(objs[i], getFeatureAsAwtShape(i, permute));
        }

        return map;
    }

    /**
     * Matches names exactly and with case; returns -1 when no field has the name.
     */
    public int getFieldIndex(String fieldName)
    {
        int numFields = dBase.getFieldCount();

        for (int i = 0; i < numFields; i++)
        {
            if (fieldName.equals(dBase.getField(i).getName())) return i;
        }

        return -1;
    }

    public String getFieldName(int fieldIdx)
    {
        return dBase.getField(fieldIdx).getName();
    }

    /**
     * Returns the untrimmed toString of the stored value; a null value fails here.
     */
    public String getFieldValueAsString(int featureIdx, int fieldIdx)
    {
        return dBase.getRecord(featureIdx)[fieldIdx].toString();
    }

    /**
     * Each value is trimmed, so padded character fields can be used directly as map keys.
     */
    public String[] getFieldValuesAsString(int fieldIdx)
    {
        Object objs[] = dBase.getFieldValues(fieldIdx);

        int numFeatures = objs.length;

        String[] strings = new String[numFeatures];

        for (int i = 0; i < numFeatures; i++)
        {
            strings[i] = objs[i].toString().trim();
        }

        return strings;
    }

    /**
     * A plain cast: the stored value must be a String.
     */
    public String getStringFieldValue(int featureIdx, int fieldIdx)
    {
        return (String) dBase.getRecord(featureIdx)[fieldIdx];
    }

    public String getStringFieldValueTrimmed(int featureIdx, int fieldIdx)
    {
        return getStringFieldValue(featureIdx, fieldIdx).trim();
    }

    public Double getDoubleFieldValue(int featureIdx, int fieldIdx)
    {
        return (Double) dBase.getRecord(featureIdx)[fieldIdx];
    }

    public Double[] getDoubleFieldValues(String fieldName)
    {
        return getDoubleFieldValues(getFieldIndex(fieldName));
    }

    public Double[] getDoubleFieldValues(int fieldIdx)
    {
        Object objs[] = dBase.getFieldValues(fieldIdx);

        if (objs == null) return null;

        int numFeatures = objs.length;

        Double[] values = new Double[numFeatures];

        for (int i = 0; i < numFeatures;)
        {
            values[i] = (Double) objs[i++];
        }

        return values;
    }

    /**
     * Reads a Double and truncates toward zero, so 3.9 gives 3 and -3.9 gives -3.
     */
    public Integer getIntegerFieldValue(int featureIdx, int fieldIdx)
    {
        return (int) (double) getDoubleFieldValue(featureIdx, fieldIdx);
    }

    public Integer[] getIntegerFieldValues(String fieldName)
    {
        return getIntegerFieldValues(getFieldIndex(fieldName));
    }

    /**
     * Accepts any Number through intValue, so values stored as Integer work as well as Double.
     */
    public Integer[] getIntegerFieldValues(int fieldIdx)
    {
        Object objs[] = dBase.getFieldValues(fieldIdx);

        if (objs == null) return null;

        int numFeatures = objs.length;

        Integer[] values = new Integer[numFeatures];

        for (int i = 0; i < numFeatures;)
        {
            values[i] = ((Number) objs[i++]).intValue();
        }

        return values;
    }

    /*
     * Reset the data structures to their creation values
     */
    public void clearAll()
    {
        clearFeatures();

        clearDBase();
    }

    /**
     * Returns the geometry side to its unread state; the Z and M ranges and the record counter are
     * left as they are.
     */
    private void clearFeatures()
    {
        this.version = 0;
        this.fileShapeType = -1;
        this.features = null;

        this.listRectangle2D = null;
    }

    private void clearDBase()
    {
        this.dBase = null;

        this.fields = null;
    }

    /**
     * Takes a base name with or without .shp, clears everything, then loads the .shp and the .dbf
     * of that base name in that order.
     */
    public void read(String fileName) throws IOException
    {
        // Strip a trailing .shp extension.

        if (fileName.endsWith(".shp")) fileName = fileName.substring(0, fileName.length() - 4);

        clearAll();

        readMainFile(fileName + ".shp");

        readDBaseFile(fileName + ".dbf");
    }

    public void readDBaseFile(String fileName) throws IOException
    {
        readDBaseFile(new FileInputStream(fileName));
    }

    /**
     * Copies the field definitions, freezes them into a new table (setting fields back to null),
     * then reads exactly as many records as the reader's record count reports.
     */
    public void readDBaseFile(InputStream iStream) throws IOException
    {
        clearDBase();

        DBFReader dbfReader = new DBFReader(new BufferedInputStream(iStream));

        int numFields = dbfReader.getFieldCount();

        int numRecs = dbfReader.getRecordCount();

        this.fields = new ArrayList<DBFField>(numFields);

        for (int i = 0; i < numFields; i++)
        {
            this.fields.add(dbfReader.getField(i));
        }

        this.dBase = new DBFInMemory(this.fields.toArray(new DBFField[this.fields.size()]));

        this.fields = null;

        for (int i = 0; i < numRecs; i++)
        {
            this.dBase.addRecord(dbfReader.nextRecord());
        }

        dbfReader.close();
    }

    public void readMainFile(String fileName) throws IOException
    {
        clearFeatures();

        readMainFile(new FileInputStream(fileName));
    }

    public void readMainFile(String fileName, Rectangle2D bBox) throws IOException
    {
        clearFeatures();

        readMainFile(new BufferedInputStream(new FileInputStream(fileName)), bBox);
    }

    /**
     * Reads the header, then one record at a time until the bytes read reach the file length from
     * the header. The given stream is closed whether or not reading succeeds.
     */
    private void readMainFile(InputStream iStream) throws IOException
    {

        try
        {
            this.bldis = new BeLeDataInputStream(new BufferedInputStream(iStream));

            int fileBytes = readHeader();

            features = new ArrayList<>();

            // The header length counts 16-bit words, so a value of 156 means 312 bytes in all,
            // header included.
            while (bldis.getNumRead() < fileBytes)
            {

                features.add(readNextShape());
            }
        } finally
        {
            iStream.close();
        }
    }

    /**
     * Filtered read: if bBox misses the header bounds, the feature list stays empty. Shapes with
     * no rectangle, or a zero width or height, are always kept, because Rectangle2D.intersects
     * reports false for an empty rectangle and would otherwise drop points and axis-aligned lines.
     */
    private void readMainFile(InputStream iStream, Rectangle2D bBox) throws IOException
    {
        try
        {
            this.bldis = new BeLeDataInputStream(new BufferedInputStream(iStream));

            int fileBytes = readHeader();

            features = new ArrayList<>();

            if (bBox != null && !bBox.intersects(this.listRectangle2D)) return;

            while (bldis.getNumRead() < fileBytes)
            {
                EsriShape shp = readNextShape();

                Rectangle2D shpBounds = shp.getBoundingRectangle();

                if (shpBounds == null || shpBounds.getWidth() == 0 || shpBounds.getHeight() == 0 || bBox == null) features.add(shp);
                else if (shpBounds.intersects(bBox)) features.add(shp);
            }
        } finally
        {
            iStream.close();
        }
    }

    /**
     * Parses the 100-byte header, with the code and the length big-endian and the rest
     * little-endian: 4 + 20 + 4 + 4 + 4 + 32 + 32 = 100. Returns the total file length in bytes.
     */
    private int readHeader() throws IOException
    {
        int fileCode = this.bldis.readBeInt();

        if (fileCode != SHAPEFILE_CODE) throw new IOException("Not a shapefile");

        // Being lazy for now..
        this.bldis.skipBeLeBytes(20);

        // first 24 bytes are in big endian order

        // the file bytes are actually given as 16 bit counts, but this is
        // converted to byte counts.
        int fileBytes = 2 * this.bldis.readBeInt(); // file length

        // remaining bytes are in little endian order
        // [28-32] - version
        this.version = this.bldis.readLeInt(); // version

        if (this.version != 1000) throw new IOException("Not supported version");

        this.fileShapeType = this.bldis.readLeInt(); // shape type

        this.listRectangle2D = readBoundingRectangle(); // bounding box: X Min, Y Min, X Max, Y Max

        // Being lazy for now..
       this.bldis.skipBeLeBytes(32); // (Z Min, Z Max, M Min, M Max)

        return fileBytes;
    }

    /**
     * Dispatches on the file's type from the header rather than on the record. Each reader then
     * checks the record's own type against it, and only the five 2D types can be read.
     */
    private EsriShape readNextShape() throws IOException
    {
        /*
         * From the shapefile documentation: (note that these are Big Endian
         * values (i.e. number per byte)
         * 
         * Byte 0 Record Number Record Number Byte 4 Content Length Content
         * Length
         */
        int recordNumber = this.bldis.readBeInt();
        int contentLength = this.bldis.readBeInt();

        switch (fileShapeType)
        {
            case Shapefile.NULL:
                return readEsriNull();
            case Shapefile.POINT:
                return readEsriPoint(recordNumber, contentLength);
            case Shapefile.POLYLINE:
                return readEsriPolyline(recordNumber, contentLength);
            case Shapefile.POLYGON:
                return readEsriPolygon(recordNumber, contentLength);
            case Shapefile.MULTIPOINT:
                return readEsriMultiPoint(recordNumber, contentLength);
            default:
                throw new IOException("can't handle shapefile shape type " + fileShapeType);
        }
    }

    /**
     * The file order is xMin, yMin, xMax, yMax; this keeps the AWT form of x, y, width and height.
     */
    private Rectangle2D readBoundingRectangle() throws IOException
    {
        double xMin = this.bldis.readLeDouble();
        double yMin = this.bldis.readLeDouble();

        double xMax = this.bldis.readLeDouble();
        double yMax = this.bldis.readLeDouble();

        double width = xMax - xMin;
        double height = yMax - yMin;

        return new Rectangle2D.Double(xMin, yMin, width, height);
    }

    /**
     * The same four values, reordered to {xMin, xMax, yMin, yMax}, the layout EsriShape uses for
     * its bounds.
     */
    private double[] readBoundingBox() throws IOException
    {
        double xMin = this.bldis.readLeDouble();
        double yMin = this.bldis.readLeDouble();

        double xMax = this.bldis.readLeDouble();
        double yMax = this.bldis.readLeDouble();

        return new double[] { xMin, xMax, yMin, yMax };
    }

    // -----------------------
    // Write
    // -----------------------

    private int getFileBytesForFeatures(List<EsriShape> features)
    {
        int fileBytes = 0;

        // Each shape counts its 8-byte record header plus its content.
        for (EsriShape shp : features)
        {
            fileBytes += shp.getWriteSize();
        }

        return fileBytes;
    }

    private List<EsriShape> getFeaturesInBox(Rectangle2D bBox)
    {
        List<EsriShape> featuresInBox = new ArrayList<EsriShape>(features.size());

        // A null box returns the features list itself, not a copy. writeDBaseFileCore relies on
        // that identity to write the whole table unchanged.
        if (bBox == null) featuresInBox = features;
        else
        {
            for (EsriShape shp : features)
            {
                Rectangle2D shpBounds = shp.getBoundingRectangle();

                // Same keep rule as the filtered reader, so shapes with empty rectangles always
                // pass.
                if (shpBounds == null || shpBounds.getWidth() == 0 || shpBounds.getHeight() == 0 || bBox == null) featuresInBox.add(shp);
                else if (shpBounds.intersects(bBox)) featuresInBox.add(shp);
            }
        }

        return featuresInBox;
    }

    /**
     * Writes .shp, .shx and .dbf for all features under one base name, stripping .shp first; the
     * .dbf comes from the full table.
     */
    public void write(String fileName) throws IOException
    {
        if (fileName.endsWith(".shp")) fileName = fileName.substring(0, fileName.length() - 4);

        writeMainFileCore(new FileOutputStream(fileName + ".shp"), features);

        writeIndexFileCore(new FileOutputStream(fileName + ".shx"), features);

        writeDBaseFileCore(new FileOutputStream(fileName + ".dbf"), features);
    }

    /**
     * The box filter runs once, and the same list is used for the index and attribute files, so
     * their records line up with the shapes written.
     */
    public void write(String fileName, Rectangle2D bBox) throws IOException
    {
        if (fileName.endsWith(".shp")) fileName = fileName.substring(0, fileName.length() - 4);

        List<EsriShape> featuresInBox = writeMainFileCore(new FileOutputStream(fileName + ".shp"), bBox);

        writeIndexFileCore(new FileOutputStream(fileName + ".shx"), featuresInBox);

        writeDBaseFileCore(new FileOutputStream(fileName + ".dbf"), featuresInBox);
    }

    public void writeMainFile(String fileName) throws IOException
    {
        writeMainFileCore(new FileOutputStream(fileName), features);
    }

    public void writeMainFile(String fileName, Rectangle2D bBox) throws IOException
    {
        writeMainFileCore(new FileOutputStream(fileName), bBox);
    }

    public void writeMainFile(OutputStream oStream, Rectangle2D bBox) throws IOException
    {
        writeMainFileCore(oStream, bBox);
    }

    /**
     * Write a file with the shapes the interact with the bounding box
     */
    private List<EsriShape> writeMainFileCore(OutputStream oStream, Rectangle2D bBox) throws IOException
    {
        List<EsriShape> featuresInBox = getFeaturesInBox(bBox);

        writeMainFileCore(oStream, featuresInBox);

        return featuresInBox;
    }

    /**
     * Sizes all records for the header, writes each record, then checks the byte count. A content
     * size that disagrees with what the writer emits is caught here.
     */
    private void writeMainFileCore(OutputStream oStream, List<EsriShape> features) throws IOException
    {
        // Must be set before writeHeader, because its bounding-box helper writes through this
        // field.
        bldos = new BeLeDataOutputStream(oStream);

        int fileBytes = writeHeader(bldos, getFileBytesForFeatures(features));

        for (EsriShape shp : features)
        {
            writeNextShape(shp);
        }

        if (bldos.getNumWritten() != fileBytes)
        {
            throw new IOException("Wrote more to file than stated in header (" + bldos.getNumWritten() + " vs " + fileBytes + ")");
        }

        bldos.close();

        bldos = null;
    }

    /**
     * Write the shx file interior
     */
    private void writeIndexFileCore(OutputStream oStream, List<EsriShape> features) throws IOException
    {
        // Index header with 8 bytes per record. Offsets are in 16-bit words, starting at 50, just
        // after the 100-byte header.
        bldos = new BeLeDataOutputStream(oStream);

        int fileBytes = writeHeader(bldos, 8 * features.size());

        int offset = SHAPEFILE_HEADER_SIZE / 2;

        for (EsriShape shp : features)
        {
            // For a first record with 112 bytes of content, the offset is 50 and the length 56
            // words. The next offset is 50 + 56 + 4 = 110, where the 4 covers the record header.
            offset += writeNextShapeIdxRecord(bldos, shp, offset);
        }

        if (bldos.getNumWritten() != fileBytes)
        {
            throw new IOException("Wrote more to file than stated in header");
        }

        bldos.close();

        bldos = null;
    }

    public void writeDBaseFile(String fileName) throws IOException
    {
        DBFWriter.write(new FileOutputStream(fileName), dBase);
    }

    public void writeDBaseFile(OutputStream oStream) throws IOException
    {
        DBFWriter.write(oStream, dBase);
    }

    public void writeDBaseFile(OutputStream oStream, Rectangle2D bBox) throws IOException
    {
        writeDBaseFileCore(oStream, bBox);
    }

    /**
     * Write the dbf file interior
     */
    private List<EsriShape> writeDBaseFileCore(OutputStream oStream, Rectangle2D bBox) throws IOException
    {
        List<EsriShape> featuresInBox = getFeaturesInBox(bBox);

        writeDBaseFileCore(oStream, featuresInBox);

        return featuresInBox;
    }

    /**
     * The identity test separates the unfiltered case from a filtered list. For a filtered list,
     * each shape's position in the full list gives its table row, so kept features 0 and 3 copy
     * rows 0 and 3.
     */
    private void writeDBaseFileCore(OutputStream oStream, List<EsriShape> features) throws IOException
    {
        if (this.features == features)
        {
            writeDBaseFile(oStream);
        } else
        {
            DBFWriter dBaseWriter = new DBFWriter();

            dBaseWriter.setFields(this.dBase.getFields());

            for (EsriShape shp : features)
            {
                dBaseWriter.addRecord(this.dBase.getRecord(this.features.indexOf(shp)));
            }

            dBaseWriter.write(oStream);

            oStream.close();
        }
    }

    /**
     * Writes the record header and content of a shape. The shape type must
     * match the type of the file.
     */
    private void writeNextShape(EsriShape shp) throws IOException
    {
        // Record number, then content length in 16-bit words, both big-endian; 112 bytes are
        // written as 56.
        bldos.writeBeInt(shp.getRecordNum());

        int contentSize = shp.getWriteContentSize();

        bldos.writeBeInt(contentSize / 2);

        int shapeType = shp.getShapeType();

        // A file holds a single type. A mismatch throws after the 8-byte record header has been
        // written but before any content.
        if (shapeType != fileShapeType)
        {
            throw new IOException("Shape (" + shapeType + ") found with different type than file (" + fileShapeType + ")");
        }

        switch (shapeType)
        {
            case Shapefile.NULL:
                writeEsriNull();

                break;
            case Shapefile.POINT:
            case Shapefile.POINTZ:
            case Shapefile.POINTM:
                writeEsriPoint((EsriPoint) shp);

                break;
            case Shapefile.POLYLINE:
            case Shapefile.POLYLINEZ:
            case Shapefile.POLYLINEM:
                writeEsriPolyline((EsriPolyline) shp);

                break;
            case Shapefile.POLYGON:
            case Shapefile.POLYGONZ:
            case Shapefile.POLYGONM:
                writeEsriPolygon((EsriPolygon) shp);

                break;
            case Shapefile.MULTIPOINT:
            case Shapefile.MULTIPOINTZ:
            case Shapefile.MULTIPOINTM:
                writeEsriMultiPoint((EsriMultipoint) shp);

                break;
            default:
                throw new IOException("can't handle shapefile shape type " + shapeType);
        }
    }

    /**
     * Each index record written has a 4 byte offset, and the number of 16-bit
     * words in the content record size The offset are in this 16-bit units
     */
    private int writeNextShapeIdxRecord(BeLeDataOutputStream bldos, EsriShape shp, int offset) throws IOException
    {
        // Offset and length, both in words and big-endian; the return value is how far the next
        // offset moves.
        bldos.writeBeInt(offset);

        int contentSize = shp.getWriteContentSize();

        contentSize /= 2;

        bldos.writeBeInt(contentSize);

        return contentSize + 4;
    }

    private void writeBoundingRectangle(Rectangle2D rect) throws IOException
    {
        // A missing rectangle, as before any feature is added, is written as four zeros.
        if (rect == null)
        {
            writeBoundingBox(0, 0, 0, 0);
        } else
        {
            writeBoundingBox(rect.getMinX(), rect.getMaxX(), rect.getMinY(), rect.getMaxY());
        }
    }

    // ESRI orders them in this case {xMin, xMax, yMin, yMax};
    private void writeBoundingBox(double... boundingBox) throws IOException
    {
        // Reorders {xMin, xMax, yMin, yMax} into the file's xMin, yMin, xMax, yMax. A longer 3D or
        // 4D bounds array is accepted, and only its first four values are used.
        if (boundingBox == null || boundingBox.length < 4) throw new IllegalArgumentException("Invalid bounding box");

        bldos.writeLeDouble(boundingBox[0]);
        bldos.writeLeDouble(boundingBox[2]);

        bldos.writeLeDouble(boundingBox[1]);
        bldos.writeLeDouble(boundingBox[3]);
    }

    /**
     * Writes the header layout that readHeader parses, for both .shp and .shx. nonHeaderSize is
     * the byte count after the header, and the stored length is in words, so 212 bytes are written
     * as 312 / 2 = 156.
     */
    private int writeHeader(BeLeDataOutputStream bldos, int nonHeaderSize) throws IOException
    {
        int fileBytes = SHAPEFILE_HEADER_SIZE + nonHeaderSize;

        bldos.writeBeInt(SHAPEFILE_CODE); // First

        // Being lazy for now..
        bldos.skipBeLeBytes(20);

        bldos.writeBeInt(fileBytes / 2); // 24 total big endian bytes

        bldos.writeLeInt(version); // remaining

        bldos.writeLeInt(fileShapeType);

        writeBoundingRectangle(listRectangle2D);

        // Dividing by ten picks the range layout: types 0 to 8 give 0, the Z types 11 to 18 give
        // 1, and the M types 21 to 28 give 2.
        int quot = (int) (fileShapeType / 10.0);

        switch (quot)
        {
            case 0:
            {
                // Z and M ranges are empty (4 zero doubles)
                bldos.skipBeLeBytes(32);

                break;
            }
            // Z types write the Z range and then the M range.
            case 1:
            {
                bldos.writeLeDouble(zRange.getStart());
                bldos.writeLeDouble(zRange.getEnd());

                bldos.writeLeDouble(mRange.getStart());
                bldos.writeLeDouble(mRange.getEnd());

                break;
            }
            // M types leave the Z range blank and write only the M range.
            case 2:
            {
                bldos.skipBeLeBytes(16);

                bldos.writeLeDouble(mRange.getStart());
                bldos.writeLeDouble(mRange.getEnd());

                break;
            }
        }

        return fileBytes;
    }

    // Instance variables
    private int fileShapeType = -1;

    /**
     * Shapes in record order; index i matches row i of dBase.
     */
    private List<EsriShape> features;

    /**
     * File-wide bounding rectangle: read from the header, grown by addFeature, or recomputed by
     * ensureBounds.
     */
    private Rectangle2D listRectangle2D;

    /**
     * Z range for the header; addFeature replaces it with the first feature's range and widens it
     * for each later feature.
     */
    private Interval.Double zRange = new Interval.Double(0, 0);

    /**
     * M range for the header, maintained by addFeature in the same way as the Z range.
     */
    private Interval.Double mRange = new Interval.Double(0, 0);

    /**
     * Attribute table; null until a .dbf is read or a new file is started.
     */
    private DBFInMemory dBase;

    /**
     * Field definitions waiting for the first record; null once they have been moved into dBase.
     */
    private List<DBFField> fields;

    /**
     * Next record number to hand out to a newly built shape.
     */
    private int nextRecNum = 1;

    // Accessors

    public int getVersion()
    {
        return version;
    }

    public Rectangle2D getListBounds2D()
    {
        // Returns a clone, so callers cannot change the stored bounds.
        return (Rectangle2D) this.listRectangle2D.clone();
    }

    /**
     * Recomputes the list bounds from the bounds of all features.
     */
    public void ensureBounds()
    {
        /*
         * Start with the bounds of the first feature.
         */

        if (this.features.size() > 0 && this.features.get(0) != null)
        {
            Rectangle2D rect = (Rectangle2D) this.features.get(0).getBoundingRectangle().clone();

            // The loop includes the first feature again, which leaves the rectangle unchanged.
            for (EsriShape shp : this.features)
            {
                rect.add(shp.getBoundingRectangle());
            }

            this.listRectangle2D = rect;
        }
    }

    /**
     * Reads a 2D polygon record after its 8-byte header: type, box, counts, part starts and x,y
     * pairs. Part starts are scaled by numDims to index points, so a part start of 5 becomes
     * offset 10.
     */
    private EsriPolygon readEsriPolygon(int recordNumber, int contentLength) throws IOException
    {
        int shapeType = this.bldis.readLeInt();

        if (shapeType != fileShapeType)
        {
            throw new IOException("Shape (" + shapeType + ") found with different type than file (" + fileShapeType + ")");
        }

        double[] bounds = readBoundingBox();

        int numDims = 2;

        int numParts = this.bldis.readLeInt();

        int numPoints = this.bldis.readLeInt();

        // The counts are checked against the record length before any array is sized from them.
        checkPartsAndPoints(recordNumber, contentLength, numParts, numPoints);

        int[] parts = new int[numParts];

        for (int j = 0; j < numParts; j++)
        {
            parts[j] = bldis.readLeInt() * numDims;
        }

        double[] points = new double[numPoints * numDims];

        bldis.readLeDoubles(points, numPoints * numDims);

        return new EsriPolygon(recordNumber, numDims, numParts, numPoints, parts, points, bounds);
    }

    /**
     * Same record layout and checks as the polygon reader, producing an open polyline.
     */
    private EsriPolyline readEsriPolyline(int recordNumber, int contentLength) throws IOException
    {
        int shapeType = bldis.readLeInt(); // should be 3

        if (shapeType != fileShapeType)
        {
            throw new IOException("Shape (" + shapeType + ") found with different type than file (" + fileShapeType + ")");
        }

        double[] bounds = readBoundingBox();

        int numDims = 2;

        int numParts = this.bldis.readLeInt();

        int numPoints = this.bldis.readLeInt();

        checkPartsAndPoints(recordNumber, contentLength, numParts, numPoints);

        int[] parts = new int[numParts];

        for (int j = 0; j < numParts; j++)
        {
            parts[j] = bldis.readLeInt() * numDims;
        }

        double[] points = new double[numPoints * numDims];

        bldis.readLeDoubles(points, numPoints * numDims);

        return new EsriPolyline(recordNumber, numDims, numParts, numPoints, parts, points, bounds);
    }

    /**
     * Checks that the part and point counts of a 2D polygon or polyline record
     * fit into the record content length (given in 16-bit words).
     */
    private void checkPartsAndPoints(int recordNumber, int contentLength, int numParts, int numPoints) throws IOException
    {
        // Long arithmetic keeps large counts from wrapping. With a content length of 56 words (112
        // bytes), one part and four points need 44 + 4 + 64 = 112 bytes and pass; five points need
        // 128 and fail.
        if (numParts < 0 || numPoints < 0 || 44L + 4L * numParts + 16L * numPoints > 2L * contentLength)
        {
            throw new IOException("Invalid part or point count in record " + recordNumber);
        }
    }

    /**
     * Reads a 2D multipoint: type, box, point count and pairs. The 40 fixed bytes plus 16 per
     * point must fit in the record.
     */
    public EsriMultipoint readEsriMultiPoint(int recordNumber, int contentLength) throws IOException
    {
        int shapeType = this.bldis.readLeInt(); // should be 8

        if (shapeType != fileShapeType)
        {
            throw new IOException("Shape (" + shapeType + ") found with different type than file (" + fileShapeType + ")");
        }

        double[] bounds = readBoundingBox();

        int numDims = 2;

        int numPoints = this.bldis.readLeInt();

        if (numPoints < 0 || 40L + 16L * numPoints > 2L * contentLength)
        {
            throw new IOException("Invalid point count in record " + recordNumber);
        }

        // apparently, there are little endian doubles
        double[] points = new double[numPoints * numDims];

        bldis.readLeDoubles(points, numPoints * numDims);

        return new EsriMultipoint(recordNumber, numDims, numPoints, points, bounds);
    }

    /**
     * A point record holds only the type and x,y, so its bounds are built as the flat box {x, x,
     * y, y}.
     */
    private EsriPoint readEsriPoint(int recordNumber, int contentLength) throws IOException
    {
        int shapeType = this.bldis.readLeInt(); // should be 1

        if (shapeType != fileShapeType)
        {
            throw new IOException("Shape (" + shapeType + ") found with different type than file (" + fileShapeType + ")");
        }

        int numDims = 2;

        int numPoints = 1;

        double[] point = new double[numPoints * numDims];

        bldis.readLeDoubles(point, numPoints * numDims);

        double[] bounds = new double[] { point[0], point[0], point[1], point[1] };

        return new EsriPoint(recordNumber, numDims, point, bounds);
    }

    /**
     * Reads only the 4-byte type.
     */
    private EsriNull readEsriNull() throws IOException
    {
        int shapeType = this.bldis.readLeInt(); // should be 0

        if (shapeType != fileShapeType)
        {
            throw new IOException("Shape (" + shapeType + ") found with different type than file (" + fileShapeType + ")");
        }

        return new EsriNull();
    }

    /**
     * Writes the content in the order getWriteContentSize counts it: type, box, counts, part
     * starts divided back into point indexes, then x,y pairs. For three values per point the M
     * range and M values follow; for four, the Z range and values come first, then M. Parts {0,
     * 10} of a 2D polygon are written as {0, 5}.
     */
    private void writeEsriPolygon(EsriPolygon polygon) throws IOException
    {
        bldos.writeLeInt(polygon.getShapeType());

        writeBoundingBox(polygon.bounds);

        bldos.writeLeInt(polygon.numParts);
        bldos.writeLeInt(polygon.numPoints);

        for (int part : polygon.parts)
        {
            bldos.writeLeInt(part / polygon.numDims);
        }

        if (polygon.numDims == 2)
        {
            // With two values per point, the array is already in the file's x,y order.
            bldos.writeLeDoubles(polygon.points);
        } else
        {
            for (int i = 0, idx = 0; i < polygon.numPoints; i++, idx += polygon.numDims)
            {
                bldos.writeLeDouble(polygon.points[idx]);
                bldos.writeLeDouble(polygon.points[idx + 1]);
            }

            if (polygon.numDims == 3)
            {
                bldos.writeLeDoubles(polygon.getMRange());

                // M is the third value of each point, so mIdx starts at 2 and steps by numDims.
                for (int mi = 0, mIdx = 2; mi < polygon.numPoints; mi++, mIdx += polygon.numDims)
                {
                    bldos.writeLeDouble(polygon.points[mIdx]);
                }
            } else
            {
                bldos.writeLeDoubles(polygon.getZRange());

                for (int zi = 0, zIdx = 2; zi < polygon.numPoints; zi++, zIdx += polygon.numDims)
                {
                    bldos.writeLeDouble(polygon.points[zIdx]);
                }

                bldos.writeLeDoubles(polygon.getMRange());

                // With four values per point, Z is at index 2 and M at index 3.
                for (int mi = 0, mIdx = 3; mi < polygon.numPoints; mi++, mIdx += polygon.numDims)
                {
                    bldos.writeLeDouble(polygon.points[mIdx]);
                }
            }
        }
    }

    /**
     * Same content layout as the polygon writer: type, box, counts, part starts as point indexes,
     * x,y pairs, then the M and Z sections.
     */
    private void writeEsriPolyline(EsriPolyline polyline) throws IOException
    {
        bldos.writeLeInt(polyline.getShapeType());

        writeBoundingBox(polyline.bounds);

        bldos.writeLeInt(polyline.numParts);
        bldos.writeLeInt(polyline.numPoints);

        if (polyline.numDims == 2)
        {
            for (int part : polyline.parts)
            {
                bldos.writeLeInt(part / polyline.numDims);
            }
            bldos.writeLeDoubles(polyline.points);
        } else
        {
            for (int part : polyline.parts)
            {
                bldos.writeLeInt(part / polyline.numDims);
            }

            for (int i = 0, idx = 0; i < polyline.numPoints; i++, idx += polyline.numDims)
            {
                bldos.writeLeDouble(polyline.points[idx]);
                bldos.writeLeDouble(polyline.points[idx + 1]);
            }

            if (polyline.numDims == 3)
            {
                bldos.writeLeDoubles(polyline.getMRange());

                for (int mi = 0, mIdx = 2; mi < polyline.numPoints; mi++, mIdx += polyline.numDims)
                {
                    bldos.writeLeDouble(polyline.points[mIdx]);
                }
            } else
            {
                bldos.writeLeDoubles(polyline.getZRange());

                for (int zi = 0, zIdx = 2; zi < polyline.numPoints; zi++, zIdx += polyline.numDims)
                {
                    bldos.writeLeDouble(polyline.points[zIdx]);
                }

                bldos.writeLeDoubles(polyline.getMRange());

                for (int mi = 0, mIdx = 3; mi < polyline.numPoints; mi++, mIdx += polyline.numDims)
                {
                    bldos.writeLeDouble(polyline.points[mIdx]);
                }
            }
        }
    }

    /**
     * Same as the polygon layout without a part list: type, box, point count, x,y pairs, then the
     * M and Z sections.
     */
    public void writeEsriMultiPoint(EsriMultipoint multipoint) throws IOException
    {
        bldos.writeLeInt(multipoint.getShapeType());

        writeBoundingBox(multipoint.bounds);

        bldos.writeLeInt(multipoint.numPoints);

        if (multipoint.numDims == 2)
        {
            bldos.writeLeDoubles(multipoint.points);
        } else
        {
            for (int i = 0, idx = 0; i < multipoint.numPoints; i++, idx += multipoint.numDims)
            {
                bldos.writeLeDouble(multipoint.points[idx]);
                bldos.writeLeDouble(multipoint.points[idx + 1]);
            }

            if (multipoint.numDims == 3)
            {
                bldos.writeLeDoubles(multipoint.getMRange());

                for (int mi = 0, mIdx = 2; mi < multipoint.numPoints; mi++, mIdx += multipoint.numDims)
                {
                    bldos.writeLeDouble(multipoint.points[mIdx]);
                }
            } else
            {
                bldos.writeLeDoubles(multipoint.getZRange());

                for (int zi = 0, zIdx = 2; zi < multipoint.numPoints; zi++, zIdx += multipoint.numDims)
                {
                    bldos.writeLeDouble(multipoint.points[zIdx]);
                }

                bldos.writeLeDoubles(multipoint.getMRange());

                for (int mi = 0, mIdx = 3; mi < multipoint.numPoints; mi++, mIdx += multipoint.numDims)
                {
                    bldos.writeLeDouble(multipoint.points[mIdx]);
                }
            }
        }
    }

    /**
     * Writes the type and then every stored value in order, which for a 2D point is x and then y.
     */
    private void writeEsriPoint(EsriPoint point) throws IOException
    {
        bldos.writeLeInt(point.getShapeType());

        bldos.writeLeDoubles(point.points);
    }

    private void writeEsriNull() throws IOException
    {
        // A null record holds only its type code, 0.
        bldos.writeLeInt(0);
    }
}
