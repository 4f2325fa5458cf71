package ralrerex.utils;

import com.google.common.base.Function;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads FASTA files into a map from protein id to sequence.
 */
public class FastaReader {

	/**
	 * Makes the id from the header text after '>': the text up to the first whitespace.
	 */
	public static final Function<String, String> headerUpToFirstWhitespace = header -> header.split("\\s", 2)[0];

	/**
	 * Every entry of the file in file order, the id made from its header by headerRule and the
	 * sequence being the entry's lines joined without line breaks.
	 */
	public static Map<String, String> readFile(File fastaFile, Function<String, String> headerRule) throws IOException {
		Map<String, String> entries = new LinkedHashMap<String, String>();
		String id = null;
		StringBuilder seq = new StringBuilder();
		for (String line : Utils.readFile(fastaFile)) {
			if (line.startsWith(">")) {
				// Text before the first header is discarded when the first header clears seq. A
				// repeated id replaces the earlier sequence but keeps its first position in the
				// map.
				if (id != null)
					entries.put(id, seq.toString());
				id = headerRule.apply(line.substring(1));
				seq.setLength(0);
			} else {
				// Lines are appended as they are, without trimming, so a blank line adds nothing.
				seq.append(line);
			}
		}
		// Stores the last entry; a file without any '>' line gives an empty map.
		if (id != null)
			entries.put(id, seq.toString());
		return entries;
	}
}
