/*
 * Reads one or more tab-separated PSM tables and counts queries, spectra and significant peptide
 * identifications per input file, per "query source" value and in total. It then writes a summary
 * table with one column per summary, and optionally a target peptide table and a decoy peptide
 * table. main stores its options in static fields (fdrCutoff, noproteinsort, all, summaryFile)
 * that Peptide and MascotSummary read, so these must be set before the constructor runs. Each data
 * row goes to a running total summary, the current file's summary and, when all is set, a summary
 * for its raw source. Each summary marks a PSM significant when its selected q-value is at or
 * below fdrCutoff. After each file, its significant peptides are merged into sorted maps that
 * drive the peptide tables.
 */
package ralrerex.executables;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Splitter;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import ralrerex.utils.CLIUtils;
import ralrerex.utils.UOBufferedWriter;
import ralrerex.utils.UOPeptideClassifier;
import ralrerex.utils.Utils;
import ralrerex.utils.Version;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Holds the run configuration as static fields; the constructor does the whole read, count and
 * write pass in one call.
 */
public class ProteomicsCombiner {

	/**
	 * Counters for one distinct peptide within one summary: the number of significant PSM rows,
	 * and the sum of their "query scans" values.
	 */
	public static class PeptideInfo {
		int c_psm = 0;
		int c_spectra = 0;
	}
	
	/**
	 * equals and hashCode identify a peptide by sequence, protein count, protein set and flanking
	 * residues. compareTo orders by joined protein set, then sequence length, sequence and
	 * flanking residues. mcs, ntt and start positions are not part of identity, so the instance
	 * from the first row seen keeps its values.
	 */
	public static class Peptide implements Comparable<Peptide>{
		
		/**
		 * Values returned by classifyTerm for each end of a peptide.
		 */
		public enum TermClass { PROTEIN_TERM, PROTEIN_TERM_INIT_MET, TRYPTIC, TRYPTIC_BEFORE_P, CHYMOTRYPTIC, CHYMOTRYPTIC_LOW_ONLY, UNKOWN }
		
		/**
		 * One splitter serves every ';'-separated per-protein list: proteins, ntt values, start
		 * positions and flanking residues.
		 */
		private static Splitter proteinSplitter = Splitter.on(';');
		private static Joiner proteinJoiner = Joiner.on(';');

		String sequence;
		
		int mcs;
		
		/**
		 * Deduplicated and ordered by the "rev_"-last comparator; used as the protein-group key in
		 * equality, ordering and the protein totals.
		 */
		SortedSet<String> proteinSet;
		
		/**
		 * Keeps duplicates; sorted with the same comparator unless noproteinsort is set, otherwise
		 * left in input order.
		 */
		List<String> proteinList;
		
		int c_proteins;

		/**
		 * Tryptic termini count taken from the entry of the "first" protein chosen in the
		 * constructor.
		 */
		int ntt;

		/**
		 * Start position for the first protein; null when the row gave no start positions.
		 */
		Integer startPos;
		/**
		 * All start positions, reordered to follow proteinList; null together with startPos.
		 */
		String startPosAll;

		/**
		 * Residues before and after the peptide for the first protein; '-' when no flanking lists
		 * were given.
		 */
		char ntermAA, ctermAA;
		
		/**
		 * Set only when flanking residues and a start position are both present; otherwise they
		 * stay null.
		 */
		TermClass ntermClass, ctermClass;
		
		/**
		 * The per-protein arguments are ';'-separated lists aligned by index with proteins. The
		 * entry used is at firstProteinIndex, the original position of the smallest non-"rev_" id.
		 * Example: proteins "rev_B;P2;P1" sort to P1, P2, rev_B. P1 was at index 2, so the third
		 * ntt, start position and flanking values are taken. With noproteinsort the index stays 0.
		 */
		public Peptide(String sequence, int mcs, String proteins, int c_proteins, String ntts, String startPositions, String ntermAAs, String ctermAAs) {
			this.sequence = sequence;
			this.mcs = mcs;
			
			proteinList = Lists.newArrayList(proteinSplitter.split(proteins) );

			// Ids starting with "rev_" sort after all others, and each group is in natural String
			// order. Example: rev_A, B, A becomes A, B, rev_A.
			Comparator<String> cmp = new Comparator<String>() {
				@Override
				public int compare(String o1, String o2) {
					if (o1.startsWith("rev_") && !o2.startsWith("rev_")) {
						return 1;
					} else if (!o1.startsWith("rev_") && o2.startsWith("rev_")) {
						return -1;
					} else {
						return o1.compareTo(o2);
					}
				}
			};

			proteinSet = Sets.newTreeSet(cmp);
			proteinSet.addAll(proteinList);
			
			// The index must be found before proteinList is sorted, because the per-protein
			// columns follow the original order.
			int firstProteinIndex = 0;
			if (!noproteinsort) {
				firstProteinIndex = proteinList.indexOf(proteinSet.first());
				Collections.sort(proteinList, cmp);
			}
			
			
			this.c_proteins = c_proteins;
			
			// several values: tryptic termini given per protein
			if (ntts.length() > 1) {
				// A value longer than one character is treated as a list and indexed. Example:
				// "2;1" with index 1 gives 1, while "2" is parsed directly.
				ntt = Integer.parseInt(Iterables.get( proteinSplitter.split(ntts), firstProteinIndex ));
			} else {
				ntt = Integer.parseInt(ntts);
			}
			
			// A null or empty value leaves startPos and startPosAll null, which also skips the
			// term classification below.
			if (startPositions != null && startPositions.length() > 0) {
				startPos = Integer.parseInt( Iterables.get( proteinSplitter.split(startPositions), firstProteinIndex ) );
				
				
				// Position strings in input order; they are indexed by protein position, so this
				// list must be at least as long as the protein list.
				List<String> startPositionList = Lists.newArrayList( proteinSplitter.split(startPositions) );

				if (!noproteinsort) {
					List<String> startPositionListTmp = new ArrayList<String>();
					List<String> startPositionListSorted = new ArrayList<String>();
					List<String> proteinListOrig = Lists.newArrayList( proteinSplitter.split(proteins) );
					
					
					// protein/startPos_mixed list
					for (int i = 0; i < proteinListOrig.size(); i++) {
						startPositionListTmp.add(proteinListOrig.get(i) + " " + startPositionList.get(i));
					}

					// sort protein/startPos_mixed list
					Collections.sort(startPositionListTmp, cmp);

					// extract positions and discard protein
					for (String str : startPositionListTmp) {
						// Keeps only the position token after the space. Example: "P2 10", "P1 40"
						// sort to "P1 40", "P2 10", giving "40;10".
						startPositionListSorted.add( Lists.newArrayList( Splitter.on(' ').split(str)).get(1));
					}


					startPosAll = proteinJoiner.join(startPositionListSorted);

				} else {
					startPosAll = proteinJoiner.join(startPositionList);
				}

			} else {
				startPos = null;
				startPosAll = null;
			}
			
			// Both lists are needed. Decoy peptides pass null here, so their flanking residues are
			// '-' and their classes stay null.
			if (ntermAAs != null && ctermAAs != null) {
				ntermAA = Iterables.get( proteinSplitter.split(ntermAAs), firstProteinIndex ).charAt(0);
				ctermAA = Iterables.get( proteinSplitter.split(ctermAAs), firstProteinIndex ).charAt(0);
				
				if (startPos != null) {
					// The N-terminus is judged by the preceding residue and the first peptide
					// residue, with startPos enabling the initial-Met case. The C-terminus passes
					// -1, so that case cannot match there.
					ntermClass = classifyTerm(ntermAA, sequence.charAt(0), startPos);
					ctermClass = classifyTerm(sequence.charAt(sequence.length()-1), ctermAA, -1);
				}
			} else {
				ntermAA = '-';
				ctermAA = '-';
			}
		}
		
