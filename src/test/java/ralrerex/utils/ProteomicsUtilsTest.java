/*
 * Checks that cleaveSequence splits a protein sequence into peptides at each match of a regex
 * rule, and that a variant string appends only the peptides the plain digest lacks.
 */
package ralrerex.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ProteomicsUtilsTest {

	@Test(timeout = 5000)
	public void cleavesWithConsumingZeroWidthAndGroupPatterns() {
		assertEquals(Arrays.asList("MAK", "RPLK", "GEK"), ProteomicsUtils.cleaveSequence("MAKRPLKGEK", "[KR](?!P)"));
		assertEquals(Arrays.asList("MAK", "RPLK", "GEK"), ProteomicsUtils.cleaveSequence("MAKRPLKGEK", "(?<=[KR])(?!P)"));
		// A cut at index 0 yields no empty leading peptide.
		assertEquals(Arrays.asList("KA", "K", "R"), ProteomicsUtils.cleaveSequence("KAKR", "(?=[KR])"));
		// With a capture group the cut falls after the group, so each residue before K or R ends a
		// piece.
		assertEquals(Arrays.asList("MA", "K", "RPL", "KGE", "K"), ProteomicsUtils.cleaveSequence("MAKRPLKGEK", "(.)(?=[KR])"));
		assertEquals(Collections.emptyList(), ProteomicsUtils.cleaveSequence("", "[KR]"));
	}

	@Test
	public void variantsAddOnlyTheirNewPeptides() {
		// a substitution, a stop codon that truncates and a variant beyond the protein's end
		assertEquals(Arrays.asList("MAK", "RPLK", "GEK", "R", "ALK"),
				ProteomicsUtils.cleaveSequence("MAKRPLKGEK", "[KR](?!P)", "(5|5|A)(8|8|*)(11|11|A)"));
		// a deletion
		assertEquals(Arrays.asList("MAK", "RPLK", "GEK", "RPLGEK"), ProteomicsUtils.cleaveSequence("MAKRPLKGEK", "[KR](?!P)", "(7|7|-)"));
		assertEquals(Arrays.asList("MAK", "RPLK", "GEK"), ProteomicsUtils.cleaveSequence("MAKRPLKGEK", "[KR](?!P)", null));
	}
}
