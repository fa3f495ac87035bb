/*
 * Declares an empty class that holds no state and defines no behavior.
 */
package gov.priretec.gsd.fiqas.util.image;

public class ColorMapLabel {
}
