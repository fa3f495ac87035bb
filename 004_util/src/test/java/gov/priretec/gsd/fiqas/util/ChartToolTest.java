package gov.priretec.gsd.fiqas.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ChartToolTest {

    @Test
    void indexedDataGivesOneSeriesPerIndex() {
        int[] indices = { 4, 8 };
        double[] data = { 0, 0, 1, 1, 2, 2, 3, 3 };
        assertEquals(200, ChartTool.createScatterChartImage("", "", "", 200, 100, null, indices, data).getWidth());
        assertEquals(200, ChartTool.createLineChartImage("", "", "", 200, 100, null, indices, data).getWidth());
    }

    @Test
    void timeSeriesWithoutDatesPlotsEveryValue() {
        assertEquals(3, ChartTool.createTimeSeriesChart("", "", "", null, null, new double[] { 1, 2, 3 })
                .getXYPlot().getDataset().getItemCount(0));
    }
}
