package gov.priretec.gsd.viz.common;

/**
 * Every command opcode is a multiple of 256, so the command sits in the high byte. DGMArray adds
 * attribute parameters into the free low byte. Paired attribute codes are chosen so their sums
 * never overlap: 16-step codes sit above codes below 16.
 */
public interface DGMConstants {
	/*
	 * CHARACTER STYLE
	 */
	// draw the character with expanded width and expanded height
	// (standard LDM draw)
	short CHARACTER_STYLE_NORMAL_ADDITIVE = 0;
	// draw the character solid, with no gaps
	short CHARACTER_STYLE_BLOCKED = 1;
	// draw the character in background color with a solid foreground
	// color background
	short CHARACTER_STYLE_REVERSE_BLOCKED = 2;

	/*
	 * TEXT ALIGNMENT
	 */
	// set horizontal text alignment to left (standard LDM draw).
	// This makes the X-coord the left edge of the first letter.
	short TEXT_ALIGNMENT_HORIZONTAL_LEFT = 0;
	// set horizontal text alignment to middle. This makes the
	// X-coord the middle of the text drawn.
	short TEXT_ALIGNMENT_HORIZONTAL_MIDDLE = 16;
	// set horizontal text alignment to right. This makes the
	// X-coord the right edge of the text drawn.
	short TEXT_ALIGNMENT_HORIZONTAL_RIGHT = 32;
	// set vertical text alignment to top (standard LDM draw).
	// This makes the Y-coord the top edge of the text drawn.
	short TEXT_ALIGNMENT_VERTICAL_TOP = 0;
	// set vertical text alignment to middle. This makes the
	// Y-coord the middle of the text drawn.
	short TEXT_ALIGNMENT_VERTICAL_MIDDLE = 1;
	// set vertical text alignment to bottom. This makes the
	// Y-coord the bottom of the text drawn.
	short TEXT_ALIGNMENT_VERTICAL_BOTTOM = 2;

	/*
	 * TEXT ORIENTATION - UPDATE
	 */
	// set update text orientation to 0 degrees (standard LDM draw).
	// This makes the update pointer move left to right.
	short TEXT_ORIENTATION_UPDATE_0 = 0;
	// set update orientation to 270 (or -90) degrees. This makes the
	// update pointer move top to bottom.
	short TEXT_ORIENTATION_UPDATE_270 = 16;
	// set update orientation to 180 degrees. This makes the update
	// pointer move right to left.
	short TEXT_ORIENTATION_UPDATE_180 = 32;
	// set update orientation to 90 degrees. This makes the update
	// pointer move bottom to top.
	short TEXT_ORIENTATION_UPDATE_90 = 48;

	/*
	 * TEXT ORIENTATION - INDIVIDUAL
	 */
	// set individual character rotation orientation to 0 degrees
	// (standard LDM draw).
	short TEXT_ORIENTATION_INDIVIDUAL_0 = 0;
	// set individual character rotation to 270 (or -90) degrees.
	short TEXT_ORIENTATION_INDIVIDUAL_270 = 1;
	// set individual character rotation to 180 degrees. This makes
	// characters display rotated upside-down.
	short TEXT_ORIENTATION_INDIVIDUAL_180 = 2;
	// set individual character rotation orientation to 90 degrees.
	short TEXT_ORIENTATION_INDIVIDUAL_90 = 3;

	/*
	 * FONT
	 */
	// select 7x9 ASCII font (standard LDM draw).
	short FONT_7_BY_9_ASCII = 0;
	// select 11x11 AFOS font.
	short FONT_11_BY_11_AFOS = 1;
	// select 7x9 FSL font.
	short FONT_7_BY_9_FSL = 2;
	// select the 9x11 ASCII font.
	short FONT_9_BY_11_ASCII = 3;
	// select the 16x20 FSL font.
	short FONT_16_BY_20_FSL = 4;
	// select the wind barb font.
	short FONT_WIND_BARB = 5;
	// select Chinese characters.
	short FONT_CHINESE = 16;

	// Java character set names used to generate the Chinese strings
	String[] CHARACTER_SETS = { "Big5" };

	/**
	 * Interface fields are implicitly public static final, but the elements of this one-slot array
	 * stay writable and start out null.
	 */
	String[] FONT_NAMES = new String[1];

	/*
	 * ABSOLUTE ADDRESSING
	 */
	// set normal absolute addressing mode (standard LDM draw)
	short ABSOLUTE_ADDRESSING_NORMAL = 0;
	// set frame absolute addressing mode
	short ABSOLUTE_ADDRESSING_FRAME = 255;

	/*
	 * RELATIVE ADDRESSING
	 */
	// set normal relative addressing mode (standard LDM draw)
	short RELATIVE_ADDRESSING_NORMAL = 0;
	// set frame relative addressing mode
	short RELATIVE_ADDRESSING_FRAME = 255;

	/*
	 * CHARACTER MAGNIFICATION
	 */
	// zero indicates normal magnification; otherwise the magnification
	// is in the range of 1 to 255.
	short CHARACTER_MAGNIFICATION_NORMAL = 0;

