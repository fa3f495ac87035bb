/*
 * Fills an HRRR-sized water grid with a 40 by 40 block of 100, writes it to netCDF in a temporary
 * folder, reads it back and checks its size and contents. It then reprojects the grid by nearest
 * neighbour onto an HRRR projection at a quarter of the scale and checks that the block keeps its
 * lat/lon. Finally it draws the grid to PNG with a four-stop rainbow mapping whose range is
 * trimmed in from the grid's minimum and maximum, and checks the pixel colours.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gov.priretec.gsd.fiqas.cartography.Projection;
import gov.priretec.gsd.fiqas.cartography.Reprojection;
import gov.priretec.gsd.fiqas.util.grid.tool.GridSummary;
import gov.priretec.gsd.fiqas.util.image.ColorMappingBase;
import gov.priretec.gsd.fiqas.util.image.GridDrawlerer;
import gov.priretec.gsd.fiqas.util.image.RainbowColorMapping;
import gov.priretec.gsd.fiqas.util.io.NetcdfRead;
import gov.priretec.gsd.fiqas.util.io.NetcdfWrite;

/**
 * TestMain's heat map: the HRRR water variable read from netCDF, sent by nearest neighbour to a 12 km HRRR and drawn
 * to PNG. The main's calls are made here on a netCDF in a temporary folder (the main reads a fixed path and exits).
 */
class HeatMapJobsTest {

    @TempDir
    Path dir;

    @Test
    void hrrrWaterIsReprojectedAndDrawn() throws Exception {
        NetcdfRead.setCacheDirectory(dir + "/");
        Projection hrrr = Projection.newHrrrInstance();
        // Indexed [x][y]; every cell outside the block stays 0.
        float[][] water = new float[hrrr.getIntendedWidth()][hrrr.getIntendedHeight()];
        for (int x = 900; x < 940; x++) {
            for (int y = 500; y < 540; y++) {
                water[x][y] = 100;
            }
        }
        String fileName = dir.resolve("hrrr.ncf").toString();
        NetcdfWrite.staticWrite(fileName, "Vertically_Integrated_Water", water);

        NetcdfRead.dumpHeader(fileName);
        float[][] grid = (float[][]) NetcdfRead.staticRead(fileName, "Vertically_Integrated_Water", true).getRaw();
        // The grid read back keeps the [x][y] order at 1799 by 1059, and the block's corner cell
        // at (900, 539) still holds 100.
        assertEquals(1799, grid.length);
        assertEquals(1059, grid[0].length);
        assertEquals(100, grid[900][539]);

        Projection destProj = Projection.newHrrrInstance();
        destProj.setScale(1 / 4.0);
        grid = Reprojection.nearestNeighbor(hrrr, grid, destProj);
        assertEquals(destProj.getIntendedWidth(), grid.length);
        // The block's centre pixel, (920, 520), goes to lat/lon on the source grid and back to a
        // pixel on the coarser grid.
        int[] block = destProj.mapLatLonToPixel(hrrr.mapXY(920.0, 520.0));
        assertEquals(100, grid[block[0]][block[1]], "the block lands at its own lat/lon");
        // At a quarter of the scale the 40-cell block is roughly 10 cells wide, so 20 cells east
        // lies outside it.
        assertEquals(0, grid[block[0] + 20][block[1]]);

        String png = dir.resolve("hrrrHeatMap_12km.png").toString();
        Color background = new Color(0x00a0a0a0, true);
        // Nearest neighbour only copies values, so the minimum and maximum stay 0 and 100.
        float[] minMax = GridSummary.getMinMax(grid);
        float delta = minMax[1] - minMax[0];
        // With a delta of 100, minValue is 10 and maxValue is 70; the new delta of 60 puts the
        // stops at 10, 22, 46 and 70.
        float minValue = minMax[0] + .1f * delta;
        float maxValue = minMax[1] - .3f * delta;
        delta = maxValue - minValue;
        ColorMappingBase cm = new RainbowColorMapping(
                new float[] { minValue, (float) (minValue + .2 * delta), (float) (minValue + .6 * delta), maxValue },
                new Color[] { background, new Color(240, 210, 0, 200), new Color(255, 150, 0, 200),
                        new Color(0xf0ff0000, true) });
        cm.setMinValue(minValue);
        cm.setMaxValue(maxValue);
        GridDrawlerer.write(grid, cm, png);

        BufferedImage image = ImageIO.read(new File(png));
        assertEquals(grid.length, image.getWidth());
        assertEquals(grid[0].length, image.getHeight());
        // The block's 100 lies above maxValue 70 and takes the last stop's colour, red with alpha
        // 0xf0.
        assertEquals(0xf0ff0000, image.getRGB(block[0], block[1]), "the wettest cells are red");
        // Zero lies below minValue 10 and takes the background, whose alpha is 0; the unsigned
        // shift keeps only the alpha byte.
        assertEquals(0, image.getRGB(block[0] + 20, block[1]) >>> 24, "dry cells are transparent");
    }
}
