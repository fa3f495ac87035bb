/*
 * Models a procedure as a graph of Node objects keyed by name, with entry nodes for basic routes
 * and for transitions, plus StarLookup, which indexes procedures by airport and name. addToArrival
 * and addToTransition build the graph one fix at a time. Each call reuses an existing node of the
 * same name and links it after the named previous node, so that node must be added first.
 * StarLookup prefixes short airport identifiers with C or K. It also builds and caches, per
 * airport, a map from each node name to the procedures containing it.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Star {
  private String airport;
  private String airportIdent;
  private String name;
  private String ident;
  
  /**
   * An inner, non-static class, so each instance needs an enclosing Star; getLookup supplies an
   * empty one through the private constructor.
   */
  public class StarLookup {
    HashMap<String, HashMap<String, Star>> map = new HashMap<String, HashMap<String, Star>>();
    /**
     * Cache filled by getDiscoveryMap and never refreshed, so stars added to an airport after its
     * first discovery call do not appear there.
     */
    HashMap<String, HashMap<String, Set<String>>> discoMaps = new HashMap<String, HashMap<String, Set<String>>>();
    
    public HashMap<String, Star> get(String airportIdent) {
      return map.get(airportIdent);
    }
    
    public Star get(String airportIdent, String starName) {
      HashMap<String, Star> subMap = map.get(airportIdent);
      if (subMap == null) return null;
      return subMap.get(starName);
    }
    
    public void add(Star star) {
      String airportIdent = star.airportIdent;
      if (airportIdent == null) return;
      // Identifiers shorter than four characters get a prefix: "YVR" becomes "CYVR" and "DEN"
      // becomes "KDEN". get() uses its key as given, so callers must pass the prefixed form.
      if(airportIdent.length() < 4) {
        if(airportIdent.startsWith("Y")) {
          airportIdent = "C" + airportIdent;
        } else {
          airportIdent = "K" + airportIdent;
        }
      }
      HashMap<String, Star> subMap = map.get(airportIdent);
      if (subMap == null) {
        subMap = new HashMap<String, Star>();
        map.put(airportIdent, subMap);
      }
      // Keyed by getName(), which returns ident; a later star with the same ident replaces the
      // earlier one.
      subMap.put(star.getName(), star);
    }
    
    public void add(Collection<Star> stars) {
      for (Star star : stars) {
        add(star);
      }
    }
    
    public HashMap<String, HashMap<String, Star>> getMap() {
      return map;
    }
    
    /**
     * Returns null when the airport has no stars. If stars X and Y both contain a node named A, A
     * maps to {X, Y}.
     */
    public HashMap<String, Set<String>> getDiscoveryMap(String airportIdent) {
      HashMap<String, Set<String>> discoMap = discoMaps.get(airportIdent);
      if (discoMap == null) {
        HashMap<String, Star> starMap = get(airportIdent);
        if (starMap != null) {
          discoMap = new HashMap<String, Set<String>>();
          for (String starName : starMap.keySet()) {
            Star star = starMap.get(starName);
            for (Node node : star.getMap().values()) {
              Set<String> set = discoMap.get(node.getName());
              if (set == null) {
                set = new HashSet<String>();
                discoMap.put(node.getName(), set);
              }
              set.add(starName);
            }
          }
          discoMaps.put(airportIdent, discoMap);
        }
      }
      return discoMap;
    }
  }
  
  public static StarLookup getLookup(Collection<Star> stars) {
    Star s = new Star();
    StarLookup sl = s.new StarLookup();
    sl.add(stars);
    return sl;
  }

  List<Node> basics = new ArrayList<Node>();
  List<Node> trans = new ArrayList<Node>();
  public HashMap<String, Node> map = new HashMap<String, Node>();

  private Star() {
    
  }
  
  public Star(String airport, String airportIdent, String name, String ident) {
    this.airport = airport;
    this.airportIdent = airportIdent;
    this.name = name;
    this.ident = ident;
  }

  /**
   * Shares the source's node lists and map rather than copying them, so nodes added through either
   * Star appear in both.
   */
  public Star(String airport, String airportIdent, Star star) {
    this.airport = airport;
    this.airportIdent = airportIdent;
    this.name = star.name;
    this.ident = star.ident;
    this.basics = star.basics;
    this.trans = star.trans;
    this.map = star.map;
  }
  
  public void setAirportIdentifier(String identifier) {
    this.airportIdent = identifier;
  }

  /**
   * Returns the airport identifier, not the airport field.
   */
  public String getAirport() {
    return airportIdent;
  }

  public String getName() {
    return ident;
  }

  /**
   * A transition ident "ABC" on a star named "XYZ1" gives "ABC.XYZ1".
   */
  public String getTransitionName(int idx) {
    return trans.get(idx).tranIdent + "." + getName();
  }

  public int getNumOfTransitions() {
    return trans.size();
  }

  public boolean hasTransitionIdent(String ident) {
    for (Node n : trans) if(n.tranIdent.equals(ident)) {
      return true;
    }
    return false;
  }

  private Node addToMapIfNew(Fna fna) {
    return addToMapIfNew(new Node(fna));
  }

  /**
   * Returns the node already stored under the same name, so a fix shared by basic routes and
   * transitions is a single node.
   */
  private Node addToMapIfNew(Node node) {
    String key = node.getName();
    Node n = map.get(key);
    if (n != null) {
      return n;
    } else {
      map.put(key, node);
    }
    return node;
  }

  /**
   * A null prevIdent marks the fix as the start of a basic route. A node that already starts a
   * basic with a different ident throws. Otherwise prevIdent must name a node already in the map,
   * or map.get returns null and the call throws.
   */
  public void addToArrival(String prevIdent, Fna fna, String basicName, String basicIdent) {
    Node node = addToMapIfNew(fna);
    if (prevIdent == null) {
      if (!node.isStartBasic()) {
        node.setStartBasic(basicName, basicIdent);
        basics.add(node);
      } else if (!node.basicIdent.equals(basicIdent)) {
        throw new RuntimeException("Issue with start of basic");
      }
    } else {
      map.get(prevIdent).addToNext(node);
    }
  }

  /**
   * Unlike addToArrival, each call with a null prevIdent appends the node to trans and overwrites
   * its transition name, even if the node already starts a transition.
   */
  public void addToTransition(String prevIdent, Fna fna, String tranName,
      String tranIdent) {
    Node node = addToMapIfNew(fna);
    if (prevIdent == null) {
      node.setStartTransition(tranName, tranIdent);
      trans.add(node);
    } else {
      map.get(prevIdent).addToNext(node);
    }
  }

  public HashMap<String, Node> getMap() {
    return map;
  }

  /**
   * Produces text such as "KDEN: XYZ1, Trans: A, B, Departs: C"; sections with no entries are left
   * out.
   */
  public String toString() {
    String str = getAirport() + ": " + getName();
    if (trans.size() > 0) {
      str += ", Trans: " + trans.get(0).tranIdent;
      for (int i = 1; i < trans.size(); i++) {
        str += ", " + trans.get(i).tranIdent;
      }
    }
    if (basics.size() > 0) {
      str += ", Departs: " + basics.get(0).basicIdent;
      for (int i = 1; i < basics.size(); i++) {
        str += ", " + basics.get(i).basicIdent;
      }
    }
    return str;
  }
}
