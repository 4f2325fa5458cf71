package ralrerex.utils;

import com.google.common.base.Objects;
import com.google.common.collect.ComparisonChain;

import java.util.EnumSet;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Representation of a genome location<br/>
 * </p>
 */
public class GenomeLocation implements Comparable<GenomeLocation> {

	/**
	 * <p>
	 * Two possible strand orientations
	 * </p>
	 */
	public static enum Strand {
		PLUS("+"), MINUS("-");

		private final String str;

		private Strand(String s) {
			str = s;
		}

		@Override
		public String toString() {
			return str;
		}

		/**
		 * Strings other than "+" or "-", such as ".", yield null.
		 */
		public static Strand fromString(String name) {
			Strand returnValue = null;
			for (Strand element : EnumSet.allOf(Strand.class))
				if (element.toString().equals(name)) {
					returnValue = element;
				}
			return returnValue;
		}
	}

	/** from coordinate, always <= to coordinate */
	public int from;

	/** to coordinate, always >= from coordinate */
	public int to;

	/** Strand orientation (PLUS or MINUS) */
	public Strand strand;

	/** name of chromosome */
	public String chromosome;

	/**
	 * <p>
	 * Create genome location from a strand as integer coordinate (sign indicates
	 * strand) . Automatically uses MINUS strand when first coordinate is
	 * downstream of second coordinate.
	 * </p>
	 * 
	 * @param start
	 *            start position of location
	 * @param end
	 *            end position of location
	 * @param chromosome
	 *            name of chromosome
	 * @throws Exception
	 *             when neither both coordinates are positive nor both are
	 *             negative
	 */
	public GenomeLocation(Integer start, Integer end, String chromosome)
			throws Exception {
		// Signed input: -200,-100 becomes 100..200(-). Zero or mixed signs throw.
		if (start < 0 && end < 0) {
			strand = Strand.MINUS;
			from = -end;
			to = -start;
		} else if (start > 0 && end > 0) {
			// An unsigned reversed pair means MINUS: 200,100 becomes 100..200(-). Equal
			// coordinates give a one-base PLUS location.
			if (end < start) {
				from = end;
				to = start;
				strand = Strand.MINUS;
			} else {
				from = start;
				to = end;
				strand = Strand.PLUS;
			}
		} else
			throw new Exception("either signed OR normal coordinates");
		this.chromosome = chromosome;
	}

	/**
	 * <p>
	 * Create genome location from strand coordinates.
	 * </p>
	 * 
	 * @param from
	 *            lower position of location
	 * @param to
	 *            upper position of location
	 * @param strand
	 *            strand of location (PLUS or MINUS)
	 * @param chromosome
	 *            name of chromosome
	 * @throws Exception
	 *             when {@code to < from}
	 */
	public GenomeLocation(Integer from, Integer to, Strand strand,
			String chromosome) throws Exception {
		// The strand is not checked. A null strand makes the start and end getters return 0.
		if (to < from)
			throw new Exception("'to' coordinate cannot be before 'from' coordinate");
		this.from = from;
		this.to = to;
		this.strand = strand;
		this.chromosome = chromosome;
	}

	/**
	 * <p>
	 * Create genome location from a GenBank compliant location description.
	 * </p>
	 * 
	 * @param genBankLocation
	 *            string of GenBank compliant location description, either
	 *            simple single coordinate, FROM..TO or complement(FROM..TO)
	 * @param chromosome
	 *            name of chromosome
	 * @throws Exception
	 *             when the the string is not GenBank compliant
	 */
	public GenomeLocation(String genBankLocation, String chromosome)
			throws Exception {
		String location = genBankLocation.trim();
		strand = Strand.PLUS;
		if (location.startsWith("complement")) {
			strand = Strand.MINUS;
			// This strips the 11 characters of "complement(" and the closing ")". The text must
			// have exactly that shape.
			location = location.substring(11, location.length() - 1);
		}
		// Open-end markers are dropped, so "<1..>300" is read as 1..300.
		if (location.indexOf('<') != -1 || location.indexOf('>') != -1) {
			System.out
					.println("WARN: ignoring open location ends at '" + genBankLocation + "'");
			location = location.replace("<", "").replace(">", "");
		}
		if (location.matches("\\d+\\.\\.>?\\d+")) {
			from = Integer.valueOf(location.split("\\.\\.")[0]);
			to = Integer.valueOf(location.split("\\.\\.>?")[1]);
		} else if (location.matches("\\d+")) {
			from = Integer.valueOf(location);
			// A single position "42" becomes 42..43, i.e. two bases long.
			to = Integer.valueOf(location) + 1;
		} else {
			throw new Exception("unknown location: " + genBankLocation);
		}
		this.chromosome = chromosome;
	}

	/**
	 * <p>
	 * number of basepairs of this location (inclusive)
	 * </p>
	 * 
	 * @return number of basepairs of this location
	 */
	public int length() {
		// Both ends count: 10..20 is 11 bases.
		return to - from + 1;
	}

	/**
	 * <p>
	 * number of amino acids in this location, if the number of basepairs is a
	 * multiple of 3
	 * </p>
	 * 
	 * @return number of basepairs / 3 - 1 or {@code null} if number of
	 *         basepairs isn't a multiple of 3
	 */
	public Integer lengthAA() {
		// The result is one less than the codon count: 300 bases give 99, 9 bases give 2.
		if (length() % 3 == 0)
			return length() / 3 - 1;
		else
			return null;
	}

