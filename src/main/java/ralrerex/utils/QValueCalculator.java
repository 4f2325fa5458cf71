package ralrerex.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>
 * Calculates FDR and q-values given positive and false positive value
 * distributions.
 * </p>
 * 
 */
public class QValueCalculator<N extends Number> {

	final TreeMap<N, Float> score2qval;

	public QValueCalculator(Collection<N> positives,
			Collection<N> falsePositives) {
		List<N> positiveValues = new ArrayList<N>(positives);
		List<N> falsePositiveValues = new ArrayList<N>(falsePositives);
		List<N> allValues = new ArrayList<N>();
		allValues.addAll(positiveValues);
		allValues.addAll(falsePositiveValues);
		// Descending order lets each counter stop at the first value below the threshold, so it
		// counts values at or above it.
		Collections.sort(positiveValues, Collections.reverseOrder());
		Collections.sort(falsePositiveValues, Collections.reverseOrder());
		Collections.sort(allValues, Collections.reverseOrder());
		score2qval = new TreeMap<N, Float>();
		int posHits = 0;
		int negHits = 0;
		for (N threshold : allValues) {
			while (posHits < positiveValues.size()
					&& ((Comparable) positiveValues.get(posHits)).compareTo(threshold) >= 0)
				posHits++;
			while (negHits < falsePositiveValues.size()
					&& ((Comparable) falsePositiveValues.get(negHits)).compareTo(threshold) >= 0)
				negHits++;
			// For example, 2 false and 8 true values at or above the threshold give 0.25. This is
			// Infinity when no positive reaches the threshold.
			float qval = (float) negHits / posHits;
			score2qval.put(threshold, qval);
		}
	}

	/**
	 * <p>
	 * computes q-value for given significance score
	 * </p>
	 * 
	 * @param threshold
	 *            significance score against which the q-value is computed
	 * @return corresponding q-value
	 */
	public Float getQvalue(N threshold) {
		if (threshold == null)
			return null;
		// This takes the entry for the smallest stored score not below the given one, or above
		// every stored score the entry for the highest.
		Map.Entry<N, Float> entry = score2qval.ceilingEntry(threshold);
		return (entry != null ? entry : score2qval.lastEntry()).getValue();
	}
}
