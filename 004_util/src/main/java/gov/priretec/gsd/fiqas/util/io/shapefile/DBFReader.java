package gov.priretec.gsd.fiqas.util.io.shapefile;

import java.io.IOException;
import java.io.InputStream;

/**Reads the fields and records of a DBF stream through javadbf. Numeric ('N') values come back as
 * Double, 'F' as Float, 'C' as String, 'L' as Boolean and 'D' as Date.
 * 
 */

public class DBFReader extends DBFBase
{
    private final InputStream inputStream;
    private final com.linuxense.javadbf.DBFReader reader;

    public DBFReader(InputStream inputStream) throws DBFException
    {
        this.inputStream = inputStream;
        try
        {
            this.reader = new com.linuxense.javadbf.DBFReader(inputStream);
        } catch (com.linuxense.javadbf.DBFException e)
        {
            throw new DBFException(e.getMessage(), e);
        }
    }

    public int getFieldCount() throws DBFException
    {
        try
        {
            return reader.getFieldCount();
        } catch (com.linuxense.javadbf.DBFException e)
        {
            throw new DBFException(e.getMessage(), e);
        }
    }

    public int getRecordCount()
    {
        return reader.getRecordCount();
    }

    public DBFField getField(int idx) throws DBFException
    {
        try
        {
            return new DBFField(reader.getField(idx));
        } catch (com.linuxense.javadbf.DBFException e)
        {
            throw new DBFException(e.getMessage(), e);
        }
    }

    /**
     * @return the values of the next record, or null after the last one.
     */
    public Object[] nextRecord() throws DBFException
    {
        try
        {
            return reader.nextRecord();
        } catch (com.linuxense.javadbf.DBFException e)
        {
            throw new DBFException(e.getMessage(), e);
        }
    }

    public void close() throws IOException
    {
        inputStream.close();
    }
}
