/*
 * Gives named items a shared getName contract and finds the names two lists of them have in
 * common.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class HasName {
	
	public abstract String getName();
	
	/**
	 * Compares every pair and returns the distinct shared names in HashSet order. Returns null
	 * when either list is null or nothing matches.
	 */
	public static <T extends HasName> List<String> getInCommon(List<T> list1, List<T> list2) {
		
		List<String> ans = null;
		
		if (list1 != null && list2 != null) {
			Set<String> set = new HashSet<String>();
			
			for (HasName hn1 : list1) {
				String s = hn1.getName();
				for (HasName hn2 : list2) {
					if (hn2.getName().equals(s)) {
						set.add(s);
					}
				}
			}
			
			if (set.size() > 0) {
				ans = new ArrayList<String>();
				
				for (String awy : set) {
					ans.add(awy);
				}
			}
		}
		
		return ans;
	}

}
