package gov.priretec.gsd.fiqas.util.io.shapefile;

/**Base class for DBF related IO.
 * 
 */

public abstract class DBFBase
{
    /**
     * Java's alias for ISO-8859-1, used for DBF text unless it is changed.
     */
    protected String characterSetName = "8859_1";
    /**
     * End-of-file marker byte for DBF data.
     */
    protected final int END_OF_DATA = 0x1A;

    /**
     * Get the characterSetName of this DBF.
     *
     * @return String
     */
    public String getCharactersetName()
    {
        return characterSetName;
    }

    /**
     * Set the characterSetName of this DBF.
     *
     * @param characterSetName A valid characterSet to be used for character reading/writing
     */
    public void setCharactersetName(String characterSetName)
    {
        this.characterSetName = characterSetName;
    }
}