		/**
		 * pre is the residue before the cut and post the one after. Rules apply in order: a '-' on
		 * either side gives PROTEIN_TERM; 'M' at position 2 gives PROTEIN_TERM_INIT_MET; R or K
		 * gives a tryptic class, with a following P giving TRYPTIC_BEFORE_P. Example: pre 'K' and
		 * post 'P' give TRYPTIC_BEFORE_P.
		 */
		private TermClass classifyTerm(char pre, char post, int position) {
			if (pre == '-' || post == '-') {
				return TermClass.PROTEIN_TERM;
			} else if (pre == 'M' && position == 2) {
				return TermClass.PROTEIN_TERM_INIT_MET;

				// tryptic or semi-tryptic
			} else if (pre == 'R' || pre == 'K') {
				if (post == 'P') {
					return TermClass.TRYPTIC_BEFORE_P;
				} else {
					return TermClass.TRYPTIC;
				}
				
				// chymotryptic or semi-chymotryptic
			} else if (post != 'P' && (pre == 'W' && post != 'M' || pre == 'Y' || pre == 'F' || pre == 'L'
					|| pre == 'M' && post != 'Y' || pre == 'H' && (post != 'D' && post != 'M' && post != 'W') ) ) {
				// Reached when post is not P and pre is W (post not M), Y, F, L, M (post not Y) or
				// H (post not D, M or W). Example: pre 'M' at position 5 and post 'A' give
				// CHYMOTRYPTIC_LOW_ONLY.
				if (pre == 'W' || pre == 'Y' || pre == 'F') {
					return TermClass.CHYMOTRYPTIC;
				} else {
					return TermClass.CHYMOTRYPTIC_LOW_ONLY;
				}
				
				// non-matching peptides
			} else {
				return TermClass.UNKOWN;
			}
		}
		
		
		
		/**
		 * @return protein ids joined by ';', sorted unless noproteinsort is set
		 */
		public String getProteinString() {
			// Joins proteinList, so duplicates and the sorted-or-input order are kept in the
			// output column.
			return proteinJoiner.join(proteinList);
		}
		
		@Override
		public int compareTo(final Peptide that) {
			// This ordering keys the TreeMaps in the constructor and so fixes the row order of
			// both peptide tables: grouped by protein set, then shorter sequences first.
			return ComparisonChain.start().
					compare(proteinJoiner.join(this.proteinSet), proteinJoiner.join(that.proteinSet)).
					compare(this.sequence.length(), that.sequence.length()).
					compare(this.sequence, that.sequence).
					compare(this.ntermAA, that.ntermAA).
					compare(this.ctermAA, that.ctermAA).
					result();
		}

