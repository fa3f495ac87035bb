/*
 * Builds hourly traffic heat maps of airway segments and STAR/DP segments, one image for each day
 * of the week and hour of day. main loads airways and fixes into static maps, splits the airways
 * into segments, then for each of the 168 day/hour slots collects per-segment counts across every
 * matching date in the strDt..endDt window. drawAirwaysWeights reduces each segment's counts to a
 * midhinge, smooths it along its airway, and draws the weights into a projected grid that is
 * written as a PNG. The static maps and routeDb are shared by all helpers, so main must fill them
 * before any helper runs.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import gov.priretec.gsd.fiqas.cartography.GreatCircle;
import gov.priretec.gsd.fiqas.cartography.Projection;
import gov.priretec.gsd.fiqas.util.grid.tool.GridSummary;
import gov.priretec.gsd.fiqas.util.image.ColorMapping;
import gov.priretec.gsd.fiqas.util.image.GridDrawlerer;
import gov.priretec.gsd.fiqas.util.image.LinearColorMapping;
import gov.priretec.gsd.fiqas.util.time.DateTimeFactory;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.math.stat.descriptive.moment.Mean;
import org.apache.commons.math.stat.descriptive.rank.Median;
import org.apache.commons.math.stat.descriptive.rank.Percentile;
import org.joda.time.DateTime;

public class TrafficOnAirway extends Utility {

    static String faddsDir;
    /**
     * Keyed by airway name and filled by main; getTrafficOnAirways clears and refills the traffic
     * on these same Airway objects for each date, so it is shared, mutable state.
     */
    static HashMap<String, Airway> airwayMap;
    /**
     * Fixes keyed by name, used to turn STAR/DP segment names into their two endpoints.
     */
    static HashMap<String, Fna> fnaMap;
    static RouteDb routeDb;
    static DateTime strDt;
    static DateTime endDt;

    static {

        faddsDir = "/mnt/share/data/fadds/archive/";
        routeDb = new RouteDb();
        // Dates are sampled from strDt up to but not including endDt.
        strDt = DateTimeFactory.newInstance("2013-5-1 0:0");
        endDt = DateTimeFactory.newInstance("2013-10-1 0:0");
    }

    public static void main(final String[] args) {

        System.out.println("Start TrafficOnAirway...");

        final String faddsAwyFileName = TrafficOnAirway.faddsDir
                + "Jun272013-Aug222013/AWY.txt";
        TrafficOnAirway.airwayMap = FaddsReader
                .readAirwaysFromAwyFile(faddsAwyFileName);

        final String faddsAtsFileName = TrafficOnAirway.faddsDir
                + "Jun272013-Aug222013/ATS.txt";
        // putAll lets an ATS airway replace an AWY airway that has the same key.
        TrafficOnAirway.airwayMap.putAll(FaddsReader.readAirwaysFromAtsFile(
                faddsAtsFileName, "AT"));

        final String faddsFixFileName = TrafficOnAirway.faddsDir
                + "Jun272013-Aug222013/FIX.txt";
        TrafficOnAirway.fnaMap = FaddsReader
                .readFixesFromFixFile(faddsFixFileName);

        final String faddsNatfixFileName = TrafficOnAirway.faddsDir
                + "Jun272013-Aug222013/NATFIX.txt";
        TrafficOnAirway.fnaMap.putAll(FaddsReader
                .readFixesFromNatfixFile(faddsNatfixFileName));

        // Airway fixes are added to fnaMap so that segment names built from them resolve later.
        TrafficOnAirway.addAirwayFnaToFnaMap(TrafficOnAirway.airwayMap,
                TrafficOnAirway.fnaMap);

        final double lenInNm = 80;
        // Splits each airway into named segments by a length in nautical miles; those segment
        // names become the data keys below.
        Airway.partitionAirwaysNm(TrafficOnAirway.airwayMap, lenInNm);

        // dow follows Joda's ISO numbering, 1 = Monday to 7 = Sunday, giving 7 × 24 = 168 images.
        for (int dow = 1; dow <= 7; dow++) {
            final String dayOfWeek = getDayOfWeekString(dow);
            for (int hod = 0; hod <= 23; hod++) {
                System.out.println(dayOfWeek + " " + hod + ":0Z");

                HashMap<String, double[]> airwayDataMap = getTrafficOnAirways(
                        dow, hod);
                HashMap<String, double[]> starDpDataMap = getTrafficOnStarDp(
                        dow, hod);
                drawAirwaysWeights(airwayDataMap, starDpDataMap,
                        String.format("/mnt/user/analyst/tmp/insite/traffic-%02d-%02d.png", dow, hod));
            }
        }

        System.out.println("Finish TrafficOnAirway...");
    }

    private static String getDayOfWeekString(final int dow) {

        // dow must be 1..7, or no date ever matches and the loop never ends; a match is found
        // within six steps.
        DateTime dt = TrafficOnAirway.strDt.plus(0);
        while (dt.getDayOfWeek() != dow) {
            dt = dt.plusDays(1);
        }
        return dt.dayOfWeek().getAsShortText();
    }

    static HashMap<String, double[]> getTrafficOnAirways(final int dow,
            final int hourOfDay) {

        HashMap<String, List<Integer>> dataMap = new HashMap<String, List<Integer>>();

        // Stepping a whole day at a time keeps the hour fixed at hourOfDay, and the dow check
        // keeps one weekday, so each segment gets one sample per matching date.
        for (DateTime dt = TrafficOnAirway.strDt.plusHours(hourOfDay); dt
                .isBefore(TrafficOnAirway.endDt); dt = dt.plusDays(1)) {

            if (dt.getDayOfWeek() != dow) {
                continue;
            }

            // Traffic accumulates on the Airway objects, so without this clear each date's counts
            // would include every earlier date.
            Airway.clearTraffic(TrafficOnAirway.airwayMap);
            HashMap<String, List<double[]>> airwayRunsMap = TrafficOnAirway.routeDb
                    .getAirwayRuns(dt);
            for (String key : airwayRunsMap.keySet()) {
                List<double[]> idxList = airwayRunsMap.get(key);
                // Every key returned by getAirwayRuns must name an airway in airwayMap.
                Airway awy = TrafficOnAirway.airwayMap.get(key);
                for (double[] idxs : idxList) {
                    awy.addTraffic(idxs);
                }
            }

            // Every segment is appended on every matching date, zero traffic included, so all
            // result arrays have the same length.
            for (Airway airway : TrafficOnAirway.airwayMap.values()) {
                for (Airway.Segment seg : airway.getSegments()) {
                    String key = seg.getName();
                    List<Integer> dataList = dataMap.get(key);
                    if (dataList == null) {
                        dataList = new ArrayList<Integer>();
                        dataMap.put(key, dataList);
                    }
                    dataList.add(seg.getTrafficCount());
                }
            }

        }

        HashMap<String, double[]> ans = new HashMap<String, double[]>();
        for (String key : dataMap.keySet()) {
            List<Integer> list = dataMap.get(key);
            int len = list.size();
            double[] data = new double[len];
            for (int i = 0; i < len; i++) {
                data[i] = list.get(i);
            }
            ans.put(key, data);
        }

        return ans;
    }

    static HashMap<String, double[]> getTrafficOnStarDp(final int dow,
            final int hourOfDay) {

        HashMap<String, List<Integer>> dataMap = new HashMap<String, List<Integer>>();

        for (DateTime dt = TrafficOnAirway.strDt.plusHours(hourOfDay); dt
                .isBefore(TrafficOnAirway.endDt); dt = dt.plusDays(1)) {

            if (dt.getDayOfWeek() != dow) {
                continue;
            }

            HashMap<String, Integer> starDpMap = TrafficOnAirway.routeDb
                    .getStarDpRuns(dt);
            for (String key : starDpMap.keySet()) {
                // Each key resolves to two fixes, the segment's endpoints.
                Fna[] fnas = Route.Segment.getFnasFromName(key,
                        TrafficOnAirway.fnaMap);
                double dist = GreatCircle.getDistance(fnas[0].getLatLon(),
                        fnas[1].getLatLon());
                // Zero-length segments are dropped; a segment is only appended on dates when it
                // appears, so these arrays can be shorter than the airway ones.
                if (dist > 0) {
                    List<Integer> list = dataMap.get(key);
                    if (list == null) {
                        list = new ArrayList<Integer>();
                        dataMap.put(key, list);
                    }
                    list.add(starDpMap.get(key));
                }
            }

        }

        HashMap<String, double[]> ans = new HashMap<String, double[]>();
        for (String key : dataMap.keySet()) {
            List<Integer> list = dataMap.get(key);
            int len = list.size();
            double[] data = new double[len];
            for (int i = 0; i < len; i++) {
                data[i] = list.get(i);
            }
            ans.put(key, data);
        }

        return ans;
    }

    /**
     * Weights for a 3-point moving average; they sum to 1, so a constant run of values is left
     * unchanged.
     */
    static double[] smoothWeight = { 0.3, 0.4, 0.3 };

    static void drawAirwaysWeights(
            final HashMap<String, double[]> airwayDataMap,
            final HashMap<String, double[]> starDpDataMap, final String fileName) {

        Projection proj = Projection.newHrrrInstance();
        proj.setScale(0.5);
        proj.flip();
        // One grid cell per pixel of the scaled, flipped projection; both passes below draw into
        // this grid.
        double[][] grid = new double[proj.getIntendedWidth()][proj
                .getIntendedHeight()];

        // Set from the first airway segment's sample count; the STAR/DP pass pads to it, so that
        // pass needs airwayDataMap to be non-null.
        int dataLen = -1;
        HashMap<String, Double> airwayWeightMap = new HashMap<String, Double>();
        if (airwayDataMap != null) {
            String[] keys = airwayDataMap.keySet().toArray(
                    new String[airwayDataMap.size()]);
            // Keys have the form name-number: sorting by name, then by the number as an integer,
            // puts each airway's segments in order, e.g. X-2 before X-10.
            Arrays.sort(keys, Comparator.comparing((String key) -> key.substring(0, key.indexOf("-")))
                    .thenComparingInt(key -> Integer.parseInt(key.substring(key.indexOf("-") + 1))));

            // Group the sorted segment keys by their airway name prefix
            List<String[]> awyKeys = new ArrayList<String[]>();
            // Needs at least one key; a new group starts each time the name part changes, copying
            // keys[idx1, idx2).
            String prevAwy = keys[0].substring(0, keys[0].indexOf("-"));
            int idx1 = 0;
            int idx2 = 0;
            for (String key : keys) {
                String awy = key.substring(0, key.indexOf("-"));
                if (!prevAwy.equals(awy)) {
                    awyKeys.add(Arrays.copyOfRange(keys, idx1, idx2));
                    idx1 = idx2;
                    prevAwy = awy;
                }
                idx2++;
            }
            awyKeys.add(Arrays.copyOfRange(keys, idx1, idx2));

            for (String[] segs : awyKeys) {
                int len = segs.length;
                double[] mocs = new double[len];
                for (int i = 0; i < len; i++) {
                    String key = segs[i];
                    double[] data = airwayDataMap.get(key);
                    mocs[i] = getMeasureOfCenter(data);
                    // Only warns; the mismatched data is still used.
                    if (dataLen >= 0) {
                        if (dataLen != data.length) {
                            System.err
                                    .println("Different in number of days that there is data for. "
                                            + dataLen + " vs " + data.length);
                        }
                    } else {
                        dataLen = data.length;
                    }
                }

                System.out.println(segs[0].substring(0, segs[0].indexOf("-")));
                for (double d : mocs) {
                    System.out.print(d + " ");
                }
                System.out.println();

                // End segments blend toward a linear extrapolation of their neighbours
                if (len > 2) {
                    // x extrapolates a straight line through segments 1 and 2 back to segment 0,
                    // and the result keeps 60% of the raw value. For mocs = 10, 4, 2: x = 6, value
                    // = 6 + 0.6 × 4 = 8.4. The value is clamped at 0 because x can be negative.
                    final double x = 2 * mocs[1] - mocs[2];
                    double value = x + ((1 - smoothWeight[1]) * (mocs[0] - x));
                    if (value < 0) {
                        value = 0;
                    }
                    airwayWeightMap.put(segs[0], value);
                } else {
                    // With one or two segments there is no neighbour pair to extrapolate from, so
                    // the raw value is kept.
                    airwayWeightMap.put(segs[0], mocs[0]);
                }

                // i, ii and iii are the left, centre and right indexes. For mocs = 10, 4, 2,
                // segment 1 gets 0.3 × 10 + 0.4 × 4 + 0.3 × 2 = 5.2. The loop runs len − 2 times
                // and not at all when len ≤ 2.
                int i = 0;
                int ii = 1;
                for (int iii = 2; iii < len; iii++) {
                    airwayWeightMap
                            .put(segs[ii], (smoothWeight[0] * mocs[i])
                                    + (smoothWeight[1] * mocs[ii])
                                    + (smoothWeight[2] * mocs[iii]));
                    i++;
                    ii++;
                }

                if (len > 2) {
                    // Mirror of the first-segment rule, extrapolating from segments len−2 and
                    // len−3.
                    final double x = 2 * mocs[len - 2] - mocs[len - 3];
                    double value = x + ((1 - smoothWeight[1]) * (mocs[len - 1] - x));
                    if (value < 0) {
                        value = 0;
                    }
                    airwayWeightMap.put(segs[len - 1], value);
                } else {
                    airwayWeightMap.put(segs[len - 1], mocs[len - 1]);
                }

                for (String key : segs) {
                    System.out.print(airwayWeightMap.get(key) + " ");
                }

                System.out.println();
            }

            // Geometry comes from every segment in airwayMap, and each one has a weight because
            // every segment was sampled on every date.
            HashMap<String, double[][]> latlonMap = Airway
                    .getSegmentLatLons(TrafficOnAirway.airwayMap);
            HashMap<String, double[][]> xyMap = projectLatLon(latlonMap, proj);

            drawAirway(xyMap, airwayWeightMap, grid);

        }

        double[] minMax = GridSummary.getMinMax(grid);
        System.out.println("Min/Max: " + minMax[0] + ", " + minMax[1]);

        HashMap<String, Double> starDpWeightMap = new HashMap<String, Double>();
        if (starDpDataMap != null) {

            for (String key : starDpDataMap.keySet()) {
                // Pads with zeros for dates when a segment was absent, or truncates, so every
                // midhinge uses the same number of dates as the airways.
                double[] data = Arrays.copyOf(starDpDataMap.get(key), dataLen);
                starDpWeightMap.put(key, getMeasureOfCenter(data));
            }

            // The longest segment is only printed.
            String maxKey = null;
            double maxDist = Double.NEGATIVE_INFINITY;
            HashMap<String, double[][]> xyMap = new HashMap<String, double[][]>();
            for (String key : starDpDataMap.keySet()) {
                Fna[] fnas = Route.Segment.getFnasFromName(key,
                        TrafficOnAirway.fnaMap);
                double dist = GreatCircle.getDistance(fnas[0].getLatLon(),
                        fnas[1].getLatLon());
                if (maxDist < dist) {
                    maxDist = dist;
                    maxKey = key;
                }

                // Endpoints are stored in the order second fix, then first fix.
                double[][] xys = { proj.mapLatLon(fnas[1].getLatLon()),
                        proj.mapLatLon(fnas[0].getLatLon()) };
                xyMap.put(key, xys);
            }

            System.out.println("Max dist: " + maxKey + " " + maxDist);
            drawAirway(xyMap, starDpWeightMap, grid);
        }

        // A zero maximum means the airway pass drew nothing, so the extent is recomputed after the
        // STAR/DP pass; it is printed only.
        if (minMax[1] == 0) {
            minMax = GridSummary.getMinMax(grid);
            System.out.println("Min/Max: " + minMax[0] + ", " + minMax[1]);
        }
        // The colour range is fixed at 0 to 50, from white to black, whatever the data, so all 168
        // images share one scale.
        minMax[0] = 0d;
        minMax[1] = 50;
        ColorMapping cm = new LinearColorMapping(minMax, Color.white,
                Color.black);
        GridDrawlerer.write(grid, cm, fileName);
        System.out.println(fileName);

    }

    static Mean mean = new Mean();
    static Median median = new Median();
    /**
     * A single shared instance, used for both quartiles by getMeasureOfCenter.
     */
    static Percentile percentile = new Percentile();

    /** Midhinge: average of the first and third quartiles. */
    static double getMeasureOfCenter(final double[] data) {

        // Commons-math interpolates at position p(n+1)/100. For 0, 2, 4, 6, 8, Q1 falls at
        // position 1.5 and equals 1, Q3 falls at position 4.5 and equals 7, so the midhinge is 4.
        return (percentile.evaluate(data, 25) + percentile
                .evaluate(data, 75)) / 2;
    }
}
