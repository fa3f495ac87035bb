package gov.priretec.gsd.fiqas.util.image;

import java.awt.Color;

public interface ColorMapping {

    /**
     * Sets the fill (NaN) value that will not be mapped.
     */
    public void setFill(byte fillValue, Color fillRgb);
    public void setFill(short fillValue, Color fillRgb);
    public void setFill(int fillValue, Color fillRgb);
    public void setFill(float fillValue, Color fillRgb);
    public void setFill(double fillValue, Color fillRgb);

    /**
     * Sets the fill (NaN) value that will not be mapped.
     */
    public void setFill(byte fillValue, int fillRgb);
    public void setFill(short fillValue, int fillRgb);
    public void setFill(int fillValue, int fillRgb);
    public void setFill(float fillValue, int fillRgb);
    public void setFill(double fillValue, int fillRgb);

    /**
     * Returns a packed ARGB colour for the value.
     */
    public int getRGB(byte value);
    public int getRGB(short value);
    public int getRGB(int value);
    public int getRGB(float value);
    public int getRGB(double value);

    /**
     * getNonValue is only meaningful when this returns true; the base implementation throws
     * otherwise.
     */
    public boolean hasNonMapping();

    public int getNonValue();
}
