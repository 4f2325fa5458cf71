/*
 * Builds groups of protein IDs from a FASTA file through an inverted map, then classifies a
 * peptide by whether its protein ID set equals one whole group.
 */
package ralrerex.utils;

import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * 
 * <p>
 * Classifies peptides given their protein assignments into 6 classes
 * </p>
 * 
 */
public class UOPeptideClassifier {

	Set<Set<String>> sameSeqProts;

	public static enum PeptideClass {
		CLASS1A, CLASS1B, CLASS2A, CLASS2B, CLASS3A, CLASS3B;
	};

	public UOPeptideClassifier(File fastaFile) throws IOException {
		Map<String, String> fastaMap = FastaReader.readFile(fastaFile,
				FastaReader.headerUpToFirstWhitespace);
		SetMultimap<String, String> protsBySeq = Utils.invertMapUsingSets(fastaMap);
		sameSeqProts = Sets.newHashSet();
		// keys() repeats a key once for each mapped value, so the same group is added several
		// times, and the set keeps one copy.
		for (String key : protsBySeq.keys())
			sameSeqProts.add(protsBySeq.get(key));
	}

	public PeptideClass classify(Set<String> proteinIds) {
		// Needs exact set equality, so a subset or superset of a group gives CLASS3B.
		if (sameSeqProts.contains(proteinIds)) {
			if (proteinIds.size() == 1)
				return PeptideClass.CLASS1A;
			else
				return PeptideClass.CLASS3A;
		}
		return PeptideClass.CLASS3B;
	}
}
