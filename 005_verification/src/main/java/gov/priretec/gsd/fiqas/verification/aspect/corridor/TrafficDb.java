/*
 * Writes and reads flight traffic in two tables through BasicSQL's update, select and connection
 * pool. airway_runs holds a flight, start and end times, an airway name and two index values;
 * star_dp_runs holds a flight, a time, an airport and an fna name. Single-row add methods format
 * literal SQL with quote escaping, while the list version inserts through one prepared batch in a
 * transaction. The readers group airway runs by airway name into lists of index pairs; when an
 * SQLException occurs they print it and return the rows read so far.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import gov.priretec.gsd.fiqas.util.sql.BasicSQL;
import gov.priretec.gsd.fiqas.util.time.DateTimeFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class TrafficDb extends BasicSQL {

	/**
	 * Prints the CREATE TABLE statements for both tables. Each primary key pairs a time column
	 * with flight_id, so a second row with the same flight and the same start_dt (or dt) is
	 * rejected.
	 */
	public static void main(String[] args) {
		String create = "CREATE TABLE `airway_runs` (`flight_id` int NOT NULL, `start_dt` datetime NOT NULL, `end_dt` datetime NOT NULL, `airway` varchar(10) NOT NULL, `idx1` float NOT NULL, `idx2` float NOT NULL, PRIMARY KEY `str_dt_flt_key` (`start_dt`,`flight_id`) )";
		System.out.println(create);
		create = "CREATE TABLE `star_dp_runs` (`flight_id` int NOT NULL, `dt` datetime NOT NULL, `airport` varchar(10) NOT NULL, `fna_name` varchar(10) NOT NULL, PRIMARY KEY `dt_flt_key` (`dt`,`flight_id`) )";
		System.out.println(create);
	}
	
	public TrafficDb() {
		super("dbhost.example", "analyst", "analyst", "");
	}
	
	// escapes a value for use inside a single-quoted SQL literal
	private static String quote(String value) {
		// A null value passes through, and String.format then writes the text null between the
		// quotes. Backslashes are doubled first, then quotes: O'Hare becomes O''Hare.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	public void add(int flightId, DateTime strDt, DateTime endDt, String airway, double[] idxs) {
		try {
			// %f writes each index with six decimals (0.5 becomes 0.500000), and idxs needs at
			// least two elements. An SQLException is only printed, so the caller cannot tell that
			// the insert failed.
			String sql = String.format("INSERT into airway_runs VALUES (%d, '%s', '%s', '%s', %f, %f)", 
					flightId, 
					DateTimeFactory.getDateTimeString(strDt), 
					DateTimeFactory.getDateTimeString(endDt), 
					quote(airway),
					idxs[0], idxs[1]);
			System.out.println(sql);
			update(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts one row per element of strDtList for a single flight, so the other three lists must
	 * be at least as long. All rows are committed together. Any exception is rethrown as
	 * RuntimeException, and in finally the statement is closed and the connection handed back.
	 */
	public void add(int flightId, List<DateTime> strDtList, List<DateTime> endDtList, List<String> airwayList, List<double[]> idxsList) {
		// batch insert
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = this.getConnection();
			conn.setAutoCommit(false);
			String sql = String.format("INSERT INTO airway_runs VALUES('%d', ?, ?, ?, ?, ?)", flightId);
			stmt = conn.prepareStatement(sql);
			int len = strDtList.size();
			for (int i=0; i<len; i++) {
				stmt.setString(1, DateTimeFactory.getDateTimeString(strDtList.get(i)));
				stmt.setString(2, DateTimeFactory.getDateTimeString(endDtList.get(i)));
				stmt.setString(3, airwayList.get(i));
				double[] idxs = idxsList.get(i);
				stmt.setDouble(4, idxs[0]);
				stmt.setDouble(5, idxs[1]);
				stmt.addBatch();
			}
			stmt.executeBatch();
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
			}
			if (conn != null) {
				this.giveConnection(conn);
			}
		}
	}
	
	/**
	 * The values follow SQL WEEKDAY numbering, 0 = Monday through 6 = Sunday, which is what
	 * getRuns compares against.
	 */
	static HashMap<String, Integer> dayOfWeek = new HashMap<String, Integer>();
	static {
		dayOfWeek.put("Mon", 0);
		dayOfWeek.put("Tue", 1);
		dayOfWeek.put("Wed", 2);
		dayOfWeek.put("Thu", 3);
		dayOfWeek.put("Fri", 4);
		dayOfWeek.put("Sat", 5);
		dayOfWeek.put("Sun", 6);
	}
	public HashMap<String, List<double[]>> getRuns(String dayString, int hour) {
		HashMap<String, List<double[]>> airwayRunsMap = new HashMap<String, List<double[]>>();
		try {
			// A day string missing from the map makes get return null, and unboxing it throws
			// NullPointerException, which the SQLException handler does not catch.
			int dow = dayOfWeek.get(dayString);
			// overlaps on start_dt or end_dt
			String sql = String.format("SELECT start_dt, end_dt, airway, idx1, idx2 FROM airway_runs where (WEEKDAY(start_dt)=%d AND HOUR(start_dt)=%d) OR (WEEKDAY(end_dt)=%d AND HOUR(end_dt)=%d)", dow, hour, dow, hour);
			System.out.println(sql);
			ResultSet rs = select(sql);
			while(rs.next()) {
				String awyName = rs.getString(3);
				// idx1 and idx2 are read as float and widened to double. Rows are grouped by
				// airway: rows (A, 0.2, 0.7) and (A, 0.4, 0.9) give A -> [[0.2, 0.7], [0.4, 0.9]].
				double[] vertices = new double[] { rs.getFloat(4), rs.getFloat(5)};
				List<double[]> list = airwayRunsMap.get(awyName);
				if (list == null) {
					list = new ArrayList<double[]>();
					airwayRunsMap.put(awyName, list);
				}
				list.add(vertices);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
		}
		return airwayRunsMap;
	}
	
	/**
	 * Same grouping as the day/hour getRuns, but over every row in the table.
	 */
	public HashMap<String, List<double[]>> getRuns() {
		HashMap<String, List<double[]>> airwayRunsMap = new HashMap<String, List<double[]>>();
		try {
			String sql = "SELECT start_dt, end_dt, airway, idx1, idx2 FROM airway_runs";
			ResultSet rs = select(sql);
			while(rs.next()) {
				String awyName = rs.getString(3);
				double[] vertices = new double[] { rs.getFloat(4), rs.getFloat(5)};
				List<double[]> list = airwayRunsMap.get(awyName);
				if (list == null) {
					list = new ArrayList<double[]>();
					airwayRunsMap.put(awyName, list);
				}
				list.add(vertices);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
		}
		return airwayRunsMap;
	}
	
	public void add(int flightId, DateTime dt, String arpt, String fnaName) {
		try {
			String sql = String.format("INSERT into star_dp_runs VALUES (%d, '%s', '%s', '%s')", 
					flightId, 
					DateTimeFactory.getDateTimeString(dt),
					quote(arpt),
					quote(fnaName));
			System.out.println(sql);
			update(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each row becomes {airport, fna_name} in result order; dt is selected but not kept.
	 */
	public List<String[]> getStarDpSegments() {
		List<String[]> starDpSegs = new ArrayList<String[]>();
		try {
			String sql = "SELECT dt, airport, fna_name FROM star_dp_runs";
			ResultSet rs = select(sql);
			while(rs.next()) {
				String arpt = rs.getString(2);
				String fnaName = rs.getString(3);
				starDpSegs.add(new String[] { arpt, fnaName });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
		}
		return starDpSegs;
	}
	
}
