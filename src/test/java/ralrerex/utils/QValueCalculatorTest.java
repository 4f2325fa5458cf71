/*
 * Checks QValueCalculator's q-values for three target scores and one decoy score.
 */
package ralrerex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class QValueCalculatorTest {

	@Test
	public void qValueIsFalsePositivesOverPositivesAtOrAboveTheScore() {
		QValueCalculator<Double> q = new QValueCalculator<>(Arrays.asList(10.0, 8.0, 6.0), Arrays.asList(7.0));
		assertEquals(0f, q.getQvalue(9.0), 0);
		// At 7, one decoy and two targets score at or above it, giving 1/2; at 5 it is 1/3.
		assertEquals(0.5f, q.getQvalue(7.0), 0);
		assertEquals(1 / 3f, q.getQvalue(5.0), 1e-6);
		// Above every score no target remains, and the expected value is 0.
		assertEquals(0f, q.getQvalue(11.0), 0);
		assertNull(q.getQvalue(null));
	}
}
