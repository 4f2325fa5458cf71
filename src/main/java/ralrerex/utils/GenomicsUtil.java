package ralrerex.utils;

/**
 * Nucleotide sequence helpers: reverse complement and translation.
 */
public class GenomicsUtil {

	/** The standard genetic code, codons in the order of the bases T, C, A, G. */
	private static final String CODE = "FFLLSSSSYY**CC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG";

	/**
	 * A codon's index into CODE is 16*b1 + 4*b2 + b3. For "ATG", A=2, T=0, G=3 give 32+0+3 = 35,
	 * which is 'M'.
	 */
	private static final String BASES = "TCAG";

	/**
	 * Reverse complement of a nucleotide sequence (A-T, C-G); other letters, such as the gap '-',
	 * stay as they are.
	 */
	public static StringBuilder reverseNucleotides(String seq) {
		StringBuilder rev = new StringBuilder(seq.length());
		for (int i = seq.length() - 1; i >= 0; i--) {
			char c = seq.charAt(i);
			int k = BASES.indexOf(c);
			// "AGTC" lines up with BASES, so T→A, C→G, A→T, G→C. The lookup is case-sensitive, so
			// lowercase letters are kept unchanged.
			rev.append(k < 0 ? c : "AGTC".charAt(k));
		}
		return rev;
	}

	/**
	 * Translates codon by codon with the standard genetic code, '*' for a stop codon and 'X' for
	 * a codon with another letter; an incomplete last codon is left out.
	 */
	public static StringBuilder translate(String seq) {
		StringBuilder aa = new StringBuilder(seq.length() / 3);
		// The bound drops an incomplete codon; a length of 7 gives 2 amino acids.
		for (int i = 0; i + 3 <= seq.length(); i += 3) {
			int b1 = BASES.indexOf(seq.charAt(i));
			int b2 = BASES.indexOf(seq.charAt(i + 1));
			int b3 = BASES.indexOf(seq.charAt(i + 2));
			// Any letter outside BASES, including lowercase or 'U', makes the whole codon 'X'.
			aa.append(b1 < 0 || b2 < 0 || b3 < 0 ? 'X' : CODE.charAt(16 * b1 + 4 * b2 + b3));
		}
		return aa;
	}
}
