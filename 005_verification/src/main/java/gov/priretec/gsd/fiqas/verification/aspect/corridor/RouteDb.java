/*
 * Reads flight routes from a PostgreSQL-backed store through BasicSQL, and writes and reads cached
 * route-decoding results and observed airway and STAR/DP runs. getRoutes walks rows sorted by
 * departure time, route id and sequence, and groups consecutive rows with the same id into one
 * Route whose fix names keep query order. Decoded segments and routes are keyed by the hashCode of
 * the segment name or of Route.toString(), so a lookup finds a row only if it rebuilds the same
 * string. Each insert method checks the shared static blockInserts flag before running its
 * statement. The time-window readers cover the hour [dt, dt+1h).
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import gov.priretec.gsd.fiqas.util.sql.BasicSQL;
import gov.priretec.gsd.fiqas.util.time.DateTimeFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class RouteDb extends BasicSQL {
  /**
   * When true, each insert method returns before its statement runs, so nothing is written; reads
   * are unaffected.
   */
  static boolean blockInserts = false;
  
  /**
   * Every instance is built with the same fixed connection settings, passed to BasicSQL with the
   * psql Dbms.
   */
  public RouteDb() {
    super(Dbms.psql, "db-host.example", "asdi_mtt", "db_user", "DB_PASSWORD_PLACEHOLDER");
  }
  
  /**
   * Same as the four-argument form with no airport filter on either end.
   */
  public static List<Route> staticGetRoutes(DateTime strDt, DateTime endDt) {
    return staticGetRoutes(null, null, strDt, endDt);
  }
  
  /**
   * Builds a new RouteDb for each call, so each call works through its own BasicSQL instance.
   */
  public static List<Route> staticGetRoutes(String dArpt, String aArpt, DateTime strDt, DateTime endDt) {
    RouteDb asdi = new RouteDb();
    return asdi.getRoutes(dArpt, aArpt, strDt, endDt);
  }
  
  /**
   * Returns routes whose original departure time falls in [strDt, endDt), optionally narrowed by
   * departure and arrival airport.
   */
  public List<Route> getRoutes(String dArpt, String aArpt, DateTime strDt, DateTime endDt) {
    String whereSql = String.format("WHERE original_depart_time>='%s' AND original_depart_time<'%s' ", 
      DateTimeFactory.getDateTimeString(strDt), DateTimeFactory.getDateTimeString(endDt));
    List<String> params = new ArrayList<String>();
    // Each airport filter matches the given code or the code without its first character, so
    // "KDEN" also matches "DEN". An empty code makes substring(1) throw.
    if(dArpt != null) { whereSql += "AND (d_arpt=? OR d_arpt=?) "; params.add(dArpt); params.add(dArpt.substring(1)); }
    if(aArpt != null) { whereSql += "AND (a_arpt=? OR a_arpt=?) "; params.add(aArpt); params.add(aArpt.substring(1)); }

    // Sorting by departure time, then route id, then seq brings together the rows of one id that
    // share a departure time, with fixes in seq order. The loop below starts a new Route whenever
    // the id changes.
    String sql = "SELECT first_fz_rt_id, d_arpt, a_arpt, original_depart_time, original_arrival_time, fix " + 
                 "FROM etms_tz_first_fz3 "+ whereSql + "ORDER BY original_depart_time, first_fz_rt_id, seq";
    System.out.println(sql);
    List<Route> routes = new ArrayList<Route>();
    
    Connection conn = null;
    PreparedStatement stmt = null;
    try {
      conn = getConnection();
      stmt = conn.prepareStatement(sql);
      // Placeholders bind in the order they were appended: the departure pair first, then the
      // arrival pair.
      for(int i = 0; i < params.size(); i++) stmt.setString(i + 1, params.get(i));
      ResultSet rs = stmt.executeQuery();
      
      List<String> list = new ArrayList<String>();
      // The first row seeds the current route. The method parameters dArpt, aArpt, strDt and endDt
      // are reused to hold that route's fields.
      if(rs.next()){
        int flightId = rs.getInt(1);
        dArpt = rs.getString(2);
        aArpt = rs.getString(3);
        strDt = DateTimeFactory.newInstance(rs.getString(4));
        endDt = DateTimeFactory.newInstance(rs.getString(5));
        list.add(rs.getString(6));
        
        while(rs.next()) {
          int fid = rs.getInt(1);
          // An id change closes the route being built: it is emitted, then the fix list is cleared
          // and the fields are reloaded from the new row.
          if(fid != flightId){
            Route route = new Route(flightId, dArpt, aArpt, strDt, endDt, list);
            routes.add(route);
            
            list.clear();
            flightId = fid;
            dArpt = rs.getString(2);
            aArpt = rs.getString(3);
            strDt = DateTimeFactory.newInstance(rs.getString(4));
            endDt = DateTimeFactory.newInstance(rs.getString(5));
          }
          String fnaName = rs.getString(6);
          list.add(fnaName);
        }
        
        // Emits the last route, because the loop emits a route only on an id change. An empty
        // result skips this whole block and returns an empty list.
        if(list.size() > 0) {
          routes.add(new Route(flightId, dArpt, aArpt, strDt, endDt, list));
        }
      }
    } catch (SQLException e) {
      // SQL errors are printed, and the routes collected up to that point are still returned.
      e.printStackTrace();
    } finally {
      if (stmt != null) {
        try { stmt.close(); } catch (SQLException e) { e.printStackTrace(); }
      }
      if(conn != null) giveConnection(conn);
    }
    return routes;
  }
  
  /**
   * Text written in place of an absent value; getDecodedRoute compares against it to turn it back
   * into null.
   */
  static String nullString = "null";
  
  /**
   * Stores a segment's implicit and derived airway keys under the hashCode of the segment name. An
   * empty key string is written unquoted as SQL NULL; anything else is quoted.
   */
  public void addDecodedSegment(Route.Segment seg) {
    try {
      String implicitString = seg.getKeysOrderedByValues(seg.implicitAirways);
      if(implicitString.isEmpty()){
        implicitString = nullString;
      } else {
        implicitString = "'" + implicitString + "'";
      }
      
      String derivedString = seg.getKeysOrderedByValues(seg.derivedAirways);
      if(derivedString.isEmpty()){
        derivedString = nullString;
      } else {
        derivedString = "'" + derivedString + "'";
      }
  
      // Columns are positional: name hash, implicit, derived. Any SQLException is dropped without
      // output.
      String sql = String.format("INSERT INTO decoded_route_segments VALUES (%d, %s, %s)", 
                      seg.getName().hashCode(), implicitString, derivedString);
      if(blockInserts) return;
      System.out.println(sql);
      update(sql);
    } catch (SQLException e) {
    }
  }
  
  public Route.Segment getDecodedSegment(String segName, HashMap<String, Fna> fnaMap){
    // Recomputes segName.hashCode(), the same key addDecodedSegment wrote. Returns null when there
    // is no row or on an SQL error.
    String sql = String.format("SELECT implicit, derived FROM decoded_route_segments WHERE seg_name=%d", segName.hashCode());
    try {
      ResultSet rs = select(sql);
      if(!rs.next()) return null;    
      String implicit = rs.getString(1);
      String derived = rs.getString(2);
      // Rebuilds the segment from its stored implicit and derived strings, with fnaMap resolving
      // fix names.
      return Route.Segment.getSegmentFromStringRep(segName, null, implicit, derived, fnaMap);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return null;
  }
  
  
  // Route.toString().hashCode() == routeId
  public void addDecodedRoute(Route route) {
    // With no decoded data, the row gets -1 for both indices and the text null for the names and
    // the top picks.
    try {
      Route.Decoded decoded = route.decoded;
      int strIdx = -1; 
      int endIdx = -1;
      String dpName = nullString;
      String starName = nullString; 
      String topPickStr = nullString; 
     
      if(decoded != null){
        strIdx = decoded.strEnroute;
        endIdx = decoded.endEnroute;
        dpName = decoded.dpName;
        starName = decoded.starName;
        // Top picks are joined with commas in segment order; picks A, B and C become "A,B,C",
        // which getDecodedRoute splits back apart.
        if(decoded.segs != null && decoded.segs.size() > 0) {
          topPickStr = decoded.segs.get(0).getTopPick();
          int len = decoded.segs.size();
          for(int i = 1; i < len; i++) {
            topPickStr += "," + decoded.segs.get(i).getTopPick();
          }
        }
      }
      
      // The names and top picks are quoted, so an absent value is stored as the text null, not SQL
      // NULL. getDecodedRoute relies on that text.
      String sql = String.format("INSERT INTO decoded_routes VALUES (%d, '%s', '%s', %d, %d, '%s')", 
                    route.toString().hashCode(), dpName, starName, strIdx, endIdx, topPickStr);
      if(blockInserts) return;
      System.out.println(sql);
      update(sql);
    } catch (SQLException e) {
    }
  }
  
  /**
   * Rebuilds a Decoded from the row keyed by route.toString().hashCode(). Returns null when there
   * is no row or on an SQL error.
   */
  public Route.Decoded getDecodedRoute(Route route, HashMap<String, Fna> fnaMap){
    String sql = String.format("SELECT dp_name, star_name, start_idx, end_idx, top_picks FROM decoded_routes WHERE route_name=%d", route.toString().hashCode());
    System.out.println(sql);
    try {
      ResultSet rs = select(sql);
      if(!rs.next()) return null;
      
      String dpName = rs.getString(1);
      if (dpName.equals(nullString)) {
        dpName = null;
      }
      String starName = rs.getString(2);
      if (starName.equals(nullString)) {
        starName = null;
      }
      int startIdx = rs.getInt(3);
      int endIdx = rs.getInt(4);
      String topPicksStr = rs.getString(5);
      
      List<Route.Segment> segs = null;
      
      // With no stored picks, segments join consecutive fixes found in fnaMap, from startIdx up to
      // endIdx-1. Names missing from the map are skipped. With startIdx=2, endIdx=5 and fix 3
      // unmapped, the only segment is (fix 2, fix 4).
      if (topPicksStr.equals(nullString)) {
        segs = new ArrayList<Route.Segment>();
        Fna fna1 = fnaMap.get(route.fnaNames.get(startIdx));
        
        for(int i = startIdx+1; i < endIdx; i++) {
          Fna fna2 = fnaMap.get(route.fnaNames.get(i));
          if(fna2 != null) {
            Route.Segment seg = new Route.Segment(fna1, fna2);
            segs.add(seg);
            fna1 = fna2;
          }  
        }  
      } else {
        String[] topPicks = topPicksStr.split(",");
        segs = new ArrayList<Route.Segment>();
        Fna fna1 = fnaMap.get(route.fnaNames.get(startIdx));
        
        // i advances only when a fix is found, so the picks attach in order to the segments
        // between mapped fixes. The loop runs until every pick is used and does not check endIdx.
        for(int i = 0, ii = startIdx+1; i < topPicks.length; ii++) {
          Fna fna2 = fnaMap.get(route.fnaNames.get(ii));
          if(fna2 != null) {
            Route.Segment seg = new Route.Segment(fna1, fna2);
            seg.setTopPick(topPicks[i++], Double.NaN);
            segs.add(seg);
            fna1 = fna2;
          }
        }
      
      }
      // Passes null as the last constructor argument, then sets segs directly.
      Route.Decoded decoded = route.new Decoded(dpName, starName, startIdx, endIdx, null);
      decoded.segs = segs;
      return decoded;
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Inserts one airway run: flight id, start and end times as text, airway name and the two index
   * values.
   */
  public void add(int flightId, DateTime strDt, DateTime endDt, String airway, double[] idxs){
    try {
      String sql = String.format("INSERT into airway_runs VALUES (%d, '%s', '%s', '%s', %f, %f)", 
                    flightId, DateTimeFactory.getDateTimeString(strDt), DateTimeFactory.getDateTimeString(endDt), airway, idxs[0], idxs[1]);
      if(blockInserts) return;
      System.out.println(sql);
      update(sql);
    } catch (SQLException e) {
      e.printStackTrace();
    }  
  }
 
  /**
   * Batch-inserts all runs for one flight. The lists are parallel and are read by index for
   * strDtList.size() entries. Timestamps bind with a GMT calendar.
   */
  public void add(int flightId, List<DateTime> strDtList, List<DateTime> endDtList, List<String> airwayList, List<double[]> idxsList) {
    Connection conn = null;
    PreparedStatement stmt = null;
    try {
      conn = getConnection();
      // Autocommit is switched off so the whole batch commits as one unit, and it is turned back
      // on after the commit.
      conn.setAutoCommit(false);
      String sql = String.format("INSERT INTO airway_runs VALUES(%d, ?, ?, ?, ?, ?)", flightId);
      if(blockInserts) return;
      stmt = conn.prepareStatement(sql);
      Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
      int len = strDtList.size();
      for(int i = 0; i < len; i++){     
        stmt.setTimestamp(1, new Timestamp(strDtList.get(i).getMillis()), gmt);
        stmt.setTimestamp(2, new Timestamp(endDtList.get(i).getMillis()), gmt);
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
      e.printStackTrace();
      throw new RuntimeException(e);
    } finally {
      if (stmt != null) {
        try { stmt.close(); } catch (SQLException e) { throw new RuntimeException(e); }
      }
      if(conn != null) giveConnection(conn);
    }
  }
 
  /**
   * For each airway, merges runs that start or end within [dt, dt+1h) into index intervals. Rows
   * of the same flight and airway are joined when a row's first index equals the open interval's
   * end. For example, (F1, J60, 2.0, 3.0) and (F1, J60, 3.0, 4.5) become [2.0, 4.5], and a later
   * (F1, J60, 6.0, 7.0) starts a new interval.
   */
  public HashMap<String, List<double[]>> getAirwayRuns(DateTime dt) {
    HashMap<String, List<double[]>> airwayRunsMap = new HashMap<String, List<double[]>>();
    try {
      String strDtString = DateTimeFactory.getDateTimeString(dt);
      String endDtString = DateTimeFactory.getDateTimeString(dt.plusHours(1));
      String sql = String.format("SELECT flight_id, start_dt, end_dt, airway, idx1, idx2 FROM airway_runs where ((start_dt >= '%s' AND start_dt < '%s') OR (end_dt >= '%s' AND end_dt < '%s')) order by flight_id, airway, start_dt, end_dt", strDtString, endDtString, strDtString, endDtString);
      ResultSet rs = select(sql);
    
      if(rs.next()) {
        int flightId;
        int prevFlightId = flightId = rs.getInt(1);
        String awyName;
        String prevAwyName= awyName = rs.getString(4);
        // Indices are read with getFloat and widened to double, so the join test compares
        // float-precision values.
        double[] vertices = new double[] { rs.getFloat(5), rs.getFloat(6) };
        
        while(rs.next()){
          flightId = rs.getInt(1);
          awyName = rs.getString(4);
          double idx1 = rs.getFloat(5);
          double idx2 = rs.getFloat(6);
          
          // Closes the open interval under the previous airway name, then starts a new one from
          // this row.
          if(flightId != prevFlightId || !awyName.equals(prevAwyName) || vertices[1] != idx1) {
            List<double[]> list = airwayRunsMap.get(prevAwyName);
            if(list == null) {
              list = new ArrayList<double[]>();
              airwayRunsMap.put(prevAwyName, list);
            }
            list.add(vertices);
            
            prevFlightId = flightId;
            prevAwyName = awyName;
            vertices = new double[] { idx1, idx2 };
            
          } else {
            vertices[1] = idx2;
          }
        }
        // Stores the last open interval, which the loop never closes.
        List<double[]> list = airwayRunsMap.get(prevAwyName);
        if(list == null) {
          list = new ArrayList<double[]>();
          airwayRunsMap.put(prevAwyName, list);
        }
        list.add(vertices);
      } 
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return airwayRunsMap;
  }
    
  /**
   * Returns every stored run, grouped by airway, with no time filter and no merging.
   */
  public HashMap<String, List<double[]>> getAirwayRuns() {
    HashMap<String, List<double[]>> airwayRunsMap = new HashMap<String, List<double[]>>();
    try {
      String sql = "SELECT start_dt, end_dt, airway, idx1, idx2 FROM airway_runs";
      ResultSet rs = select(sql);
      
      while(rs.next()) {
        String awyName = rs.getString(3);
        double[] vertices = new double[] { rs.getFloat(4), rs.getFloat(5) };
        
        List<double[]> list = airwayRunsMap.get(awyName);
        if(list == null) {
          list = new ArrayList<double[]>();
          airwayRunsMap.put(awyName, list);
        }
        list.add(vertices);
      } 
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return airwayRunsMap;
  }
  
  /**
   * Inserts one STAR/DP run: flight id, time as text, airport and fix name.
   */
  public void add(int flightId, DateTime dt, String arpt, String fnaName){
    try {
      String sql = String.format("INSERT into star_dp_runs VALUES (%d, '%s', '%s', '%s')", 
                    flightId, DateTimeFactory.getDateTimeString(dt), arpt, fnaName);
      if(blockInserts) return;
      System.out.println(sql);
      update(sql);
    } catch (SQLException e) {
      e.printStackTrace();
    }  
  }
  
  /**
   * Returns every stored run as an {airport, fix name} pair, in whatever order the query yields.
   */
  public List<String[]> getStarDpRuns() {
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
    }
    return starDpSegs;
  }
  
  /**
   * Counts the runs in [dt, dt+1h), keyed by the segment name Route.Segment.getName builds from
   * airport and fix name. Keys with no runs are absent from the map.
   */
  public HashMap<String, Integer> getStarDpRuns(DateTime dt) {
    HashMap<String, Integer> starDpMap = new HashMap<String, Integer>();
    try {
      String strDtString = DateTimeFactory.getDateTimeString(dt);
      String endDtString = DateTimeFactory.getDateTimeString(dt.plusHours(1));
      String sql = String.format("SELECT dt, airport, fna_name FROM star_dp_runs WHERE dt >= '%s' AND dt < '%s'", strDtString, endDtString);
      ResultSet rs = select(sql);
      
      while(rs.next()) {
        String arpt = rs.getString(2);
        String fnaName = rs.getString(3);
        String key = Route.Segment.getName(arpt, fnaName);
            
        Integer cnt = starDpMap.get(key);
        if(cnt == null) {
          starDpMap.put(key, 1);
        } else {
          starDpMap.put(key, cnt + 1);
        }
      } 
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return starDpMap;
  }
}
