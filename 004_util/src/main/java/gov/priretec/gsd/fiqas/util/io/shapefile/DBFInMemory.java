/*
 * Keeps a DBF table in memory as a field array plus a list of rows, each an Object[] stored as
 * given. Rows can be read by index, by column, or in order through a cursor that nextRecord
 * advances and resetRow rewinds.
 */
package gov.priretec.gsd.fiqas.util.io.shapefile;

import java.util.ArrayList;
import java.util.List;

/**Models a DBF in memory.
 * 
 */

public class DBFInMemory extends DBFBase {

    private int currentRow = 0;
    private List<Object[]> records = new ArrayList<Object[]>();
    private DBFField[] fields;

    public DBFInMemory() {
    }

    public DBFInMemory(DBFField[] fields) {
        setFields(fields);
    }

    public int getFieldCount() {
        // Throws NullPointerException until fields are set by the constructor or setFields.
        return fields.length;
    }

    public int getRecordCount() {
        return records.size();
    }

    public DBFField[] getFields() {
        return fields;
    }

    public DBFField getField(int idx) {
        return fields[idx];
    }

    public Object[] getFieldValues(int idx) {
        int numRec = getRecordCount();
        Object[] values = new Object[numRec];
        // A negative index counts back from the first row's length, so -1 with 5 values reads
        // column 4; this throws on an empty table.
        if (idx < 0) idx = idx + getRecord(0).length;
        for (int i=0; i<numRec; i++)
            values[i] = getRecord(i)[idx];
        return values;
    }

    public Object[] nextRecord() {
        return getRecord(currentRow++);
    }

    public Object[] getRecord(int idx) {
        return records.get(idx);
    }

    public List<Object[]> getRecords() {
        // A new list, but it holds the same row arrays, so changing a row changes the table.
        List<Object[]> copyOfRecords = new ArrayList<Object[]>(records.size());
        copyOfRecords.addAll(records);
        return copyOfRecords;
    }

    public void resetRow() {
        currentRow = 0;
    }

    public void setFields(DBFField[] fields) {
        this.fields = fields;
    }

    public void addRecord(Object[] values) {
        records.add(values);
    }
}
