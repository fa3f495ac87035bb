/*
 * Calls the ChartTool methods that take explicit sizes, index arrays or missing dates, and checks
 * only what comes back: the image width, that a file was written, or how many points the plot
 * holds.
 */
package gov.priretec.gsd.fiqas.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChartToolTest {

    @Test
    void indexedDataGivesOneSeriesPerIndex() {
        // Two indices over eight data values; only the width asked for, 200, is checked.
        int[] indices = { 4, 8 };
        double[] data = { 0, 0, 1, 1, 2, 2, 3, 3 };
        // The null argument is accepted by both image builders.
        assertEquals(200, ChartTool.createScatterChartImage("", "", "", 200, 100, null, indices, data).getWidth());
        assertEquals(200, ChartTool.createLineChartImage("", "", "", 200, 100, null, indices, data).getWidth());
    }

    @Test
    void labelledPointsOnStitchedHistogramsAreWritten(@TempDir Path dir) {
        File png = dir.resolve("points.png").toFile();
        ChartTool.writePointsOnStitchedHistogram(png.getPath(), "", "", "", 200, 100, new String[] {"a", "b"},
                new double[] {1, 2}, new double[] {1, 2, 3}, new double[] {2, 3, 4});
        // Only a non-empty file is checked, not the image contents.
        assertTrue(png.length() > 0);
    }

    @Test
    void timeSeriesWithoutDatesPlotsEveryValue() {
        // With null dates every value still becomes a point in the single series: three values,
        // three items.
        assertEquals(3, ChartTool.createTimeSeriesChart("", "", "", null, null, new double[] { 1, 2, 3 })
                .getXYPlot().getDataset().getItemCount(0));
    }
}
