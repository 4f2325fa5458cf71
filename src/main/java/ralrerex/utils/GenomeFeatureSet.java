package ralrerex.utils;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * LinkedHashSet of GenomeFeature representing a collection of genome annotations
 * </p>
 */
public class GenomeFeatureSet extends LinkedHashSet<GenomeFeature> {

	private static final long serialVersionUID = 5035865359437800455L;

	/**
	 * <p>
	 * Definition of different sources of genome annotations, in the form of GFF
	 * files
	 * </p>
	 * <p>
	 * Currently supported sources:<br/>
	 * </p>
	 * <ul>
	 * <li>in-silico Open Reading Frames (orf)</li>
	 * <li>RefSeq annotations (refseq)</li>
	 * <li>reference annotations (ref)</li>
	 * <li>Ensembl files (ens)</li>
	 * <li>Genoscope files (geno)</li>
	 * <li>ChemGenome annotations (chemg)</li>
	 * <li>Prodigal annotations (prod)</li>
	 * </ul>
	 * 
	 */
	public static enum AnnotationSource {
		/** annotation manipulator for unknown / on the fly ORF calculation */
		ORF("orf", 1, "in-silico ORFs", Color.GRAY.brighter(), true, null,
				new GenomeFeature.IdManipulator() {
					@Override
					public String generateId(GenomeFeature gff) {
						// The prefix is one static field shared by all sources, so it must be
						// assigned before any ID is generated. Otherwise string concatenation puts
						// a literal "null" at the front.
						return prefix + "ORF";
					}
				}), REFSEQ("refseq", 1, "RefSeq", Color.BLUE, false,
				Arrays.asList("CDS", "gene"), new GenomeFeature.IdManipulator() {
					@Override
					public String generateId(GenomeFeature gff) {
						return gff.getID();
					}
				}), REF("ref", 5, "Reference", Color.BLUE, false, null,
				new GenomeFeature.IdManipulator() {
					@Override
					public String generateId(GenomeFeature gff) {
						return prefix + "REF";
					}
				}), ENSEMBL("ens", 1, "Ensembl", Color.BLUE.darker().darker(),
				false, Arrays.asList("CDS"), new GenomeFeature.IdManipulator() {
					@Override
					public String generateId(GenomeFeature gff) {
						if (gff.getID() != null) {
							// Only the text before the first space of the feature ID is kept. For
							// example, "Rv0001 dnaA" gives prefix + "ENSRv0001".
							String geneID = gff.getID().split(" ")[0];
							return prefix + "ENS" + geneID;
						}
						return prefix + "ENS";
					}
				}), GENOSCOPE("geno", 1, "Genoscope", Color.GREEN.darker(),
				false, Arrays.asList("CDS"), new GenomeFeature.IdManipulator() {
					@Override
					public String generateId(GenomeFeature gff) {
						// When the ID fits the [A-Z]{5}(\d+) pattern, only its digit group follows
						// "GENO". Otherwise the whole ID is appended.
						if (Utils.rx(gff.getID(), "[A-Z]{5}(\\d+)"))
							return prefix + "GENO" + Utils.rxMatcher.group(1);
						return prefix + "GENO" + gff.getID();
					}
				}), CHEMGENOME("chemg", 1, "ChemGenome", Color.YELLOW, false,
				null, new GenomeFeature.IdManipulator() {
					@Override
					public String generateId(GenomeFeature gff) {
						return prefix + "CHEMG";
					}
				}), PRODIGAL("prod", 1, "Prodigal", Color.ORANGE, false, null,
				new GenomeFeature.IdManipulator() {
					@Override
					public String generateId(GenomeFeature gff) {
						return prefix + "PROD";
					}
				});

		/**
		 * <p>
		 * generic prefix for all annotation sources <code>
		 * AnnotationSource.prefix = "RSQ_GIGAS_";
		 * </code>
		 * </p>
		 */
		public static String prefix;

		/**
		 * <p>
		 * default name of the annotation source e.g. <em>in-silico ORFs</em>,
		 * <em>RefSeq</em>, <em>Ensembl</em>
		 * </p>
		 */
		public final String defaultName;

