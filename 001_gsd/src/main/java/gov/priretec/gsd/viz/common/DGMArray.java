package gov.priretec.gsd.viz.common;

import gov.priretec.gsd.tools.glyph.ApplicationEnvironment;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Array transformed into the proper format to create a DGM file. As elements are added to an object
 * of this class the binary data array is created. This data array should then be stored using the
 * store method.
 */
public class DGMArray implements DGMConstants
{
	
	/** Short names of the months of the calendar year */
	protected static final String[] MONTHS = new String[]{"Jan","Feb","Mar",
        "Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};

	/** Helper method to create a date based file name. */
	public static String createDateBasedFileName()
	{
		/*
		 *The name field is a format of YYYYMMDD_HHMM, where
		 *__YYYY = the year
		 *__MM = the month (leading zero)
		 *__DD = the day of the month (leading zero)
		 *__HH = the hour, in 24-hour format (leading zero)
		 *__MM = the minute (leading zero)
		 *For example: 20091122_2112			
		 */
		// create date
		Date today = new Date();
		String now = today.toString();
		// e.g. "Wed Nov 25 12:30:01 MST 2009"
		int[] loc = new int[3];
		loc[0] = now.indexOf(" ", 4) + 1;
		loc[1] = now.indexOf(" ", loc[0]) + 1;
		loc[2] = now.lastIndexOf(" ") + 1;
		String yr = now.substring(loc[2], now.length());
		String mo = now.substring(4, 7);
		String dy = now.substring(loc[0], loc[1]-1);
		String hr = now.substring(loc[1], loc[1]+2);
		String mn = now.substring(loc[1]+3, loc[1]+5);
		String mos = null;
		for (int i = 0; i < 12; i++) {
			if (MONTHS[i].equals(mo)) {
				mos = Integer.toString(i + 1);
				if (mos.length() == 1)
					mos = new StringBuilder("0").append(mos).toString();
				break;
			}
		}
		StringBuilder dtBasedFileName = new StringBuilder(yr).append(mos).append(dy)
		.append("_").append(hr).append(mn);
		return dtBasedFileName.toString();
	}
	
    /**
     * Binary data array.
     */
    protected byte[] data;
    
    /**
     * Number of allocated bytes used in the data array.
     */
    protected int used;

    /**
     * Constructor.
     */
    public DGMArray()
    {
        this.used = 0;
        this.data = new byte[4000];
        this.addHeader();
    }

    /**
     * Constructor. The initial array size is the specified size. The array will grow as necessary if
     * elements are added beyond the initial size.
     * 
     * @param size
     *            Initial array size.
     */
    public DGMArray(int size)
    {
        this.used = 0;
        this.data = new byte[size];
        this.addHeader();
    }

    /**
     * Remove all elements from the array.
     */
    public void clear()
    {
        this.used = 0;
        this.addHeader();
    }

    /**
     * Store User DGM file
     * @param fileDirStr
     * @param filename
     * @throws IOException
     */
    public void store(String fileDirStr, String filename) throws IOException
    {
        File file = new File(fileDirStr, filename);
        FileOutputStream stream = new FileOutputStream(file);
        stream.write(this.data, 0, this.used);
        stream.flush();
        stream.close();
    }

    /**
     * Add a NULL operator.
     */
    public void addNull()
    {
        this.ensureCapacity(2);
        this.addUnsignedShort(NULL_OP);
    }

    /**
     * Add linked vectors to the array.
     * 
     * @param count Number of points.
     * @param x X-coordinate array.
     * @param y Y-coordinate array.
     */
    public void addLinkedVectors(short count, short[] x, short[] y)
    {
        this.ensureCapacity(4 + (4 * count));
        this.addUnsignedShort(DRAW_LINKED_VECTORS);
        this.addUnsignedShort((short) (count - 1));
        for (int i = 0; i < count; i++) {
            this.addSignedShort(x[i]);
            this.addSignedShort(y[i]);
        }
    }

    /**
     * Add unlinked vectors to the array.
     * 
     * @param count Number of points, must always be an even number.
     * @param x X-coordinate array.
     * @param y Y-coordinate array.
     */
    public void addUnlinkedVectors(short count, short[] x, short[] y)
    {
        this.ensureCapacity(4 + (8 * count));
        this.addUnsignedShort(DRAW_UNLINKED_VECTORS);
        this.addUnsignedShort(count);
        for (int i = 0; i < count * 2; i++) {
            this.addSignedShort(x[i]);
            this.addSignedShort(y[i]);
        }
    }

    /**
     * Add text to the array.
     * 
     * @param x X-coordinate pixel location.
     * @param y Y-coordinate pixel location.
     * @param text Text to draw.
     */
    public void addText(short x, short y, String text)
    {
        // Reserve space for the command and text, padded to an even
        // number of bytes.
        this.ensureCapacity(8 + text.length() + text.length() % 2);
        // Add the header (command, length, X-coord, Y-coord).
        this.addUnsignedShort(DRAW_TEXT);
        this.addUnsignedShort((short) text.length());
        this.addSignedShort(x);
        this.addSignedShort(y);
        // Add the text one byte at a time.
        for (int i = 0; i < text.length(); i++)
            this.data[this.used + i] = (byte) text.charAt(i);
        // Add a null byte at the end if necessary.
        if (text.length() % 2 == 1)
            this.data[this.used + text.length()] = 0x00;
        // Increment the used counter, including the padding byte.
        this.used += text.length() + text.length() % 2;
    }

    /**
     * Add an icon.
     * 
     * @param x X-coordinate pixel location.
     * @param y Y-coordinate pixel location.
     * @param iconName Name of the icon.
     */
    public void addIcon(short x, short y, String iconName)
    {
        // Reserve space for the command and name, padded to an even
        // number of bytes.
        this.ensureCapacity(8 + iconName.length() + iconName.length() % 2);
        // Add the header (command, length, X-coord, Y-coord).
        this.addUnsignedShort(DRAW_ICON_EX);
        this.addUnsignedShort((short) iconName.length());
        this.addSignedShort(x);
        this.addSignedShort(y);
        // Add the name one byte at a time.
        for (int i = 0; i < iconName.length(); i++)
            this.data[this.used + i] = (byte) iconName.charAt(i);
        // Add a null byte at the end if necessary.
        if (iconName.length() % 2 == 1)
            this.data[this.used + iconName.length()] = 0x00;
        // Increment the used counter, including the padding byte.
        this.used += iconName.length() + iconName.length() % 2;
    }

    /**
     * Add text to the array encoded with the given character set, e.g. for
     * asian character sets such as ROC (Chinese), Japanese, and Korean.
     * 
     * @param x X-coordinate pixel location.
     * @param y Y-coordinate pixel location.
     * @param text Text to draw.
     * @param characterSet Character set to use to convert the
     *        string to bytes.
     */
    public void addUnicodeText(short x, short y, String text,
            String characterSet)
    {
        byte[] textBytes = null;
        try {
            textBytes = text.getBytes(characterSet);
        } catch (Exception e) {
        	ApplicationEnvironment.getApplicationEnvironment().logBug(new StringBuilder()
        			.append("Could not decode string \"").append(text)
                    .append("\" into bytes ").append("using the \"")
                    .append(characterSet).append("\" character set.").toString(), e);
            return;
        }
        this.ensureCapacity(8 + textBytes.length + textBytes.length % 2);
        this.addUnsignedShort(DRAW_TEXT);
        this.addUnsignedShort((short) textBytes.length);
        this.addSignedShort(x);
        this.addSignedShort(y);
        for (int i = 0; i < textBytes.length; i++)
            this.data[this.used + i] = textBytes[i];
        if (textBytes.length % 2 == 1)
            this.data[this.used + textBytes.length] = 0x00;
        this.used += textBytes.length + textBytes.length % 2;
    }

    /**
     * Set the display class code.
     * 
     * @param code Color table code.
     */
    public void setDisplayClass(short code)
    {
        this.ensureCapacity(4);
        this.addUnsignedShort(SET_DISPLAY_CLASS);
        this.addUnsignedShort(code);
    }

    /**
     * Set the drawing color index.
     * 
     * @param index Index code.
     */
    public void setColor(short index)
    {
        this.ensureCapacity(4);
        this.addUnsignedShort(SET_DRAWING_COLOR);
        this.addUnsignedShort(index);
    }

    /**
     * Set the line texture.
     * 
     * @param pattern Pattern code.
     * @param repeat Pattern repeat length code (0-16).
     * @throws IllegalArgumentException If the pattern repeat length code is
     *         out of range.
     */
    public void setLineTexture(short pattern, short repeat)
            throws IllegalArgumentException
    {
        if (repeat < 0 || repeat > 16)
            throw new IllegalArgumentException(
                    "Pattern length value out of range.");
        this.ensureCapacity(6);
        this.addUnsignedShort(SET_LINE_TEXTURE);
        this.addUnsignedShort(pattern);
        this.addUnsignedShort(repeat);
    }

    /**
     * Set the character style attributes.
     * 
     * @param style Style code.
     * @throws IllegalArgumentException If the style code is invalid.
     */
    public void setCharacterStyle(short style) throws IllegalArgumentException
    {
        if (style != CHARACTER_STYLE_NORMAL_ADDITIVE
                && style != CHARACTER_STYLE_BLOCKED
                && style != CHARACTER_STYLE_REVERSE_BLOCKED)
            throw new IllegalArgumentException("Illegal character style.");
        this.ensureCapacity(2);
        this.addUnsignedShort((short) (SET_CHARACTER_STYLE + style));
    }

    /**
     * Set the text alignment attributes.
     * 
     * @param horizontal Horizontal alignment code.
     * @param vertical Vertical alignment code.
     * @throws IllegalArgumentException If either code is invalid.
     */
    public void setTextAlignment(short horizontal, short vertical)
            throws IllegalArgumentException
    {
        if (horizontal != TEXT_ALIGNMENT_HORIZONTAL_LEFT
                && horizontal != TEXT_ALIGNMENT_HORIZONTAL_MIDDLE
                && horizontal != TEXT_ALIGNMENT_HORIZONTAL_RIGHT)
            throw new IllegalArgumentException(
                    "Illegal horizontal text alignment.");
        if (vertical != TEXT_ALIGNMENT_VERTICAL_TOP
                && vertical != TEXT_ALIGNMENT_VERTICAL_MIDDLE
                && vertical != TEXT_ALIGNMENT_VERTICAL_BOTTOM)
            throw new IllegalArgumentException(
                    "Illegal vertical text alignment.");
        this.ensureCapacity(2);
        this.addUnsignedShort((short) (SET_TEXT_ALIGNMENT + horizontal + vertical));
    }

    /**
     * Set the text orientation attributes.
     * 
     * @param update Update orientation code.
     * @param individual Individual orientation code.
     * @throws IllegalArgumentException If either code is invalid.
     */
    public void setTextOrientation(short update, short individual)
            throws IllegalArgumentException
    {
        if (update != TEXT_ORIENTATION_UPDATE_0
                && update != TEXT_ORIENTATION_UPDATE_270
                && update != TEXT_ORIENTATION_UPDATE_180
                && update != TEXT_ORIENTATION_UPDATE_90)
            throw new IllegalArgumentException(
                    "Illegal update text orientation.");
        if (individual != TEXT_ORIENTATION_INDIVIDUAL_0
                && individual != TEXT_ORIENTATION_INDIVIDUAL_270
                && individual != TEXT_ORIENTATION_INDIVIDUAL_180
                && individual != TEXT_ORIENTATION_INDIVIDUAL_90)
            throw new IllegalArgumentException(
                    "Illegal individual text orientation.");
        this.ensureCapacity(2);
        this.addUnsignedShort((short) (SET_TEXT_ORIENTATION + update + individual));
    }

    /**
     * Set the font.
     * 
     * @param font Font code.
     * @throws IllegalArgumentException If the font code is invalid.
     */
    public void setFont(short font) throws IllegalArgumentException
    {
        /*
         * Additional AFOS fonts 5-11.
         */
        if (font != FONT_7_BY_9_ASCII && font != FONT_11_BY_11_AFOS
                && font != FONT_7_BY_9_FSL && font != FONT_9_BY_11_ASCII
                && font != FONT_16_BY_20_FSL
                && (font < 5 || font > 11))
            throw new IllegalArgumentException("Illegal font.");
        this.ensureCapacity(2);
        this.addUnsignedShort((short) (SET_FONT + font));
    }

    /**
     * Set the character spacing.
     * 
     * @param horizontal Horizontal spacing (0-255).
     * @param vertical Vertical spacing (0-255).
     * @throws IllegalArgumentException If either spacing is out of range.
     */
    public void setCharacterSpacing(short horizontal, short vertical)
            throws IllegalArgumentException
    {
        if (horizontal < 0 || horizontal > 255)
            throw new IllegalArgumentException(
                    "Horizontal spacing out  of range.");
        if (vertical < 0 || vertical > 255)
            throw new IllegalArgumentException(
                    "Vertical spacing out  of range.");
        this.ensureCapacity(4);
        this.addUnsignedShort(SET_CHARACTER_SPACING);
        this.data[this.used] = (byte) horizontal;
        this.data[this.used + 1] = (byte) vertical;
        this.used += 2;
    }

    /**
     * Set absolute addressing mode.
     * 
     * @param mode Mode code.
     * @throws IllegalArgumentException If the mode code is invalid.
     */
    public void setAbsoluteAddressing(short mode)
            throws IllegalArgumentException
    {
        if (mode != ABSOLUTE_ADDRESSING_NORMAL
                && mode != ABSOLUTE_ADDRESSING_FRAME)
            throw new IllegalArgumentException(
                    "Illegal absolute addressing mode.");
        this.ensureCapacity(2);
        this.addUnsignedShort((short) (SET_ABSOLUTE_ADDRESSING + mode));
    }

    /**
     * Set relative addressing mode.
     * 
     * @param mode Mode code.
     * @param x X-shift amount.
     * @param y Y-shift amount.
     * @throws IllegalArgumentException If the mode code is invalid.
     */
    public void setRelativeAddressing(short mode, short x, short y)
            throws IllegalArgumentException
    {
        if (mode != RELATIVE_ADDRESSING_NORMAL
                && mode != RELATIVE_ADDRESSING_FRAME)
            throw new IllegalArgumentException(
                    "Illegal relative addressing mode.");
        this.ensureCapacity(6);
        this.addUnsignedShort((short) (SET_RELATIVE_ADDRESSING + mode));
        this.addSignedShort(x);
        this.addSignedShort(y);
    }

    /**
     * Set the character magnification.
     * 
     * @param magnification Magnification value (1-255 or 0 for normal
     *        magnification).
     * @throws IllegalArgumentException If the magnification value is
     *         out of range.
     */
    public void setCharacterMagnification(short magnification)
            throws IllegalArgumentException
    {
        if (magnification != CHARACTER_MAGNIFICATION_NORMAL
                && (magnification < 1 || magnification > 255))
            throw new IllegalArgumentException(
                    "Magnification value out of range.");
        this.ensureCapacity(2);
        this.addUnsignedShort((short) (SET_CHARACTER_MAGNIFICATION + magnification));
    }

    /**
     * Set frame size.
     * 
     * @param code Size code.
     * @param magPower Power of two (8-13).
     * @param longitude Longitude position (only used if code is
     *        FRAME_SIZE_SECONDS; otherwise ignored).
     * @param latitude Latitude position (only used if code is
     *        FRAME_SIZE_SECONDS; otherwise ignored).
     * @throws IllegalArgumentException If the size code or power of two
     *         are invalid.
     */
    public void setFrameSize(short code, short magPower, short longitude,
            short latitude) throws IllegalArgumentException
    {
        if (code != FRAME_SIZE_INTEGER && code != FRAME_SIZE_MINUTES
                && code != FRAME_SIZE_SECONDS)
            throw new IllegalArgumentException("Illegal size code.");
        if (magPower < 8 || magPower > 13)
            throw new IllegalArgumentException(
                    "Frame size power of two out of range.");
        // Only the seconds frame size carries a position.
        this.ensureCapacity(code == FRAME_SIZE_SECONDS ? 6 : 2);
        this.addUnsignedShort((short) (SET_FRAME_SIZE + code + magPower));
        if (code == FRAME_SIZE_SECONDS) {
            this.addSignedShort(longitude);
            this.addSignedShort(latitude);
        }
    }

    /**
     * Set drawing mode and color.
     * 
     * @param color Color.
     */
    public void setColorEx(java.awt.Color color)
    {
        this.ensureCapacity(6);
        this.addUnsignedShort(SET_COLOR_EX);
        this.data[this.used] = (byte) color.getRed();
        this.data[this.used + 1] = (byte) color.getGreen();
        this.data[this.used + 2] = (byte) color.getBlue();
        this.data[this.used + 3] = (byte) color.getAlpha();
        this.used += 4;
    }

    /**
     * Set color for filling polygons.
     * 
     * @param color Color.
     */
    public void setFillColorEx(java.awt.Color color)
    {
        this.ensureCapacity(6);
        this.addUnsignedShort(SET_FILL_COLOR_EX);
        this.data[this.used] = (byte) color.getRed();
        this.data[this.used + 1] = (byte) color.getGreen();
        this.data[this.used + 2] = (byte) color.getBlue();
        this.data[this.used + 3] = (byte) color.getAlpha();
        this.used += 4;
    }

    /**
     * Add a filled polygon to the array.
     * 
     * @param count Number of points.
     * @param x X-coordinate array.
     * @param y Y-coordinate array.
     */
    public void addPolygonEx(short count, short[] x, short[] y)
    {
        this.ensureCapacity(4 + (4 * count));
        this.addUnsignedShort(DRAW_POLYGON_EX);
        this.addUnsignedShort((short) (count - 1));
        for (int i = 0; i < count; i++) {
            this.addSignedShort(x[i]);
            this.addSignedShort(y[i]);
        }
    }

    /**
     * Set a high resolution relative addressing base point.
     * 
     * @param mode Mode code.
     * @param x X-shift amount.
     * @param y Y-shift amount.
     * @throws IllegalArgumentException If the mode code is invalid.
     */
    public void setHighResRelativeAddressingEx(short mode, int x, int y)
            throws IllegalArgumentException
    {
        if (mode != RELATIVE_ADDRESSING_NORMAL
                && mode != RELATIVE_ADDRESSING_FRAME)
            throw new IllegalArgumentException(
                    "Illegal relative addressing mode.");
        this.ensureCapacity(10);
        this.addUnsignedShort((short) (SET_HIGH_RES_RELATIVE_ADDRESSING_EX + mode));
        this.addSignedInteger(x);
        this.addSignedInteger(y);
    }

    /**
     * Add high-res linked vectors to the array.
     * 
     * @param count Number of points.
     * @param x X-coordinate array.
     * @param y Y-coordinate array.
     */
    public void addHighResLinkedVectorsEx(short count, int[] x, int[] y)
    {
        this.ensureCapacity(4 + (8 * count));
        this.addUnsignedShort(DRAW_HIGH_RES_LINKED_VECTORS_EX);
        this.addUnsignedShort((short) (count - 1));
        for (int i = 0; i < count; i++) {
            this.addSignedInteger(x[i]);
            this.addSignedInteger(y[i]);
        }
    }

    /**
     * Add high resolution unlinked vectors to the array.
     * 
     * @param count Number of points, must always be an even number.
     * @param x X-coordinate array.
     * @param y Y-coordinate array.
     */
    public void addHighResUnlinkedVectorsEx(short count, int[] x, int[] y)
    {
        this.ensureCapacity(4 + (16 * count));
        this.addUnsignedShort(DRAW_HIGH_RES_UNLINKED_VECTORS_EX);
        this.addUnsignedShort(count);
        for (int i = 0; i < count * 2; i++) {
            this.addSignedInteger(x[i]);
            this.addSignedInteger(y[i]);
        }
    }

    /**
     * Add high-res text to the array.
     * 
     * @param x X-coordinate pixel location.
     * @param y Y-coordinate pixel location.
     * @param text Text to draw.
     */
    public void addHighResTextEx(int x, int y, String text)
    {
        // Reserve space for the command and text, padded to an even
        // number of bytes.
        this.ensureCapacity(12 + text.length() + text.length() % 2);
        // Add the header (command, length, X-coord, Y-coord).
        this.addUnsignedShort(DRAW_HIGH_RES_TEXT_EX);
        this.addUnsignedShort((short) text.length());
        this.addSignedInteger(x);
        this.addSignedInteger(y);
        // Add the text one byte at a time.
        for (int i = 0; i < text.length(); i++)
            this.data[this.used + i] = (byte) text.charAt(i);
        // Add a null byte at the end if necessary.
        if (text.length() % 2 == 1)
            this.data[this.used + text.length()] = 0x00;
        // Increment the used counter, including the padding byte.
        this.used += text.length() + text.length() % 2;
    }

    /**
     * Add a high-resolution filled polygon to the array.
     * 
     * @param count Number of points.
     * @param x X-coordinate array.
     * @param y Y-coordinate array.
     */
    public void addHighResPolygonEx(short count, int[] x, int[] y)
    {
        this.ensureCapacity(4 + (8 * count));
        this.addUnsignedShort(DRAW_HIGH_RES_POLYGON_EX);
        this.addUnsignedShort((short) (count - 1));
        for (int i = 0; i < count; i++) {
            this.addSignedInteger(x[i]);
            this.addSignedInteger(y[i]);
        }
    }

    /**
     * Initialize the header with a character magnification of one, a minutes frame size with a
     * power of two of 10, and normal absolute addressing mode.
     */
    protected void addHeader()
    {
        try {
            this.setCharacterMagnification((short) 1);
            this.setFrameSize(FRAME_SIZE_MINUTES, (short) 10, (short) 0,
                    (short) 0);
            this.setAbsoluteAddressing(ABSOLUTE_ADDRESSING_NORMAL);
        } catch (Exception e) {
        	ApplicationEnvironment.getApplicationEnvironment().logBug("Exception while creating DGM header.", e);
        }
    }

    /**
     * Convert two MSB-ordered bytes to a short. The high byte keeps its
     * sign, while the low byte is treated as unsigned.
     * 
     * @param bytes
     * @param offset
     * @return Short value.
     */
    protected short convertBytesToShort(byte[] bytes, int offset)
    {
        return (short) (bytes[offset] * 256
                + (bytes[offset + 1] < 0 ? bytes[offset + 1] + 256
                        : bytes[offset + 1]));
    }

    /**
     * Convert an MSB byte array to a signed integer.
     * @param bytes
     * @param offset
     * @return signed int
     */
    protected int convertBytesToInteger(byte[] bytes, int offset)
    {
        int value = 0;
        value = bytes[offset + 3] < 0 ? bytes[offset + 3] + 256
                : bytes[offset + 3];
        value += (bytes[offset + 2] < 0 ? bytes[offset + 2] + 256
                : bytes[offset + 2]) * 256;
        value += (bytes[offset + 1] < 0 ? bytes[offset + 1] + 256
                : bytes[offset + 1]) * 65536;
        value += bytes[offset] * 16777216;
        return value;
    }

    /**
     * Ensure the array has the capacity to hold an additional number of bytes. An expanded array is
     * allocated in one-thousand byte increments only when necessary, and the existing contents are
     * copied to the new array.
     * 
     * @param size
     *            Additional number of bytes.
     */
    protected void ensureCapacity(int size)
    {
        if (this.data.length < this.used + size) {
            byte[] temp = new byte[((this.used + size) / 1000 + 1) * 1000];
            System.arraycopy(this.data, 0, temp, 0, this.used);
            this.data = temp;
        }
    }

    /**
     * Add an unsigned short to the byte array one byte at a time in MSB format.
     * 
     * @param word Short to add.
     */
    protected void addUnsignedShort(short word)
    {
        this.data[this.used] = (byte) (word / 256);
        this.data[this.used + 1] = (byte) (word % 256);
        this.used += 2;
    }

    /**
     * Add a signed short to the byte array one byte at a time in MSB
     * format.
     * 
     * Division and remainder of a negative value yield negative parts,
     * so the high byte is adjusted by one to borrow for a negative low
     * byte.
     * 
     * @param short16
     */
    protected void addSignedShort(short short16)
    {
        short byte0 = (short) (short16 / 256);
        short byte1 = (short) (short16 % 256);
        if (((byte0 < 0) && (byte1 != 0)) || ((byte0 == 0) && (byte1 < 0)))
            byte0--;
        this.data[this.used] = (byte) byte0;
        this.data[this.used + 1] = (byte) byte1;
        this.used += 2;
    }

    /**
     * Add a signed integer to the byte array one byte at a time in MSB
     * format.
     * 
     * As with addSignedShort, each higher byte is adjusted by one to
     * borrow for negative lower parts.
     * 
     * @param int32
     */
    protected void addSignedInteger(int int32)
    {
        int byte0 = int32 / 16777216;
        int byte1 = (int32 % 16777216) / 65536;
        int byte2 = ((int32 % 16777216) % 65536) / 256;
        int byte3 = ((int32 % 16777216) % 65536) % 256;
        if (((byte0 < 0) && ((byte1 != 0) || (byte2 != 0) || (byte3 != 0)))
                || ((byte0 == 0) && ((byte1 < 0) || (byte2 < 0) || (byte3 < 0)))) {
            byte0--;
        }
        if (((byte1 < 0) && ((byte2 != 0) || (byte3 != 0)))
                || ((byte1 == 0) && ((byte2 < 0) || (byte3 < 0)))) {
            byte1--;
        }
        if (((byte2 < 0) && (byte3 != 0)) || ((byte2 == 0) && (byte3 < 0)))
            byte2--;
        this.data[this.used] = (byte) byte0;
        this.data[this.used + 1] = (byte) byte1;
        this.data[this.used + 2] = (byte) byte2;
        this.data[this.used + 3] = (byte) byte3;
        this.used += 4;
    }

}