		@Override
		public int hashCode() {
			// Uses the same fields as equals, so the HashMaps in Summary merge rows that share
			// sequence, protein set, protein count and flanking residues.
			return Objects.hashCode(c_proteins, proteinSet, sequence, ntermAA, ctermAA);
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof Peptide) {
				Peptide that = (Peptide)obj;				
				if (Objects.equal(this.sequence, that.sequence) && this.c_proteins == that.c_proteins && Objects.equal(this.proteinSet, that.proteinSet)
						&& this.ntermAA == that.ntermAA && this.ctermAA == that.ctermAA) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Accumulates counts over the rows passed to addQuery. Subclasses map header names to column
	 * indexes in setHeaders, and setHeaders must run before addQuery.
	 */
	public abstract static class Summary {
		/**
		 * When false, getScoreThreshold returns null so the threshold cell is left blank.
		 */
		boolean reportThresholds;

		FDRMethod fdrMethod;
		
		Integer c_spectra = 0; // number spectra in raw file
		Integer c_queries = 0; // number queries in raw file
		Integer c_queries_assigned_target = 0; // number queries assigned to target peptide
		Integer c_queries_assigned_decoy = 0; // number queries assigned to decoy peptide
		Integer c_psm_sig = 0; // number significant psms 
		Integer c_spectra_sig = 0; // number spectra sig raw file
		/**
		 * MAX_VALUE marks that no PSM has passed the cutoff yet; the getters below test for it.
		 */
		Double scoreThreshold = Double.MAX_VALUE; // lowest score among significant psms
		
		/**
		 * The c_sigpeptides counters rise once per distinct target Peptide, at its first
		 * significant row.
		 */
		int c_sigpeptides; // number significant peptides
		int c_sigpeptides_unique;
		int c_sigpeptidesDecoy;
		
		/**
		 * Distribution of distinct significant peptides by ntt of the first protein.
		 */
		int c_sigpeptides_0tt;
		int c_sigpeptides_1tt;
		int c_sigpeptides_2tt;
		
		/**
		 * Distribution of distinct significant peptides by missed cleavages; values of 3 and above
		 * share one bin.
		 */
		int c_sigpeptides_0mcs;
		int c_sigpeptides_1mcs;
		int c_sigpeptides_2mcs;
		int c_sigpeptides_3orMore_mcs;
		
		/**
		 * Maps a modification name to a set of site keys; the set size is the number of distinct
		 * modified sites.
		 */
		Map<String, HashSet<String>> c_sigmodSites;

		Map<Peptide, PeptideInfo> peptidesSig;
		Map<Peptide, PeptideInfo> peptidesSigDecoy;

		
		/**
		 * Modification names seen in significant target PSMs; the constructor merges them into the
		 * global column list.
		 */
		Set<String> varMods;

        /**
         * This form sets no headers; callers must call setHeaders before the first addQuery.
         */
        public Summary(FDRMethod fdrMethod, boolean reportThresholds) {
        	this.reportThresholds = reportThresholds;
        	this.fdrMethod = fdrMethod;

			peptidesSig = new HashMap<Peptide, PeptideInfo>();
			peptidesSigDecoy = new HashMap<Peptide, PeptideInfo>();
			c_sigmodSites = new HashMap<>();
			varMods = new HashSet<>();

        }

        
        public Summary(List<String> headers, FDRMethod fdrMethod, boolean reportThresholds) {
        	this(fdrMethod, reportThresholds);
        	setHeaders(headers);
        }

        
        /**
         * Returns null if no PSM passed the cutoff or if threshold reporting is off.
         */
        public Double getScoreThreshold() {
			if (scoreThreshold.equals(Double.MAX_VALUE) || !reportThresholds) {
				return null;
			} else {
				return scoreThreshold;
			}
		}
        
        /**
         * Returns null rather than 0 when no PSM passed the cutoff.
         */
        public Integer get_c_psm_sig() {
			if (scoreThreshold.equals(Double.MAX_VALUE) ) {
				return null;
			} else {
				return c_psm_sig;
			}
		}
        
        public Integer get_c_spectra_sig() {
			if (scoreThreshold.equals(Double.MAX_VALUE)) {
				return null;
			} else {
				return c_spectra_sig;
			}
		}
        
        
        public abstract void setHeaders(List<String> headers);
        
    	public abstract void addQuery(String[] arr);
    	
	}

	/**
	 * Column indexes looked up by header name; indexOf leaves -1 for any header that is absent.
	 */
	public static class MascotSummary extends Summary {
		  int i_ntt;
		  int i_pepseq;
		  int i_startpos;
		  int i_mcs;
		  int i_prots;
		  int i_cprots;
		  int i_qspectra;

		  int i_ionscore;
		  int i_ionscoreDecoy;

		  int i_percscore;

		  int i_ionqval;
		  int i_ionqvalDecoy;

		  int i_percqval;
		  int i_percqvalSimple;
		  int i_percqvalDecoy;
		  int i_percqvalDecoySimple;
		  
		  int i_mods;

		  int i_pepseqDecoy;
		  int i_nttDecoy;
		  int i_mcsDecoy;
		  int i_protsDecoy;
		  int i_cprotsDecoy;

		  int i_ntermini;
		  int i_ctermini;

		  int i_prophetprob;
		  int i_prophetprobDecoy;
		  
		  int i_prophetqval;
		  int i_prophetqvalDecoy;

		  int i_msgfprob_pnnl;
		  int i_msgfprobDecoy_pnnl;

		  int i_msgfqval_pnnl;
		  int i_msgfqvalDecoy_pnnl;

		  
		  int i_msgfprob;
		  int i_msgfprobDecoy;

		  int i_msgfqval;
		  int i_msgfqvalDecoy;

	
		public MascotSummary(FDRMethod fdrMethod, boolean reportThresholds) {
			super(fdrMethod, reportThresholds);
		}
		
		public MascotSummary(List<String> headers, FDRMethod fdrMethod, boolean reportThresholds) {
			super(headers, fdrMethod, reportThresholds);
		}
		
		@Override
		public void setHeaders(List<String> headers) {
			  // Only the ionscore, sequence and probability-score indexes are tested against -1 in
			  // addQuery. Other columns are read directly, so the columns of the chosen method
			  // must exist or array access throws.
			  i_ntt = headers.indexOf("psm tryptic termini");
			  i_pepseq = headers.indexOf("psm sequence");
			  i_startpos = headers.indexOf("psm start positions");
			  i_mcs = headers.indexOf("psm missed cleavage sites");
			  i_prots = headers.indexOf("psm proteins");
			  i_cprots = headers.indexOf("psm count proteins");
			  i_qspectra = headers.indexOf("query scans");
			  
			  i_ionscore = headers.indexOf("psm ionscore");
			  i_ionscoreDecoy = headers.indexOf("psm decoy ionscore");
			  
			  i_percscore = headers.indexOf("psm percolatorscore");
				
			  i_ionqval = headers.indexOf("psm qvalue");
			  i_ionqvalDecoy = headers.indexOf("psm decoy qvalue");
				
			  i_percqval = headers.indexOf("psm percolator qvalue");
			  i_percqvalSimple = headers.indexOf("psm percolator qvalue simple");

			  i_percqvalDecoy = headers.indexOf("psm decoy percolator qvalue");
			  i_percqvalDecoySimple = headers.indexOf("psm decoy percolator qvalue simple");
				
				
			  i_mods = headers.indexOf("psm modifications");
			  
			  i_pepseqDecoy = headers.indexOf("psm decoy sequence");
			  i_nttDecoy = headers.indexOf("psm decoy ntt");
			  i_mcsDecoy = headers.indexOf("psm decoy mcs");
			  i_protsDecoy = headers.indexOf("psm decoy proteins");
			  i_cprotsDecoy = headers.indexOf("psm decoy count proteins");

			  i_ntermini = headers.indexOf("psm n-termini");
			  i_ctermini = headers.indexOf("psm c-termini");


			  i_prophetprob = headers.indexOf("psm prophet prob");
			  i_prophetprobDecoy = headers.indexOf("psm decoy prophet prob");
			  
			  i_prophetqval = headers.indexOf("psm prophet qvalue");
			  i_prophetqvalDecoy = headers.indexOf("psm decoy prophet qvalue");

				
			  i_msgfprob_pnnl = headers.indexOf("psm msgf score");
			  i_msgfprobDecoy_pnnl = headers.indexOf("psm decoy msgf score");

			  i_msgfqval_pnnl = headers.indexOf("psm msgf qvalue");
			  i_msgfqvalDecoy_pnnl = headers.indexOf("psm decoy msgf qvalue");

			  
			  i_msgfprob = headers.indexOf("psm msgfSpecProb score");
			  i_msgfprobDecoy = headers.indexOf("psm decoy msgfSpecProb score");

			  i_msgfqval = headers.indexOf("psm msgfSpecProb qvalue");
			  i_msgfqvalDecoy = headers.indexOf("psm decoy msgfSpecProb qvalue");
				
		}
		
		@Override
		public void addQuery(String[] arr) {
			// Every row counts as one query and adds its "query scans" value to the spectra total,
			// whether or not it is significant.
			c_spectra += Integer.parseInt( arr[i_qspectra] );
			c_queries += 1;
			
			// Target and decoy assignment is counted from non-empty ionscore cells when that
			// column exists, otherwise from non-empty sequence cells.
			if (i_ionscore >= 0) {
				if (arr[i_ionscore].length() > 0) {
					c_queries_assigned_target += 1;
				}
				if (arr[i_ionscoreDecoy].length() > 0) {
					c_queries_assigned_decoy += 1;
				}
			} else if (i_pepseq >= 0) {
				if (arr[i_pepseq].length() > 0) {
					c_queries_assigned_target += 1;
				}
				if (arr[i_pepseqDecoy].length() > 0) {
					c_queries_assigned_decoy += 1;
				}	
			} 

			String score = null;
			String qval = null;
			String qvalDecoy = null;
			FDRMethod selectedFDRmethod = fdrMethod;

			// probabilityBased is resolved on each row from the headers, in this order:
			// percolator, prophet, msgf, msgf_pnnl. If none is present, the message is printed and
			// the row adds only to the counts above.
			if (selectedFDRmethod == FDRMethod.probabilityBased) {
				if (i_percscore >= 0) {
					selectedFDRmethod = FDRMethod.percolator;
				} else if (i_prophetprob >= 0) {
					selectedFDRmethod = FDRMethod.prophet;
				} else if (i_msgfprob >= 0) {
					selectedFDRmethod = FDRMethod.msgf;
				} else if (i_msgfprob_pnnl >= 0) {
					selectedFDRmethod = FDRMethod.msgf_pnnl;
				} else {
					System.err.println("no suitable probability score found...");
					return;
				}
			}

			// Picks the score, target q-value and decoy q-value columns for the method. percscore
			// uses the "simple" percolator q-value columns.
			if (selectedFDRmethod == FDRMethod.ionscore) {
				score = arr[i_ionscore];
				qval = arr[i_ionqval];
				qvalDecoy = arr[i_ionqvalDecoy];
				
			} else if (selectedFDRmethod == FDRMethod.percolator) {
				score = arr[i_percscore];
				qval = arr[i_percqval];
				qvalDecoy = arr[i_percqvalDecoy];

			} else if (selectedFDRmethod == FDRMethod.percscore) {
				score = arr[i_percscore];
				qval = arr[i_percqvalSimple];
				qvalDecoy = arr[i_percqvalDecoySimple];

			} else if (selectedFDRmethod == FDRMethod.prophet) {
			
					score = arr[i_prophetprob];
					qval = arr[i_prophetqval];
					qvalDecoy = arr[i_prophetqvalDecoy];
			} else if (selectedFDRmethod == FDRMethod.msgf) {

					score = arr[i_msgfprob];
					qval = arr[i_msgfqval];
					qvalDecoy = arr[i_msgfqvalDecoy];
			} else if (selectedFDRmethod == FDRMethod.msgf_pnnl) {

					score = arr[i_msgfprob_pnnl];
					qval = arr[i_msgfqval_pnnl];
					qvalDecoy = arr[i_msgfqvalDecoy_pnnl];
			}
				
				
			// Example: with fdrCutoff 0.01, a q-value of "0.008" is significant, "0.012" is not,
			// and an empty cell is skipped. scoreThreshold becomes the lowest score among
			// significant PSMs.
			if (qval.length() > 0 && Double.parseDouble( qval ) <= fdrCutoff) {
				c_psm_sig += 1;
				c_spectra_sig += Integer.parseInt( arr[i_qspectra] );
				
				scoreThreshold = Math.min(scoreThreshold, Double.parseDouble(score) );

				
				// Builds the target Peptide; its protein ordering depends on the static
				// noproteinsort set in main.
				Peptide pep = new Peptide(arr[i_pepseq], Integer.parseInt(arr[i_mcs]), arr[i_prots], Integer.parseInt(arr[i_cprots]), arr[i_ntt], arr[i_startpos], arr[i_ntermini], arr[i_ctermini]);
				
				// Distinct-peptide counters change only the first time an equal Peptide is seen in
				// this summary.
				if (!peptidesSig.containsKey(pep)) { // new peptide
					peptidesSig.put(pep, new PeptideInfo());
					
					c_sigpeptides++;

					// A peptide counts as unique only when the protein-count cell is exactly "1".
					if (arr[i_cprots].equals("1")) {
						c_sigpeptides_unique++;
					}
					
					// Negative missed-cleavage values fall to the default branch and are reported
					// as unknown.
					switch (Integer.parseInt(arr[i_mcs])) {
					case 0:
						c_sigpeptides_0mcs++;
						break;
					case 1:
						c_sigpeptides_1mcs++;
						break;
					case 2:
						c_sigpeptides_2mcs++;
						break;
					default:
						if (Integer.parseInt(arr[i_mcs]) >= 3 ) {
							c_sigpeptides_3orMore_mcs++;
						} else {
							System.err.println("unkown mcs info: " + Utils.join("\t", arr) );
						}
						break;
					}
					
					// ntt comes from the Peptide, meaning the entry for its first protein.
					switch (pep.ntt) {
					case 0:
						c_sigpeptides_0tt++;
						break;
					case 1:
						c_sigpeptides_1tt++;
						break;
					case 2:
						c_sigpeptides_2tt++;
						break;
					default:
						System.err.println("unkown ntt info: " + Utils.join("\t", arr) );
						break;
					}

				}
				
				// Modification cells hold "position:name" pairs separated by ';'. The site key
				// joins the protein set's toString, sequence and position. Example: "5:Oxidation"
				// on PEPTIDE in {P1} gives "[P1]PEPTIDE5".
				if (arr[i_mods].length() > 0) {
					for (String e: arr[i_mods].split(";")) {
						String pos = e.split(":")[0];
						String mod = e.split(":")[1];

						varMods.add(mod);
						
						if (!c_sigmodSites.containsKey(mod)) {
							c_sigmodSites.put(mod, new HashSet<String>());
						}
						
						c_sigmodSites.get(mod).add(pep.proteinSet + pep.sequence + pos);
					}
				}


				// The entry always exists here because it was added above. PSM and spectra counts
				// grow on every significant row, including repeats of the same peptide.
				PeptideInfo pepInfo = peptidesSig.get(pep);
				
				pepInfo.c_psm += 1;
				pepInfo.c_spectra += Integer.parseInt( arr[i_qspectra] );
			}
			

			// Decoy significance is tested separately, so one row can add to both target and decoy
			// counts. The decoy Peptide gets no positions or flanking residues.
			if (qvalDecoy.length() > 0 && Double.parseDouble( qvalDecoy ) <= fdrCutoff) {
				Peptide pep = new Peptide(arr[i_pepseqDecoy], Integer.parseInt(arr[i_mcsDecoy]), arr[i_protsDecoy], Integer.parseInt(arr[i_cprotsDecoy]), arr[i_nttDecoy], null, null, null);
				
				if (!peptidesSigDecoy.containsKey(pep)) {
					peptidesSigDecoy.put(pep, new PeptideInfo());
					c_sigpeptidesDecoy++;
				}

				PeptideInfo pepInfo = peptidesSigDecoy.get(pep);

				pepInfo.c_psm += 1;
				pepInfo.c_spectra += Integer.parseInt( arr[i_qspectra] );
			}
		}
		
		
	}
	
	public static enum FDRMethod { ionscore, percolator, percscore, prophet, msgf, msgf_pnnl, probabilityBased }
	
	
	/**
	 * Static settings that main overwrites from the command line and that Peptide and
	 * MascotSummary read.
	 */
	public static double fdrCutoff = 0.01;
	public static boolean all = false;
	public static boolean noproteinsort = false;
	public static File summaryFile;
	
	/**
	 * Options are registered in an instance initializer of an anonymous Options subclass.
	 */
	public static Options options = new Options() {{
		addOption( CLIUtils.createArgOption("in","input files","processed Mascot results (tsv files)",true,true) );
		addOption( CLIUtils.createArgOption("out","output file","tsv file of peptides with significant PSMs (FDR controlled)",false,false) );
		addOption( CLIUtils.createArgOption("sig","method","set calculation method used for PSM significance: 'ionscore' (default) or 'percolator'"
				+ " (will use q-values) or 'percscore' (will use percolator score) or 'prophet' (for peptide prophet results) or 'msgf' (for msgf results) or 'probabilityBased' (will use the first probability based score that is found)",false,false));
		addOption( CLIUtils.createArgOption("fdr","cutoff","set false discovery rate on PSM level (default: " + fdrCutoff + ")",false,false) );
		addOption( CLIUtils.createArgOption("dec","output file","tsv file of DECOY peptides with significant PSMs (FDR controlled)",false,false) );
		addOption( CLIUtils.createArgOption("fasta","fasta file","fasta file to classify peptides (currently class 1a,3a,3b only!)",false,false) );
		addOption( CLIUtils.createArgOption("sum","output file","write summary to given file, not on the screen",false,false) );
		addOption( "noproteinsort", false, "do not sort protein ids, use if proteins are already sorted by some means" );
		addOption( "all", false, "print summaries also for all the individual raw files (automatically enabled if only one input file is given)" );
	}};
	
	/**
	 * Prints help and ends the process with status 0.
	 */
	public static void printUsageAndExit() {
		String description = "ProteomicsCombiner v"+Version.getVersion()+" by Alex Example";
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("java -jar ProteomicsCombiner.jar", description, options, null, true);
        System.exit(0);
	}

	
	public static void main(String[] args) throws Exception {

		if (args.length > 0) {
			// A first argument "debug" replaces all arguments with a fixed argument set.
			if (args[0].equals("debug")) {
				args = new String[] {
						"-in", "/home/bioinf/bioinf_data/49_scch/Projects/SPP2002_SIHUMI/PTX/single_culture_MSGF/03_msgf/A.c/GelFree/processed.29-07-2019-AC2-GF-F4.tsv.psm",
						"-all",
						"-noproteinsort",
						"-sig", "probabilityBased",
						"-fdr", "0.001",
						"-out", "x.tsv",
						"-sum", "xSum.tsv",
						"-dec", "xDecoy.tsv",
						"-fasta", "/home/bioinf/bioinf_data/49_scch/Projects/SPP2002_SIHUMI/PTX/iPtgxDBs/Trypsin/A.c/Acaccae_ralreRex_crapome.fasta",
				};
			}
		}
		
		
		
		CommandLine cli = null;
		try
        {
            // On a parse error the message and usage are printed and the process exits, so cli is
            // non-null afterwards.
            cli = new DefaultParser().parse( options, args );
        } catch ( ParseException e ) {
        	System.out.println( e.getMessage() );
        	printUsageAndExit();
        }
		

		
		List<File> inFiles = new ArrayList<File>();
		for (String strFile : cli.getOptionValues("in") ) {
			inFiles.add( new File(strFile) );
		}
		
		File outFile = null;
		if (cli.hasOption("out")) {
			outFile = new File( cli.getOptionValue("out") );
			// An existing output file stops the run instead of being overwritten.
			if (outFile.exists()) {
				System.err.println("ERROR: " + outFile.getName() + " already exists.");
				System.exit(0);
			}
		}

    	File decoyFile = CLIUtils.getFileOption(cli, "dec", true);
    	
    	// ionscore is the default. "sig" values are matched case-insensitively, and any unmatched
    	// value leaves ionscore in place.
    	FDRMethod fdrMethod = FDRMethod.ionscore;
    	if (cli.hasOption("sig") && cli.getOptionValue("sig").equalsIgnoreCase("percolator") ) {
    		fdrMethod = FDRMethod.percolator;
    	} else if (cli.hasOption("sig") && cli.getOptionValue("sig").equalsIgnoreCase("percscore") ) {
    		fdrMethod = FDRMethod.percscore;
		} else if (cli.hasOption("sig") && cli.getOptionValue("sig").equalsIgnoreCase("prophet") ) {
			fdrMethod = FDRMethod.prophet;
		} else if (cli.hasOption("sig") && cli.getOptionValue("sig").equalsIgnoreCase("msgf") ) {
			fdrMethod = FDRMethod.msgf;
		} else if (cli.hasOption("sig") && cli.getOptionValue("sig").equalsIgnoreCase("msgf_pnnl") ) {
			fdrMethod = FDRMethod.msgf_pnnl;
		} else if (cli.hasOption("sig") && cli.getOptionValue("sig").equalsIgnoreCase("probabilityBased") ) {
			fdrMethod = FDRMethod.probabilityBased;
    	}

    	// "fdr" defaults to the current fdrCutoff value when absent.
    	fdrCutoff = Double.parseDouble( cli.getOptionValue("fdr",Double.toString(fdrCutoff)) );

    	File fastaFile = CLIUtils.getFileOption(cli, "fasta", false);
    	// Without a fasta file the classifier stays null and the "peptide class" column holds
    	// null.
    	UOPeptideClassifier peptideClassifier = (fastaFile != null)?new UOPeptideClassifier(fastaFile):null;
    	
    	all = cli.hasOption("all");
    	// With a single input file, summaries per raw source are always produced.
    	if (inFiles.size() == 1) { all = true; }
    	noproteinsort = cli.hasOption("noproteinsort");

    	summaryFile = CLIUtils.getFileOption(cli, "sum", true);

		// The constructor reads, counts and writes everything; nothing happens after it returns.
		new ProteomicsCombiner(inFiles,outFile,decoyFile,fdrMethod,peptideClassifier);
	}
	
	
	/**
	 * Reads all files in order and builds summary columns as it goes. It then writes the summary
	 * table and the optional peptide and decoy tables from the merged maps.
	 */
	public ProteomicsCombiner(List<File> inputFiles, File outPepTable, File outDecoyTable, FDRMethod fdrMethodForPeptideTable, UOPeptideClassifier peptideClassifier) throws Exception {


		// Insertion-ordered and growing across summaries. A column filled earlier lists counts
		// only for modifications known at that time, so later-seen modifications have no cell in
		// earlier columns.
		LinkedHashSet<String> globalVarMods = new LinkedHashSet<String>(); 
		
		// Summary name to Summary in insertion order; this order fixes the per-summary columns in
		// both peptide tables. Total summaries are never added.
		Map<String,Summary> summaries = new LinkedHashMap<String,Summary>();
		// Keyed by Peptide.compareTo, so these totals merge peptides across files and iterate in
		// the table's row order.
		SortedMap<Peptide,Integer> c_totalSpectraPeptide = new TreeMap<Peptide,Integer>();
		SortedMap<Peptide,Integer> c_totalPSMPeptide = new TreeMap<Peptide,Integer>();
		Map<Set<String>,Integer> c_totalSpectraProtein = new HashMap<Set<String>,Integer>();
		// A HashMultimap stores each sequence once per protein set, so get(...).size() counts
		// distinct sequences.
		Multimap<Set<String>,String> c_totalPeptideProtein = HashMultimap.create();
		
		SortedMap<Peptide,Integer> c_totalSpectraPeptideDecoy = new TreeMap<Peptide,Integer>();
		SortedMap<Peptide,Integer> c_totalPSMPeptideDecoy = new TreeMap<Peptide,Integer>();
		Map<Set<String>,Integer> c_totalSpectraProteinDecoy = new HashMap<Set<String>,Integer>();
		Multimap<Set<String>,String> c_totalPeptideProteinDecoy = HashMultimap.create();

		// One list per output column: column 0 holds labels and each later column one summary.
		// Column 1 holds the total when there are several files.
		List<List<String>> outCols = new ArrayList<List<String>>();

		outCols.add(new ArrayList<String>( Arrays.asList(
				"",
				"filename",
				"raw files",
				"spectra",
				"queries",
				"queries assigned target",
				"queries assigned decoy",
				100.0*fdrCutoff + "% FDR " + fdrMethodForPeptideTable + " - threshold",
				100.0*fdrCutoff + "% FDR " + fdrMethodForPeptideTable + " - spectra",
				100.0*fdrCutoff + "% FDR " + fdrMethodForPeptideTable + " - PSMs"
		) ) );
		
		// Created once and shared by all files; reportThresholds is false, so the total never
		// shows a threshold.
		Summary totalSummary = null;

		for (File file: inputFiles) {
			System.out.println("INFO: reading file " + file.getName() + "...");

			BufferedReader in = Utils.reader( file );
			String line = in.readLine();
			// The first line of each file is its header; column positions are looked up again for
			// every file.
			List<String> headers = Arrays.asList( line.split("\t") );

			Summary fileSummary = null;
			
			int i_rawFile = headers.indexOf("query source");
			
			if (totalSummary == null) {
				totalSummary = new MascotSummary(fdrMethodForPeptideTable, false);
			}

			// Percolator-based methods need the "query source" column, and without it the run
			// stops.
			if (i_rawFile == -1 && ( fdrMethodForPeptideTable.equals(FDRMethod.percolator) || fdrMethodForPeptideTable.equals(FDRMethod.percscore) ) ) {
				throw new Exception("the tsv file (processed mascot file) is in the old format. please reprocess the dat files using MascotParser.jar");
			}

			
			fileSummary = new MascotSummary(headers, fdrMethodForPeptideTable, true);
			
			
			// Sorted by key, so raw-source columns appear in name order; "all" is the key for the
			// whole-file summary.
			SortedMap<String,Summary> currentSummaries = new TreeMap<String,Summary>();
			currentSummaries.put("all", fileSummary);

			
			// Resets the total's column indexes for each file, so files may order their columns
			// differently.
			totalSummary.setHeaders(headers);
			
			while ((line = in.readLine()) != null) {
				
				String[] arr = Utils.splitString(line, "\t");
				totalSummary.addQuery(arr);
				fileSummary.addQuery(arr);
				
				if (all) {
					if (i_rawFile != -1) {
						if (!currentSummaries.containsKey(arr[i_rawFile])) {
							// Raw-source summaries are created on first sight of a source value
							// and do not report thresholds.
							currentSummaries.put(arr[i_rawFile], new MascotSummary(headers, fdrMethodForPeptideTable, false));
						}
						
						currentSummaries.get( arr[i_rawFile] ).addQuery(arr);
					}
				}
				
			}
			in.close();
			
			// add total summary if this is the last input file
			if (file.equals(inputFiles.get(inputFiles.size()-1))) {
				currentSummaries.put("total", totalSummary);
			}

			// "all" is moved to the front; "total" otherwise keeps its sorted place among
			// raw-source names.
			List<String> currentSummaryNames = new ArrayList<String>(currentSummaries.keySet());
			currentSummaryNames.remove("all");
			currentSummaryNames.add(0,"all"); // by default ensure that all is first

			for (String rawFile : currentSummaryNames) {
				Summary s = currentSummaries.get(rawFile);
				
				String filename = file.getName();
				int outColInd = outCols.size();
				
				// With one input file the total holds the same rows as that file's summary and is
				// skipped. Otherwise it is inserted at column 1, right after the labels.
				if (rawFile.equals("total") ) {
					if (inputFiles.size() == 1) {
						continue;
					} else {
						filename = "total";
						outColInd = 1;
					}
				}
					

				String summaryname = filename + " - " + rawFile;
				
				System.out.println( "INFO: compiling peptide summary '" + summaryname + "'" );
				

				
				outCols.add(outColInd, Utils.stringList( 
						"",
						filename,
						rawFile,
						s.c_spectra,
						s.c_queries,
						Utils.formatValAndPercent(s.c_queries_assigned_target, s.c_queries),
						Utils.formatValAndPercent(s.c_queries_assigned_decoy, s.c_queries),
						Utils.format(s.getScoreThreshold(), "#.#####"),
						Utils.formatValAndPercent(s.get_c_spectra_sig(), s.c_spectra),
						Utils.formatValAndPercent(s.get_c_psm_sig(), s.c_queries_assigned_target)
						) );
				
				// The last value is decoy over target distinct peptides, labelled "peptide level
				// FDR" in column 0.
				outCols.get(outColInd).addAll( Utils.stringList( 
						"",
						s.c_sigpeptides,
						Utils.formatValAndPercent(s.c_sigpeptides_unique, s.c_sigpeptides),
						Utils.formatValAndPercent(s.c_sigpeptides_0tt, s.c_sigpeptides),
						Utils.formatValAndPercent(s.c_sigpeptides_1tt, s.c_sigpeptides),
						Utils.formatValAndPercent(s.c_sigpeptides_2tt, s.c_sigpeptides),
						Utils.formatValAndPercent(s.c_sigpeptides_0mcs, s.c_sigpeptides),
						Utils.formatValAndPercent(s.c_sigpeptides_1mcs, s.c_sigpeptides),
						Utils.formatValAndPercent(s.c_sigpeptides_2mcs, s.c_sigpeptides),
						Utils.formatValAndPercent(s.c_sigpeptides_3orMore_mcs, s.c_sigpeptides),
						s.c_sigpeptidesDecoy,
						Utils.formatPercent(s.c_sigpeptidesDecoy, s.c_sigpeptides)
				));
				
				
				Map<String,HashSet<String>> c_sigmodSites =	 s.c_sigmodSites;
				
				
				// Global modifications are extended before filling, so this column gets a cell for
				// every modification seen so far.
				globalVarMods.addAll( s.varMods );
				
				//fill out the mod columns according to current global position and mod name
				for (String varMod : globalVarMods) {
					if (c_sigmodSites.containsKey(varMod)) {
						outCols.get(outColInd).add( c_sigmodSites.get(varMod).size() + "");
					} else {
						outCols.get(outColInd).add( "" );
					}
				}
				
				

				
				// Only per-file ("all") and per-source summaries get columns in the peptide
				// tables.
				if (!rawFile.equals("total")) {
					summaries.put(summaryname,s);
				}

			}
			
			// Only the whole-file summary is merged into the totals, so each row is counted once
			// even when raw-source summaries exist.
			Map<Peptide,PeptideInfo> sigPeptides = fileSummary.peptidesSig;
			Map<Peptide,PeptideInfo> sigPeptidesDecoy = fileSummary.peptidesSigDecoy;

			for (Map.Entry<Peptide, PeptideInfo> e : sigPeptides.entrySet()) {
				Peptide pep = e.getKey();
				PeptideInfo pi = e.getValue();
				
				if (!c_totalSpectraPeptide.containsKey(pep) ) {
					c_totalSpectraPeptide.put(pep, pi.c_spectra);
				} else {
					c_totalSpectraPeptide.put(pep, c_totalSpectraPeptide.get(pep) + pi.c_spectra );
				}

				if (!c_totalPSMPeptide.containsKey(pep) ) {
					c_totalPSMPeptide.put(pep, pi.c_psm);
				} else {
					c_totalPSMPeptide.put(pep, c_totalPSMPeptide.get(pep) + pi.c_psm );
				}

				// Protein totals add each distinct peptide's spectra count under its protein set.
				if (!c_totalSpectraProtein.containsKey(pep.proteinSet) ) {
					c_totalSpectraProtein.put(pep.proteinSet, pi.c_spectra);
				} else {
					c_totalSpectraProtein.put(pep.proteinSet, c_totalSpectraProtein.get(pep.proteinSet) + pi.c_spectra );
				}

				c_totalPeptideProtein.put(pep.proteinSet, pep.sequence);
			}

			
			// The same merge for decoy peptides, into separate maps.
			for (Map.Entry<Peptide, PeptideInfo> e : sigPeptidesDecoy.entrySet()) {
				Peptide pep = e.getKey();
				PeptideInfo pi = e.getValue();
				
				if (!c_totalSpectraPeptideDecoy.containsKey(pep) ) {
					c_totalSpectraPeptideDecoy.put(pep, pi.c_spectra);
				} else {
					c_totalSpectraPeptideDecoy.put(pep, c_totalSpectraPeptideDecoy.get(pep) + pi.c_spectra );
				}
				if (!c_totalPSMPeptideDecoy.containsKey(pep) ) {
					c_totalPSMPeptideDecoy.put(pep, pi.c_psm);
				} else {
					c_totalPSMPeptideDecoy.put(pep, c_totalPSMPeptideDecoy.get(pep) + pi.c_psm );
				}
				if (!c_totalSpectraProteinDecoy.containsKey(pep.proteinSet) ) {
					c_totalSpectraProteinDecoy.put(pep.proteinSet, pi.c_spectra);
				} else {
					c_totalSpectraProteinDecoy.put(pep.proteinSet, c_totalSpectraProteinDecoy.get(pep.proteinSet) + pi.c_spectra );
				}
				


				c_totalPeptideProteinDecoy.put(pep.proteinSet, pep.sequence);
			}
			
			

		}

		System.out.println("INFO: writing summary table...");


		// Labels for the peptide block are added after all files so they line up with the values
		// appended to each summary column.
		outCols.get(0).add("");
		outCols.get(0).add(100.0*fdrCutoff + "% FDR " + fdrMethodForPeptideTable + " - peptides");
		outCols.get(0).add(100.0*fdrCutoff + "% FDR " + fdrMethodForPeptideTable + " - peptides with 1 protein");
		outCols.get(0).add(100.0*fdrCutoff + "% FDR " + fdrMethodForPeptideTable + " - peptides with 0 tryptic termini");
		outCols.get(0).add(100.0*fdrCutoff + "% FDR " + fdrMethodForPeptideTable + " - peptides with 1 tryptic termini");
		outCols.get(0).add(100.0*fdrCutoff + "% FDR " + fdrMethodForPeptideTable + " - peptides with 2 tryptic termini");
		outCols.get(0).add(100.0*fdrCutoff + "% FDR " + fdrMethodForPeptideTable + " - peptides with 0 missed cleavage sites");
		outCols.get(0).add(100.0*fdrCutoff + "% FDR " + fdrMethodForPeptideTable + " - peptides with 1 missed cleavage sites");
		outCols.get(0).add(100.0*fdrCutoff + "% FDR " + fdrMethodForPeptideTable + " - peptides with 2 missed cleavage sites");
		outCols.get(0).add(100.0*fdrCutoff + "% FDR " + fdrMethodForPeptideTable + " - peptides with 3 or more missed cleavage sites");
		outCols.get(0).add(100.0*fdrCutoff + "% FDR " + fdrMethodForPeptideTable + " - peptides decoy");
		outCols.get(0).add(100.0*fdrCutoff + "% FDR " + fdrMethodForPeptideTable + " - peptide level FDR");	
		
		
		// One label per modification in first-seen order, matching the cells appended per column.
		for (String varMod : globalVarMods) {
			outCols.get(0).add( 100.0*fdrCutoff + "% FDR " + fdrMethodForPeptideTable + " - count " + varMod + " sites" );	
		}
		

		// The summary goes to the "sum" file if given, otherwise to standard output.
		if (summaryFile != null) {
			BufferedWriter summary = new BufferedWriter(new FileWriter(summaryFile));
			summary.write( Utils.joinToColumns(outCols, "\t", "") );
			summary.close();
		} else {
			System.out.println( Utils.joinToColumns(outCols, "\t", "") );
		}
		
		
		if (outPepTable != null) {
			System.out.println("INFO: writing peptide table...");
			
			
			UOBufferedWriter out = new UOBufferedWriter(new FileWriter(outPepTable));
			
			String[] headerPeptide = {"peptide sequence","missed cleavage sites","number of proteins","proteins","tryptic termini (1st protein)","start pos (1st protein)","start pos (all)",
					"previous aa (1st protein)","next aa (1st protein)","n-term class","c-term class","peptide class"};
			List<String> header = new ArrayList<String>(Arrays.asList(headerPeptide));
			header.add("total spectra peptide");
			header.add("total PSM peptide");
			header.add("total peptides protein");
			header.add("total spectra protein");

			// Spectra columns come first, then PSM columns, both in the order of summaries that
			// the value loops below also follow.
			for (String summaryName : summaries.keySet()) {
				header.add(summaryName + " - spectra");
			}
			for (String summaryName : summaries.keySet()) {
				header.add(summaryName + " - psms");
			}
			
			out.writeLine( Utils.join(header, "\t") );
			
			// Rows follow the Peptide ordering of the merged target map.
			for (Peptide pep: c_totalSpectraPeptide.keySet()) {
				
				UOPeptideClassifier.PeptideClass pepClass = null;
				if (peptideClassifier != null) {
					// Classification uses the whole protein set, not just the first protein.
					pepClass = peptideClassifier.classify(pep.proteinSet);
				}

				List<Object> o = new ArrayList<Object>();
				o.addAll(Arrays.asList( 
						pep.sequence,
						pep.mcs,
						pep.c_proteins,
						pep.getProteinString(),
						pep.ntt,
						pep.startPos,
						pep.startPosAll,
						pep.ntermAA,
						pep.ctermAA,
						pep.ntermClass,
						pep.ctermClass,
						pepClass,
						c_totalSpectraPeptide.get(pep),
						c_totalPSMPeptide.get(pep),
						c_totalPeptideProtein.get(pep.proteinSet).size(),
						c_totalSpectraProtein.get(pep.proteinSet)
						));
					
				// A lookup uses Peptide equality; an empty cell means that summary had no
				// significant PSM for this peptide.
				for (Summary s : summaries.values()) {
					Map<Peptide,PeptideInfo> sigPeptides = s.peptidesSig;
						
					if (sigPeptides.containsKey(pep)) {
						PeptideInfo pi = sigPeptides.get(pep);
						o.add(pi.c_spectra);
					} else {
						o.add( "" );
					}
				}
				
				
				for (Summary s : summaries.values()) {
					Map<Peptide,PeptideInfo> sigPeptides = s.peptidesSig;
					if (sigPeptides.containsKey(pep)) {
						o.add(sigPeptides.get(pep).c_psm);
					} else {
						o.add( "" );
					}
				}
				
				out.writeLine( Utils.join(o, "\t") );
			}
			

			out.close();
		}

		
		if (outDecoyTable != null) {
			// Decoy table: same total and per-summary layout as the peptide table, without
			// position, flanking and class columns.
			UOBufferedWriter out  = new UOBufferedWriter(new FileWriter(outDecoyTable));
			
			String[] headerPeptide = {"peptide sequence","missed cleavage sites","number of proteins","proteins","tryptic termini (1st protein)"};
			List<String> header = new ArrayList<String>(Arrays.asList(headerPeptide));
			header.add("total spectra peptide");
			header.add("total PSM peptide");
			header.add("total peptides protein");
			header.add("total spectra protein");
			for (String summaryName : summaries.keySet()) {
				header.add(summaryName + " - spectra");
			}
			for (String summaryName : summaries.keySet()) {
				header.add(summaryName + " - psms");
			}

			
			out.writeLine( Utils.join(header, "\t") );

			for (Map.Entry<Peptide, Integer> e : c_totalSpectraPeptideDecoy.entrySet()) {
				Peptide pep = e.getKey();
				
				List<Object> o = new ArrayList<Object>();
				o.addAll(Arrays.asList( 
						pep.sequence,
						pep.mcs,
						pep.c_proteins, 
						pep.getProteinString(),
						pep.ntt,
						c_totalSpectraPeptideDecoy.get(pep),
						c_totalPSMPeptideDecoy.get(pep),
						c_totalPeptideProteinDecoy.get(pep.proteinSet).size(), 
						c_totalSpectraProteinDecoy.get(pep.proteinSet)
						));
				
				for (Summary s : summaries.values()) {
					Map<Peptide,PeptideInfo> sigPeptidesDecoy = s.peptidesSigDecoy;
					if (sigPeptidesDecoy.containsKey(pep)) {
						PeptideInfo pi = sigPeptidesDecoy.get(pep);
						o.add( pi.c_spectra );
					} else {
						o.add( "" );
					}
				}
				
				
				for (Summary s : summaries.values()) {
					Map<Peptide,PeptideInfo> sigPeptidesDecoy = s.peptidesSigDecoy;
					if (sigPeptidesDecoy.containsKey(pep)) {
						o.add( sigPeptidesDecoy.get(pep).c_psm );
					} else {
						o.add( "" );
					}
				}
				
				out.writeLine( Utils.join(o, "\t") );
			}

			out.close();
			
		}
		

		
		
		System.out.println("INFO: done!");
	}

}