		/**
		 * <p>
		 * short tag or keyword for the annotation source e.g. <em>orf</em>,
		 * <em>refseq</em>, <em>ens</em>, <em>chemg</em>
		 * </p>
		 */
		public final String tag;

		/**
		 * <p>
		 * default repeat count of this source
		 * </p>
		 */
		public final int repeat;

		/**
		 * <p>
		 * default color to associate with this source
		 * </p>
		 */
		public final Color color;

		/**
		 * <p>
		 * refers to a feature annotation source that only extends (in any
		 * direction) an existing entry
		 * </p>
		 */
		public final boolean extensionsOnly;

		/**
		 * <p>
		 * list of feature types (column 3 in GFF) that are not to be included
		 * in the generated GFF ID
		 * </p>
		 */
		public final List<String> unmentionedTypes;

		/**
		 * <p>
		 * generates GFF IDs specific to this annotation source
		 * </p>
		 */
		public final GenomeFeature.IdManipulator idManipulator;

		private AnnotationSource(String tag, int repeat, String defaultName,
				Color color, final boolean extensionsOnly,
				final List<String> unmentionedTypes,
				final GenomeFeature.IdManipulator idManipulator) {
			this.tag = tag;
			this.repeat = repeat;
			this.defaultName = defaultName;
			this.color = color;
			this.extensionsOnly = extensionsOnly;
			this.unmentionedTypes = unmentionedTypes;
			this.idManipulator = idManipulator;
		}

		@Override
		public String toString() {
			return tag;
		}

		/**
		 * factory method to parse an annotation source from a <em>String</em>
		 * reference
		 * 
		 * @param tag
		 *            reference of the annotation source (lowercase)
		 * @return AnnotationSource associated with the given reference, or
		 *         {@code null} if there is no such source
		 */
		public static AnnotationSource byTag(final String tag) {
			// This is a linear, case-sensitive scan. A null or unknown tag returns null, never an
			// exception.
			for (AnnotationSource as : values()) {
				if (as.tag.equals(tag)) {
					return as;
				}
			}
			return null;
		}
	}

	/**
	 * Filled only by add(): the first feature seen at a location keeps the slot.
	 */
	public Map<GenomeLocation, GenomeFeature> byLocation = new HashMap<GenomeLocation, GenomeFeature>();

	/**
	 * Filled only by add(): a later feature with the same ID replaces the earlier one, and a null
	 * ID is a valid key.
	 */
	public Map<String, GenomeFeature> byId = new HashMap<String, GenomeFeature>();

	/**
	 * Keyed by a one-base location at each feature's end. Features sharing an end are held in a
	 * set ordered by GenomeFeature.comparatorLength.
	 */
	public SortedMap<GenomeLocation, SortedSet<GenomeFeature>> byEndPosition = new TreeMap<GenomeLocation, SortedSet<GenomeFeature>>();

	public AnnotationSource annotationSource;

	public String name;

	/**
	 * <p>
	 * genome identifier e.g. "H37Rv"
	 * </p>
	 */
	public String shortTag;

	/**
	 * <p>
	 * reads the features of a given GFF file into this set, skipping comment
	 * lines
	 * </p>
	 * 
	 * @param gffFile
	 *            file to be read in; nothing is read if {@code null}
	 * @param readPseudo
	 *            whether features marked as pseudo are added as well
	 * @throws IOException
	 *             if the given file cannot be read in
	 */
	private void extractGenomeFeature(final File gffFile,
			final boolean readPseudo) throws IOException, Exception {
		// A null file leaves the set empty and does not fail.
		if (gffFile != null) {
			String line;
			BufferedReader in = new BufferedReader(new FileReader(gffFile));
			while ((line = in.readLine()) != null) {

				if (line.startsWith("#"))
					continue;

				// Parse errors from the GenomeFeature constructor propagate to the caller.
				GenomeFeature gff = new GenomeFeature(line);

				// The "" default means features without a pseudo attribute are always kept.
				if (!readPseudo && gff.getAtt("pseudo", "").equals("true"))
					continue;

				// This goes through the overridden add() so the lookup maps are filled as lines
				// are read.
				add(gff);
			}
			in.close();
		}
	}