	/*
	 * FRAME SIZE
	 */
	// set integer frame size.
	short FRAME_SIZE_INTEGER = 0;
	// set minute frame size.
	short FRAME_SIZE_MINUTES = 16;
	// set second frame size. This size also carries a longitude and
	// latitude position.
	short FRAME_SIZE_SECONDS = 32;

	/*
	 * COMMANDS
	 */
	// NULL OPERATION. This operation has no effect on LDM. It does,
	// however, allow for byte boundary alignment of words and long
	// words, if needed.
	short NULL_OP = 0;

	// DRAW LINKED VECTORS. This operator draws connected line segments.
	// Each point consists of two 2-byte fields: the first specifies the
	// X-value and the second the Y-value. A line is drawn between each
	// consecutive pair of points.
	short DRAW_LINKED_VECTORS = 256;

	// DRAW UNLINKED VECTORS. This operator draws individual line
	// segments.
	short DRAW_UNLINKED_VECTORS = 512;

	// DRAW TEXT AT A LOCATION. This operator draws text at the point
	// specified by the X,Y pair. The text orientation determines
	// line justification, the direction of the block cursor update, and
	// the font orientation.
	short DRAW_TEXT = 768;

	// SET DISPLAY CLASS. This operation sets the color table, or
	// color palette for succeeding graphic operations.
	short SET_DISPLAY_CLASS = 1024;

	// SET DRAWING COLOR. This function sets the display color index
	// that will be used for lines, areas, and text
	short SET_DRAWING_COLOR = 1280;

	// SET LINE TEXTURE. This function sets the pattern and repeat
	// length for lines. Valid values for the repeat length are from
	// 0 to 16.
	short SET_LINE_TEXTURE = 1536;

	// SET CHARACTER STYLE. This function sets the character style
	// (normal additive, blocked or reverse blocked).
	short SET_CHARACTER_STYLE = 1792;

	// SET TEXT ALIGNMENT. This function sets the horizontal and
	// vertical text alignment.
	short SET_TEXT_ALIGNMENT = 2048;

	// SET UPDATE AND INDIVIDUAL CHARACTER ORIENTATIONS.
	// UPDATE - This function sets the direction of the block cursor
	// update for displaying text strings.
	// INDIVIDUAL - This function sets the orientation of individual
	// characters.
	short SET_TEXT_ORIENTATION = 2304;

	// SET FONT. This function selects the font for text.
	short SET_FONT = 2560;

	// SET CHARACTER SPACING. This function sets the numerical value to
	// adjust the horizontal and vertical spacing between characters.
	short SET_CHARACTER_SPACING = 2816;

	// SET ABSOLUTE ADDRESSING. This function sets the absolute
	// addressing mode (normal or frame).
	short SET_ABSOLUTE_ADDRESSING = 3072;

	// SET RELATIVE ADDRESSING. This function sets relative coordinates
	// for the DRAW commands.
	short SET_RELATIVE_ADDRESSING = 3328;

	// SET CHARACTER MAGNIFICATION. This function sets the character
	// magnification value.
	short SET_CHARACTER_MAGNIFICATION = 3584;

	// SET FRAME SIZE. This function changes the frame display size,
	// using a size code (integer, minutes or seconds) and a power of
	// two in the range 8-13.
	short SET_FRAME_SIZE = 3840;

	// SETS THE COLOR. This function sets the RGB color and the alpha
	// transparency for lines, areas, text and conversion output.
	short SET_COLOR_EX = 4096;

	// SETS THE COLOR WITHIN A POLYGON. This function sets the RGB color
	// and the alpha transparency for filling a polygon of areas.
	short SET_FILL_COLOR_EX = 4352;

	// DRAWS A POLYGON. This function draws a polygon of areas using the
	// current fill color.
	short DRAW_POLYGON_EX = 4608;

	// INSERT AN EDITABLE SECTION OPERATOR.
	short EDITABLE_SECTION_EX = 4864;

	// DRAW ICON. This function represents the draw icon operator.
	short DRAW_ICON_EX = 5120;

	// SETS THE HIGH RESOLUTION RELATIVE ADDRESSING BASE POINT.
	// This function sets high resolution relative addressing starting
	// point coordinates, accompanied with one of relative addressing
	// modes.
	short SET_HIGH_RES_RELATIVE_ADDRESSING_EX = 5632;

	// DRAW HIGH RESOLUTION LINKED VECTORS.
	// Each point consists of two 4-byte fields: the first specifies the
	// X-value and the second the Y-value. A line is drawn between each
	// consecutive pair of points.
	short DRAW_HIGH_RES_LINKED_VECTORS_EX = 5888;

	// DRAWS HIGH RESOLUTION UNLINKED VECTORS.
	short DRAW_HIGH_RES_UNLINKED_VECTORS_EX = 6144;

	// DRAW HIGH RESOLUTION TEXT.
	// This operator draws text at the point specified by the
	// X,Y pair, given as 4-byte values.
	short DRAW_HIGH_RES_TEXT_EX = 6400;

	// DRAWS A HIGH RESOLUTION FILLED POLYGON. This operator draws a
	// polygon of areas using the current fill color.
	short DRAW_HIGH_RES_POLYGON_EX = 6656;
}
