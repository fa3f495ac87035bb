/*
 * Declares a contract to check whether a command string is valid, and to perform a command.
 */
package gov.priretec.gsd.tools.glyph;

public interface GlyphEditor {

	boolean isCommandValid(String command);

	void performCommand(String command);

}
