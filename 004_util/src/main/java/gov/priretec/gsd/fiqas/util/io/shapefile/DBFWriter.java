package gov.priretec.gsd.fiqas.util.io.shapefile;

import java.io.IOException;
import java.io.OutputStream;

/**Writes fields and records as a DBF stream through javadbf. Values of numeric fields ('N', 'F')
 * may be any Number; they are written as Double.
 * 
 */

public class DBFWriter extends DBFBase
{
    private final com.linuxense.javadbf.DBFWriter writer = new com.linuxense.javadbf.DBFWriter();
    private DBFField[] fields;

    public DBFWriter()
    {
    }

    public void setFields(DBFField[] fields) throws DBFException
    {
        this.fields = fields;
        try
        {
            writer.setFields(fields);
        } catch (com.linuxense.javadbf.DBFException e)
        {
            throw new DBFException(e.getMessage(), e);
        }
    }

    public void addRecord(Object[] values) throws DBFException
    {
        Object[] record = values.clone();
        for (int i = 0; i < record.length && i < fields.length; i++)
        {
            byte type = fields[i].getDataType();
            if ((type == 'N' || type == 'F') && record[i] instanceof Number)
            {
                record[i] = ((Number) record[i]).doubleValue();
            }
        }
        try
        {
            writer.addRecord(record);
        } catch (com.linuxense.javadbf.DBFException e)
        {
            throw new DBFException(e.getMessage(), e);
        }
    }

    public void write(OutputStream oStream) throws DBFException
    {
        try
        {
            writer.write(oStream);
        } catch (com.linuxense.javadbf.DBFException e)
        {
            throw new DBFException(e.getMessage(), e);
        }
    }

    /**
     * Writes the fields and all records of a DBF held in memory, then closes the stream.
     */
    public static void write(OutputStream oStream, DBFInMemory dBase) throws IOException
    {
        DBFWriter dBaseWriter = new DBFWriter();
        dBaseWriter.setFields(dBase.getFields());
        for (Object[] record : dBase.getRecords())
        {
            dBaseWriter.addRecord(record);
        }
        dBaseWriter.write(oStream);
        oStream.close();
    }
}
