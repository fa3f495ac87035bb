package gov.priretec.gsd.tools.glyph;

/**
 * Interface for graphics that draw text.
 */

public interface TextAligningGraphics {

    /**
     * Represents the alignment of renderable text relative to this glyph's
     * center point.
     */
    public enum TextAlignment {

        /**
         * Aligned with the top, to the left of the center.
         */
        TOP_LEFT,

        /**
         * Aligned with the top, horizontally centered on the center.
         */
        TOP,

        /**
         * Aligned with the top, to the right of the center.
         */
        TOP_RIGHT,

        /**
         * Aligned with the left, vertically centered on the center.
         */
        LEFT,

        /**
         * Centered on the center.
         */
        CENTER,

        /**
         * Aligned with the right, vertically centered on the center.
         */
        RIGHT,

        /**
         * Aligned with the bottom, to the left of the center.
         */
        BOTTOM_LEFT,

        /**
         * Aligned with the bottom, horizontally centered on the center.
         */
        BOTTOM,

        /**
         * Aligned with the bottom, to the right of the center.
         */
        BOTTOM_RIGHT

    }

    /**
     * Returns the current text alignment.
     * 
     * @return text alignment
     */
    TextAlignment getTextAlignment();

    /**
     * Sets the text alignment to the specified value.
     * 
     * @param alignment
     *            text alignment to assign
     */
    void setTextAlignment(TextAlignment alignment);

}
