package gov.priretec.gsd.fiqas.util.io.shapefile;

/**A field (column) of a DBF file: name, data type, length and decimal count.
 * The DBF work is done by javadbf; this class gives the field a home in this package.
 * 
 */

public class DBFField extends com.linuxense.javadbf.DBFField
{
    public DBFField()
    {
        super();
    }

    /**
     * Copies the definition of a field read by javadbf.
     */
    DBFField(com.linuxense.javadbf.DBFField field)
    {
        setName(field.getName());
        setDataType(field.getDataType());
        setFieldLength(field.getFieldLength());
        setDecimalCount(field.getDecimalCount());
    }
}
