package gov.priretec.gsd.tools.glyph;

import java.util.EnumSet;
import java.util.Iterator;

/**
 * A line with a style and a thickness.
 */
public interface Linear {

    /**
     * Line style enumeration type for basic line styles, each with a textual
     * identifier.
     */
    public enum LineStyle {
        /**
         * Identifiers are matched exactly and case-sensitively by typeFor, so "solid" finds no
         * style.
         */
        SOLID("Solid"), DASHED("Dashed");

        private static final EnumSet<LineStyle> allStyles = EnumSet
                .allOf(LineStyle.class);

        /**
         * Look up the style with the given identifier; <code>null</code> if
         * there is none.
         */
        public static LineStyle typeFor(String aString) {
            for (Iterator<LineStyle> iterator = allStyles.iterator(); iterator
                    .hasNext();) {
                LineStyle lineStyle = iterator.next();
                // Calling equals on the identifier, not on aString, makes a null argument return
                // null instead of throwing.
                if (lineStyle.identifier.equals(aString)) {
                    return lineStyle;
                }
            }
            return null;
        }

        public static String[] getList() {
            // Written out by hand rather than built from allStyles, so a new constant must be
            // added here too to appear in the list.
            return new String[] { SOLID.identifier, DASHED.identifier };
        }

        private final String identifier;

        private LineStyle(String aName) {
            this.identifier = aName;
        }

        public String getIdentifier() {
            return this.identifier;
        }
    }

    /**
     * 
     * @return the style of the line
     */
    public abstract LineStyle getLineStyle();

    /**
     * 
     * @param lineStyle
     *            the requested line {@link LineStyle}
     */
    public abstract void setLineStyle(LineStyle lineStyle);

    /**
     * 
     * @return the line thickness
     */
    public abstract int getThickness();

    /**
     * 
     * @param thickness
     *            the requested line thickness
     */
    public abstract void setThickness(int thickness);

}
