package gov.priretec.gsd.fiqas.util.io.shapefile;

import java.io.IOException;

/**Exception used for errors making or reading a DBF file.
 * 
 */

public class DBFException
        extends IOException
{
	private static final long serialVersionUID = 1L;

    public DBFException()
    {
        super();
    }

    public DBFException(String message)
    {
        super(message);
    }

    public DBFException(String message, Throwable e)
    {
        super(message,e);
    }

    public DBFException(Throwable e)
    {
        super(e);
    }
}
