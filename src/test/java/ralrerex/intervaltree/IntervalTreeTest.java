/*
 * Compares interval tree queries with a linear scan over the same intervals. It uses a tree filled
 * by addInterval and, for the below and above queries, one built from the whole list at once. It
 * also checks removal and empty trees.
 */
package ralrerex.intervaltree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;

public class IntervalTreeTest {

	static List<Integer> sorted(List<Integer> xs) {
		Collections.sort(xs);
		return xs;
	}

	static List<Integer> data(List<Interval<Integer>> intervals) {
		List<Integer> xs = new ArrayList<>();
		for (Interval<Integer> i : intervals)
			xs.add(i.getData());
		return sorted(xs);
	}

	static List<Integer> expected(List<Interval<Integer>> all, Predicate<Interval<Integer>> keep) {
		List<Integer> xs = new ArrayList<>();
		for (Interval<Integer> i : all)
			if (keep.test(i))
				xs.add(i.getData());
		return xs;
	}

	@Test
	public void queriesFindWhatALinearScanFinds() {
		IntervalTree<Integer> tree = new IntervalTree<>();
		List<Interval<Integer>> all = new ArrayList<>();
		for (int k = 0; k < 40; k++) {
			// Starts step by 37 mod 100, so all 40 starts differ, and lengths run from 0 to 24; k
			// = 3 gives 11..25 with data 3.
			Interval<Integer> i = new Interval<>((k * 37) % 100, (k * 37) % 100 + (k * 13) % 25, k);
			all.add(i);
			tree.addInterval(i);
		}
		IntervalTree<Integer> built = new IntervalTree<>(new ArrayList<>(all));
		// Points from -1 to 130 reach past every end, since no end exceeds 99 + 24.
		for (long p = -1; p <= 130; p++) {
			final long point = p;
			// expected keeps insertion order, which is ascending data, so the tree results are
			// sorted before comparing.
			assertEquals(expected(all, i -> i.contains(point)), sorted(tree.get(point)));
			Interval<Integer> range = new Interval<>(p, p + 17, null);
			assertEquals(expected(all, i -> i.intersects(range)), sorted(tree.getIntersect(p, p + 17)));
			assertEquals(expected(all, i -> range.contains(i)), sorted(tree.getWithin(p, p + 17)));
			assertEquals(expected(all, i -> i.getEnd() <= point), data(tree.getIntervalsBelow(p)));
			assertEquals(expected(all, i -> i.getStart() >= point), data(tree.getIntervalsAbove(p)));
			assertEquals(expected(all, i -> i.getEnd() <= point), data(built.getIntervalsBelow(p)));
			assertEquals(expected(all, i -> i.getStart() >= point), data(built.getIntervalsAbove(p)));
		}

		Interval<Integer> last = all.remove(all.size() - 1);
		tree.removeInterval(last);
		// After k = 39 is removed, the query over its own range must no longer return it.
		assertEquals(expected(all, i -> i.intersects(last)), sorted(tree.getIntersect(last.getStart(), last.getEnd())));
		assertTrue(new IntervalTree<Integer>().get(5).isEmpty());
		assertTrue(new IntervalTree<Integer>(new ArrayList<>()).get(5).isEmpty());
	}
}
