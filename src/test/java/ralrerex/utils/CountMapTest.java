/*
 * Checks CountMap counting and its three entry orders.
 */
package ralrerex.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class CountMapTest {

	@Test
	public void countsKeysAndOrdersEntries() {
		CountMap<String> counts = new CountMap<>();
		counts.increment("b");
		counts.increment("a", 3);
		counts.increment("c", 2);
		counts.increment("b");
		counts.increment("b");
		counts.increment("b");
		// b is incremented four times by 1, giving 4; a key that was never added counts 0.
		assertEquals(4, counts.getCounts("b"));
		assertEquals(0, counts.getCounts("z"));
		assertEquals(Arrays.asList("a", "b", "c"), keys(counts.entrySetAscendingKeys()));
		// The counts are c 2, a 3 and b 4, giving c, a, b in ascending order and b, a, c in
		// descending order.
		assertEquals(Arrays.asList("c", "a", "b"), keys(counts.entrySetAscendingCounts()));
		assertEquals(Arrays.asList("b", "a", "c"), keys(counts.entrySetDescendingCounts()));
	}

	static ArrayList<String> keys(Iterable<Map.Entry<String, Integer>> entries) {
		ArrayList<String> keys = new ArrayList<>();
		for (Map.Entry<String, Integer> e : entries)
			keys.add(e.getKey());
		return keys;
	}
}