	public GenomeFeatureSet(final File gffFile,
			final AnnotationSource annotationSource, final boolean readPseudo)
			throws IOException, Exception {

		this.annotationSource = annotationSource;
		// The name stays null when no source is given.
		if (annotationSource != null)
			name = annotationSource.defaultName;
		extractGenomeFeature(gffFile, readPseudo);

	}

	public GenomeFeatureSet(final File gffFile,
			final AnnotationSource annotationSource, String shortTag,
			final boolean readPseudo) throws IOException, Exception {

		this.shortTag = shortTag;
		// The stored source is always REF, whatever is passed. The argument only decides whether
		// the name becomes the short tag.
		this.annotationSource = AnnotationSource.REF;
		if (annotationSource != null)
			name = shortTag;
		extractGenomeFeature(gffFile, readPseudo);

	}

	/**
	 * <p>
	 * creates an RalreRex compatible GFF ID for the given GenomeFeature
	 * depending on the instance's AnnotationSource
	 * </p>
	 * <p>
	 * Note that IDs may not be unique and should be treated as such
	 * </p>
	 * 
	 * @param gff
	 *            GenomeFeature to get a GFF ID for
	 * @param shortVersion
	 *            should the returned ID be compact (e.g. <em>ENS_GIGAS_II_1</em>
	 *            )
	 * @return RalreRex compatible GFF ID
	 */
	public String generateId(GenomeFeature gff, boolean shortVersion) {
		String newId;
		if (annotationSource == AnnotationSource.REF) {
			// e.g. H37Ra
			if (shortVersion)
				newId = shortTag;
			// e.g. RSQ_GIGAS_H37RaABC123
			else {
				// REF IDs are built here from the prefix, short tag and feature ID, without
				// calling REF's own manipulator.
				if (annotationSource.idManipulator != null) {
					// e.g. RSQ_GIGAS_H37RaNC_000852_5_66334C+_dup
					if (gff.getID() != null)
						newId = AnnotationSource.prefix + shortTag + gff.getID();
					else
						newId = AnnotationSource.prefix + shortTag;
				} else
					newId = gff.getID();
			}
		} else {
			// The short form is just the source tag, e.g. "ens".
			if (shortVersion)
				newId = annotationSource.tag;
			else if (annotationSource.idManipulator != null)
				newId = annotationSource.idManipulator.generateId(gff);
			else
				newId = gff.getID();
		}
		// optionally append type
		if (annotationSource.unmentionedTypes != null
				&& !annotationSource.unmentionedTypes.contains(gff.type))
			newId += "_" + gff.type;
		// optionally append existing redundancy counter
		if (gff.hasAtt("idRedundancy"))
			// e.g. ...xxx_1ofN -> ...xxx_1
			newId += StringUtils.substringBefore(gff.getAtt("idRedundancy"),
					"of");
		// optionally append "_p" for pseudogenes
		if (gff.getAtt("pseudo", "false").equals("true"))
			newId += "_p";
		return newId;
	}

	@Override
	public boolean add(GenomeFeature gff) {
		// Set membership follows GenomeFeature equality. The maps below are touched only when the
		// feature is new to the set.
		boolean result = super.add(gff);
		if (result) {
			byId.put(gff.getID(), gff);
			// A feature at an already indexed location stays in the set and in byId, but not in
			// byLocation or byEndPosition.
			if (byLocation.containsKey(gff.location))
				System.err
						.println("duplicated genome feature location: " + gff);
			else {
				byLocation.put(gff.location, gff);
				try {
					// The end key uses the signed end so that strand is kept. For example,
					// 100..200(-) gives -100, i.e. 100..100(-), while 100..200(+) gives
					// 200..200(+).
					int signedEnd = gff.location.getSignedEnd();
					GenomeLocation endLoc = new GenomeLocation(signedEnd,
							signedEnd, gff.location.chromosome);
					if (!byEndPosition.containsKey(endLoc))
						byEndPosition.put(endLoc, new TreeSet<GenomeFeature>(
								GenomeFeature.comparatorLength));
					byEndPosition.get(endLoc).add(gff);
				} catch (Exception e) {
					// A failure here leaves the feature in byLocation but missing from
					// byEndPosition.
					e.printStackTrace();
					System.err.println("error");
				}
			}
		} else
			System.err.println("duplicated genome feature not added to set: "
					+ gff);
		return result;
	}
}