	/**
	 * <p>
	 * checks whether this location starts inside a longer location on the same
	 * chromosome and strand that shares its end
	 * </p>
	 * 
	 * @param otherLoc
	 *            other GenomeLocation to compare against
	 * @return location starts within otherLoc
	 */
	public boolean isStartingInternalOf(GenomeLocation otherLoc) {
		if (!Objects.equal(otherLoc.chromosome, chromosome))
			return false;
		if (otherLoc.strand != strand)
			return false;
		// A shared end on the same chromosome and strand is required. Only a strictly longer other
		// location counts, so equal length returns false.
		if (otherLoc.getEnd() != getEnd())
			return false;
		if (otherLoc.length() > length())
			return true;
		return false;
	}

	/**
	 * <p>
	 * retrieves the genomic sequence that corresponds to this location.
	 * </p>
	 * <p>
	 * Location coordinates that lie outside the sequence bounds are marked with
	 * gaps ('-')
	 * </p>
	 * 
	 * @param forwardSequence
	 *            forward (5' to 3') nucleotide sequence as a StringBuilder.
	 * @return sequence from coordinates; reverse complement if strand is MINUS
	 */
	public String getSequence(StringBuilder forwardSequence) {
		// Clipped coordinates are padded with '-'. With a 10-base sequence, 8..12 gives bases 8 to
		// 10 followed by "--". The substring call turns 1-based inclusive coordinates into
		// 0-based, end-exclusive indices.
		int start = Math.max(1, from);
		int end = Math.min(forwardSequence.length(), to);
		String seq = StringUtils.repeat('-', start - from)
				+ forwardSequence.substring(start - 1, end)
				+ StringUtils.repeat('-', to - end);
		// Padding is added before the reverse for MINUS, so the gaps are reversed along with the
		// bases.
		if (strand == Strand.MINUS)
			return GenomicsUtil.reverseNucleotides(seq).toString();
		else
			return seq;
	}

	/**
	 * <p>
	 * returns the frame of a transcript that lies within this location for a
	 * sequence of given length
	 * </p>
	 * <p>
	 * The frame is defined via the signed start position of this location
	 * according to the end of sequence
	 * </p>
	 * 
	 * @param seqLength
	 *            length of nucleotide sequence
	 * @return frame of the location in the range of -3 to 3
	 */
	public int getFrame(int seqLength) {
		// PLUS starts 1, 2, 3, 4 give frames 1, 2, 3, 1. MINUS with length 100 gives -1 for start
		// 100 and -2 for start 99.
		if (strand.equals(Strand.MINUS))
			return -((seqLength - getStart()) % 3 + 1);
		else
			return (getStart() - 1) % 3 + 1;
	}

	/**
	 * <p>
	 * returns start position of this location
	 * </p>
	 * 
	 * @return start position of this location
	 */
	public int getStart() {
		if (strand == Strand.PLUS)
			return from;
		else if (strand == Strand.MINUS)
			return to;
		else
			return 0;
	}

	/**
	 * <p>
	 * returns signed start position of this location
	 * </p>
	 * 
	 * @return signed start position of this location; negative on the MINUS
	 *         strand
	 */
	public int getSignedStart() {
		if (strand == Strand.PLUS)
			return from;
		else if (strand == Strand.MINUS)
			return -to;
		else
			return 0;
	}

	/**
	 * <p>
	 * returns end position of this location
	 * </p>
	 * 
	 * @return end position of this location
	 */
	public int getEnd() {
		if (strand == Strand.PLUS)
			return to;
		else if (strand == Strand.MINUS)
			return from;
		else
			return 0;
	}

	/**
	 * <p>
	 * returns signed end position of this location
	 * </p>
	 * 
	 * @return signed end position of this location; negative on the MINUS
	 *         strand
	 */
	public int getSignedEnd() {
		// GenomeFeatureSet builds its end-position keys from this value.
		if (strand == Strand.PLUS)
			return to;
		else if (strand == Strand.MINUS)
			return -from;
		else
			return 0;
	}

	/**
	 * <p>
	 * returns a location description (ignoring the chromosome)
	 * </p>
	 * 
	 * @return from..to(strand) e.g. 10..20(-)
	 */
	@Override
	public String toString() {
		return from + ".." + to + "(" + strand + ")";
	}

	/**
	 * <p>
	 * equals method that takes the names of the chromosome into account.
	 * </p>
	 * 
	 * @param o
	 *            object to compare against
	 * @return this object equals the other object
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o == this) {
			return true;
		}
		if (!o.getClass().equals(getClass())) {
			return false;
		}
		GenomeLocation that = (GenomeLocation) o;
		if (this.from == that.from && this.to == that.to
				&& this.strand == that.strand
				&& Objects.equal(this.chromosome, that.chromosome)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * <p>
	 * hashcode method which takes the names of the chromosome into
	 * account.
	 * </p>
	 * 
	 * @return integer hashcode
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 31 * hash + from;
		hash = 31 * hash + to;
		hash = 31 * hash + strand.ordinal();
		if (chromosome != null)
			hash = 31 * hash + chromosome.hashCode();
		return hash;
	}

	@Override
	public int compareTo(GenomeLocation that) {
		// The order is chromosome, strand, then upper and lower coordinate. This uses the same
		// fields as equals, so sorted maps agree with hash maps.
		return ComparisonChain.start().compare(this.chromosome, that.chromosome)
				.compare(this.strand, that.strand).compare(this.to, that.to)
				.compare(this.from, that.from).result();
	}
}
