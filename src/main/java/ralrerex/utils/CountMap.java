package ralrerex.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Basic class for maintaining counts of keys added to a hashmap
 */
public class CountMap<K extends Comparable<K>> extends HashMap<K,Integer> {

	private static final long serialVersionUID = 7524610799892923206L;

	/**
	 * Increments the count for a given key
	 * If key doesn't exist yet, adds key and sets count to 1
	 * @param key Key to increment count for
	 */
	public void increment(K key) {
		increment(key, 1);
	}
	
	/**
	 * Increments the count for a given key
	 * If key doesn't exist yet, adds key and sets count to by
	 * @param key Key to increment count for
	 * @param by Amount to increment
	 */
	public void increment(K key, int by) {
		// A missing key starts at by, so increment(k, 3) on an empty map gives 3.
		if(containsKey(key))
			put(key, get(key)+by);
		else
			put(key, by);
	}
	
	/**
	 * Gets the count for a given key
	 * @param key Key to lookup count for
	 * @return Current count for key, or 0 if not in map
	 */
	public int getCounts(K key) {
		// Absent keys read as 0 instead of null, so callers can add to the result directly.
		if(containsKey(key)) {
			return get(key);
		} else {
			return 0;
		}
	}
	
	/**
	 * Returns the entries of this hashmap, in ascending key order
	 * 
	 * @return Entries of this HashMap, sorted in ascending key order
	 */
	public Collection<Map.Entry<K, Integer>> entrySetAscendingKeys() {
		// Sorts a copy; the map keeps its own order and later changes do not show in the result.
		List<Map.Entry<K, Integer>> entries = new ArrayList<Map.Entry<K, Integer>>(entrySet());
		Collections.sort(entries, comparatorAscKeys);
		return entries;
	}
	
	/**
	 * Returns the entries of this hashmap, in ascending count order
	 * 
	 * @return Entries of this HashMap, sorted in ascending count order
	 */
	public Collection<Map.Entry<K, Integer>> entrySetAscendingCounts() {
		List<Map.Entry<K, Integer>> entries = new ArrayList<Map.Entry<K, Integer>>(entrySet());
		Collections.sort(entries, comparatorAscCounts);
		return entries;
	}

	/**
	 * Returns the entries of this hashmap, in descending count order
	 * 
	 * @return Entries of this HashMap, sorted in descending count order
	 */
	public Collection<Map.Entry<K, Integer>> entrySetDescendingCounts() {
		List<Map.Entry<K, Integer>> entries = new ArrayList<Map.Entry<K, Integer>>(entrySet());
		// Reversing the ascending comparator; equal counts keep no fixed order either way.
		Collections.sort(entries, Collections.reverseOrder(comparatorAscCounts));
		return entries;
	}

	/**
	 * Comparator for sorting entries on counts
	 */
	protected Comparator<Map.Entry<K, Integer>> comparatorAscCounts = new Comparator<Map.Entry<K, Integer>>() {

		@Override
		public int compare(Map.Entry<K, Integer> e1, Map.Entry<K, Integer> e2) {
			// Counts are boxed Integer, so compareTo avoids reference comparison.
			return e1.getValue().compareTo(e2.getValue());
		}
		
	};

	/**
	 * Comparator for sorting entries on key
	 */
	protected Comparator<Map.Entry<K, Integer>> comparatorAscKeys = new Comparator<Map.Entry<K, Integer>>() {

		@Override
		public int compare(Map.Entry<K, Integer> e1, Map.Entry<K, Integer> e2) {
			// Keys must be non-null and mutually comparable.
			return e1.getKey().compareTo(e2.getKey());
		}
		
	};
	
}
