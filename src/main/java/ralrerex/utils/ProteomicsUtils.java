package ralrerex.utils;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProteomicsUtils {

	/**
	 * Variants are "(from|to|residues)" groups with 1-based inclusive positions, where "-" means
	 * deletion. For example, "(5|5|K)" replaces residue 5 with K.
	 */
	public static List<String> cleaveSequence(String seq,
			String cleavagePattern, String variants) {
		// returned list of peptides may contain duplicates
		if (variants == null)
			return cleaveSequence(seq, cleavagePattern);
		// determine original peptides and the unique peptides of the variant
		// sequences
		List<String> origPeps = cleaveSequence(seq, cleavagePattern);
		List<String> varPeps = new LinkedList<String>();
		for (String variant : Splitter.on(CharMatcher.anyOf(")(")).omitEmptyStrings().split(variants)) {
			String[] v = Utils.splitToArray(variant, Splitter.on('|'));
			int from = Integer.parseInt(v[0]);
			int to =  Integer.parseInt(v[1]);
			String var = v[2];
			// bound check
			if (to > seq.length()) {
				System.out.println("WARN: variant (" + variant + ") out of protein sequence (length="
						+ seq.length() + ")");
				continue;
			}
			// "-" denotes a deletion
			if (var.equals("-"))
				var = "";
			// With from=5 and to=5, characters 0 to 3 are kept, the variant follows, and the text
			// resumes at index 5.
			String seqNew = seq.substring(0, from - 1) + var + seq.substring(to);
			// real stop codon truncation
			seqNew = Utils.substringUpTo(seqNew, "*");
			List<String> newPeps = cleaveSequence(seqNew, cleavagePattern);
			// determine how many leading and trailing peptides are different
			// from original peptides
			// ...equal peptides at beginning:
			int i = 0;
			// Original [A,B,C] against variant [A,X,C] gives i=1 and j=1, so only X is added.
			for (; i < origPeps.size() && i < newPeps.size()
					&& origPeps.get(i).equals(newPeps.get(i)); i++) {
			}
			// ...equal peptides at end:
			int j = 0;
			for (; j < origPeps.size()
					&& j < newPeps.size()
					&& origPeps.get(origPeps.size() - 1 - j).equals(
							newPeps.get(newPeps.size() - 1 - j)); j++) {
			}
			// if no peptide remains in the middle, this variant yields no new
			// peptides
			if (i >= newPeps.size() - j)
				continue;
			// add list of unique peptides
			varPeps.addAll(newPeps.subList(i, newPeps.size() - j));
		}
		// add list of unique peptides to list of original peptides
		origPeps.addAll(varPeps);
		return origPeps;
	}

	/**
	 * <p>
	 * returns a list of the peptides produced by cleaving the sequence, in
	 * sequence order.
	 * </p>
	 * <p>
	 * No variability in post-translational modifications are considered.
	 * </p>
	 * 
	 * @param seq
	 *            protein sequence (uppercase)
	 * @param cleavagePatternRegExp
	 *            regular expression to determine the cleavage site
	 */
	public static List<String> cleaveSequence(String seq,
			String cleavagePatternRegExp) {
		// initialize patterns and lists
		Pattern cleavagePattern = Pattern.compile(cleavagePatternRegExp);
		List<String> peps = new ArrayList<String>();
		if (seq.length() == 0)
			return peps;
		Matcher m = cleavagePattern.matcher(seq);
		// because patterns could overlap: see Lys-C cleavage with pattern
		// (?<=[K])
		LinkedList<Integer> starts = new LinkedList<Integer>();
		// After each site, starts holds exactly one entry, so every peptide spans two neighbouring
		// sites.
		starts.addFirst(0);
		int cleavageSite;
		while (m.find(starts.getFirst())) {
			// a zero-width site at the current start was cut already: take the next one
			if (m.end() == starts.getFirst() && !m.find())
				break;
			cleavageSite = m.end();
			// remove end letter when cleavage site defined as: (.)(?=[KR]
			if (m.groupCount() == 1)
				cleavageSite = m.end(1);
			for (int start : starts) {
				peps.add(seq.substring(start, cleavageSite));
			}
			// keep only the latest start, so no missed cleavage peptides are
			// stored
			if (starts.size() == 1)
				starts.removeLast();
			starts.addFirst(cleavageSite);
		}
		// add last peptides after the final cleavage site
		for (int start : starts) {
			// When the last site is at the sequence end, no empty trailing peptide is added.
			if (start < seq.length()) {
				peps.add(seq.substring(start));
			}
		}
		return peps;
	}
}
