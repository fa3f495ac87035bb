/*
 * Holds one DP as a graph of Node fixes keyed by fix name, together with the start nodes of its
 * basic routes and transitions. It is built by calling addToBasic and addToTransition in route
 * order, each call naming the previous fix, so a fix that appears on several routes becomes one
 * shared Node where the routes branch or merge. The inner DPLookup indexes many DPs first by
 * airport ident, then by DP ident, and can map fix names back to the DPs that use them.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DP
	{
	/**
	 * A non-static inner class needs an enclosing DP, which getLookup supplies through the private
	 * no-argument constructor.
	 */
	public class DPLookup
		{
		HashMap<String, HashMap<String, DP>> map = new HashMap<String, HashMap<String, DP>>();
		HashMap<String, HashMap<String, Set<String>>> discoMaps = new HashMap<>();
		public HashMap<String, DP> get(String airportIdent)
			{
			return map.get(airportIdent);
			}
		public DP get(String airportIdent, String dpName)
			{
			HashMap<String, DP> subMap = map.get(airportIdent);
			if(subMap==null)
				{
				return null;
				}
			return subMap.get(dpName);
			}
		public void add(DP dp)
			{
			String airportIdent = dp.airportIdent; 
			if(airportIdent==null)return;
			// Idents shorter than four characters are padded: one starting with 'Y' gets a 'C'
			// prefix, any other gets 'K', so 'ABC' is stored as 'KABC'. get and getDiscoveryMap
			// pad nothing, so callers must pass the full ident.
			if(airportIdent.length()<4)
				{
				if(airportIdent.startsWith("Y"))airportIdent = "C" + airportIdent;
				else airportIdent = "K" + airportIdent; 
				}
			HashMap<String, DP> subMap = map.get(airportIdent);
			if(subMap==null)
				{
				subMap = new HashMap<String, DP>();
				map.put(airportIdent, subMap);
				}
			// Keyed by ident through getName; a later DP with the same ident replaces the earlier
			// one.
			subMap.put(dp.getName(), dp); 
			}
		public void add(Collection<DP> dps)
			{
			for(DP dp : dps)
				{
				add(dp);
				}
			}
		public HashMap<String, HashMap<String, DP>> getMap()
			{
			return map;
			}		
		/**
		 * Maps each fix name to the idents of the airport's DPs that use it. The result is built
		 * once per airport and cached, so DPs added later are missing from a cached map; an
		 * airport with no DPs returns null and is not cached.
		 */
		public HashMap<String, Set<String>> getDiscoveryMap(String airportIdent)
			{
			HashMap<String, Set<String>> discoMap = discoMaps.get(airportIdent);
			if(discoMap==null)
				{
				HashMap<String, DP> dpMap = get(airportIdent);
				if(dpMap!=null)
					{
					discoMap = new HashMap<String, Set<String>>();
					for(String dpName : dpMap.keySet())
						{
						Set<String> set;
						DP dp = dpMap.get(dpName);
						for(Node node : dp.getMap().values())
							{
							set = discoMap.get(node.getName());
							if(set==null)
								{
								set = new HashSet<>();
								discoMap.put(node.getName(), set);
								}
							set.add(dpName);
							}
						}
					discoMaps.put(airportIdent, discoMap);
					}
				}
			return discoMap;
			}
		}
	public static DPLookup getLookup(Collection<DP> dps)
		{
		DPLookup dpl = new DP(). new DPLookup();
		dpl.add(dps);
		return dpl;
		}
	
	private String airport;
	private String airportIdent;
	private String name;
	private String ident;
	List<Node> trans = new ArrayList<Node>();
	List<Node> basics = new ArrayList<Node>();
	public HashMap<String, Node> map = new HashMap<String, Node>();
	
	private DP(){}
	public DP(String airport, String airportIdent, String name, String ident)
		{
		this.airport = airport;	
		this.airportIdent = airportIdent;	
		this.name = name;		
		this.ident = ident;		
		}
	/**
	 * Shares rather than copies the trans, basics and map collections of dp, so a change made
	 * through either DP shows in both.
	 */
	public DP(String airport, String airportIdent, DP dp)
		{
		this.airport = airport;	
		this.airportIdent = airportIdent;	
		this.name = dp.name;		
		this.ident = dp.ident;
		this.trans = dp.trans;
		this.basics = dp.basics;
		this.map = dp.map;
		}
	/**
	 * getAirport returns airportIdent and getName returns ident; no getter here returns the
	 * airport or name field.
	 */
	public String getAirport() { return airportIdent; }
	public String getName() { return ident; }
	public int getNumOfBasics() { return basics.size(); }
	private Node addToMapIfNew(Fna fna)
		{
		return addToMapIfNew(new Node(fna));
		}
	/**
	 * If a Node with this name already exists it is returned unchanged, so the first Node stored
	 * under a name is the one kept.
	 */
	private Node addToMapIfNew(Node node)
		{
		String key = node.getName();
		Node n = map.get(key);
		if(n!=null)return n;
		map.put(key, node);
		return node; 
		}
	/**
	 * A null prevIdent starts a basic route. Otherwise prevIdent must name a fix already added, or
	 * map.get returns null and the call throws NullPointerException. Restarting a basic at a node
	 * already marked as a basic start is accepted only with the same basicIdent.
	 */
	public void addToBasic(String prevIdent, Fna fna, String basicName, String basicIdent)
		{
		Node node = addToMapIfNew(fna);
		if(prevIdent==null)
			{
			if(!node.isStartBasic())
				{
				node.setStartBasic(basicName, basicIdent);
				basics.add(node);
				}
			else if(!node.basicIdent.equals(basicIdent))
				{
				throw new RuntimeException("Issue with start of basic");
				}
			}
		else
			{			
			map.get(prevIdent).addToNext(node);
			}			
		}
	/**
	 * Transition starts are not checked for repeats, so one node can appear in trans more than
	 * once.
	 */
	public void addToTransition(String prevIdent, Fna fna, String tranName, String tranIdent)
		{
		Node node = addToMapIfNew(fna);
		if(prevIdent==null)
			{
			if(trans==null)trans = new ArrayList<Node>(); 
			node.setStartTransition(tranName, tranIdent);
			trans.add(node);
			}
		else
			{			
			map.get(prevIdent).addToNext(node);
			}			
		}
	public void setAirportIdentifier(String identifier)
		{
		airportIdent = identifier;
		}
	
	public HashMap<String, Node> getMap() 
		{
		return map;
		}
	
	public boolean hasTrans() { return trans!=null && trans.size()>0; }
	
	
	
	/**
	 * Lists transition idents after ', Trans: ' and basic idents after ', Departs: ', leaving out
	 * either section when it is empty.
	 */
	@Override
	public String toString()
		{
		/* Transitions */
		String str = getAirport() + ": " + getName();
		if(hasTrans())
			{
			str += ", Trans: " + trans.get(0).tranIdent;
			for(int i = 1; i<trans.size(); i++)
				{
				str += ", " + trans.get(i).tranIdent;
				}
			}
		
		/* Departures */
		if(basics.size()>0) 
			{
			str += ", Departs: " + basics.get(0).basicIdent;
			for(int i = 1; i<basics.size(); i++)
				{
				str += ", " + basics.get(i).basicIdent;
				}
			}
		return str;
		}
	}
