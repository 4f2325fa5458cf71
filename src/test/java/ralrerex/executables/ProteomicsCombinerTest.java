/*
 * Tests ProteomicsCombiner on Mascot-style PSM tables. One test merges two files into summary,
 * peptide and decoy tables. The other checks, for every FDR method, which score and q-value
 * columns set the score threshold. Rows are written with '|' and turned into tabs so cells are
 * easy to count. The second test sets the static fdrCutoff before building summaries.
 */
package ralrerex.executables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

import ralrerex.TempFiles;

import ralrerex.executables.ProteomicsCombiner.FDRMethod;
import ralrerex.executables.ProteomicsCombiner.MascotSummary;
import ralrerex.executables.ProteomicsCombiner.Summary;

public class ProteomicsCombinerTest {

	@Rule
	public TempFiles tmp = new TempFiles();

	static final String HEADER = "query source|query scans|psm sequence|psm missed cleavage sites|psm proteins|psm count proteins"
			+ "|psm tryptic termini|psm start positions|psm n-termini|psm c-termini|psm modifications|psm ionscore|psm qvalue"
			+ "|psm decoy ionscore|psm decoy qvalue|psm decoy sequence|psm decoy mcs|psm decoy proteins|psm decoy count proteins|psm decoy ntt";

	@Test
	public void combinesFilesIntoSummaryPeptideAndDecoyTables() throws Exception {
		// File a holds raw file r1 with two queries and r2 with one; only the second r1 query has
		// a decoy hit.
		File a = tmp.file("a.tsv", HEADER.replace('|', '\t'),
				"r1|1|PEPTIDEK|0|P1|1|2|10|K|A||50|0.001|||||||".replace('|', '\t'),
				"r1|2|SHAREDK|1|P3;P2|2|1;2|7;5|K;R|G;-|3:Oxidation|40|0.005|20|0.001|DECOYK|0|rev_P1|1|1".replace('|', '\t'),
				"r2|1|PEPTIDEK|0|P1|1|2|10|K|A||30|0.5|||||||".replace('|', '\t'));
		File b = tmp.file("b.tsv", HEADER.replace('|', '\t'),
				"r3|3|PEPTIDEK|0|P1|1|2|10|K|A||45|0.002|||||||".replace('|', '\t'));
		// P2's sequence spans two lines and joins to MSHAREDK, equal to P3.
		File fasta = tmp.file("db.fasta", ">P1 first", "MPEPTIDEK", ">P2", "MSHA", "REDK", ">P3", "MSHAREDK");
		File out = new File(tmp.getRoot(), "peptides.tsv");
		File dec = new File(tmp.getRoot(), "decoys.tsv");
		File sum = new File(tmp.getRoot(), "summary.tsv");

		ProteomicsCombiner.main(new String[] { "-in", a.getPath(), b.getPath(), "-all", "-out", out.getPath(), "-dec",
				dec.getPath(), "-sum", sum.getPath(), "-fasta", fasta.getPath() });

		List<String> summary = Files.readAllLines(sum.toPath());
		assertEquals("filename|total|a.tsv|a.tsv|a.tsv|b.tsv|b.tsv", summary.get(1).replace('\t', '|'));
		assertEquals("raw files|total|all|r1|r2|all|r3", summary.get(2).replace('\t', '|'));
		// Spectra sum the query scans column: r1 has 1 + 2 = 3, r2 has 1 and r3 has 3, so a.tsv
		// has 4 and the total is 7.
		assertEquals("spectra|7|4|3|1|3|3", summary.get(3).replace('\t', '|'));
		// Decoy shares count queries: one of four overall is 25%, and one of r1's two is 50%.
		assertEquals("queries assigned decoy|1 (25%)|1 (33.33%)|1 (50%)|0 (0%)|0 (0%)|0 (0%)", summary.get(6).replace('\t', '|'));
		assertEquals("1.0% FDR ionscore - threshold||40|||45|", summary.get(7).replace('\t', '|'));
		// At 1% FDR the r2 query, with q-value 0.5, drops out, leaving 3 of 4 PSMs; a.tsv keeps 2
		// of 3.
		assertEquals("1.0% FDR ionscore - PSMs|3 (75%)|2 (66.67%)|2 (100%)||1 (100%)|1 (100%)", summary.get(9).replace('\t', '|'));
		assertEquals("1.0% FDR ionscore - peptides|2|2|2|0|1|1", summary.get(11).replace('\t', '|'));
		assertTrue(summary.get(21), summary.get(21).startsWith("1.0% FDR ionscore - peptide level FDR|50%|50%|50%|".replace('|', '\t')));
		// SHAREDK's 3:Oxidation is the only modification site.
		assertEquals("1.0% FDR ionscore - count Oxidation sites|1|1|1|||", summary.get(22).replace('\t', '|'));

		List<String> peptides = Files.readAllLines(out.toPath());
		assertEquals(3, peptides.size());
		assertTrue(peptides.get(0).endsWith("a.tsv - all - spectra\ta.tsv - r1 - spectra\ta.tsv - r2 - spectra\tb.tsv - all - spectra"
				+ "\tb.tsv - r3 - spectra\ta.tsv - all - psms\ta.tsv - r1 - psms\ta.tsv - r2 - psms\tb.tsv - all - psms\tb.tsv - r3 - psms"));
		assertEquals("PEPTIDEK|0|1|P1|2|10|10|K|A|TRYPTIC_BEFORE_P|TRYPTIC|CLASS1A|4|2|1|4|1|1||3|3|1|1||1|1", peptides.get(1).replace('\t', '|'));
		// The proteins come out sorted as P2;P3, and the start positions 7;5 follow them as 5;7.
		assertEquals("SHAREDK|1|2|P2;P3|2|5|5;7|R|-|TRYPTIC|PROTEIN_TERM|CLASS3A|2|1|1|2|2|2||||1|1|||", peptides.get(2).replace('\t', '|'));

		List<String> decoys = Files.readAllLines(dec.toPath());
		assertEquals(2, decoys.size());
		assertEquals("DECOYK|0|1|rev_P1|1|2|1|1|2|2|2||||1|1|||", decoys.get(1).replace('\t', '|'));
	}

	@Test
	public void eachSigMethodReadsItsOwnScoreAndQValueColumns() {
		ProteomicsCombiner.fdrCutoff = 0.01;
		List<String> headers = Arrays.asList(("query scans|psm sequence|psm missed cleavage sites|psm proteins|psm count proteins"
				+ "|psm tryptic termini|psm start positions|psm n-termini|psm c-termini|psm modifications"
				+ "|psm ionscore|psm qvalue|psm percolatorscore|psm percolator qvalue|psm percolator qvalue simple"
				+ "|psm prophet prob|psm prophet qvalue|psm msgfSpecProb score|psm msgfSpecProb qvalue|psm msgf score|psm msgf qvalue"
				+ "|psm decoy ionscore|psm decoy qvalue|psm decoy percolator qvalue|psm decoy percolator qvalue simple"
				+ "|psm decoy prophet qvalue|psm decoy msgfSpecProb qvalue|psm decoy msgf qvalue").split("\\|"));
		// The -1 limit keeps the trailing empty decoy cells. In each method's q-value column
		// exactly one query has 0. For ionscore, q1 scores 11 with q-value 0.5 and q2 scores 12
		// with 0, so only q2 is significant and the threshold is 12.
		String[] q1 = "1|PEPK|0|P1|1|2|1|-|A||11|0.5|21|0|0.5|31|0|41|0.5|51|0||||||||".split("\\|", -1);
		String[] q2 = "1|PEPK|0|P1|1|2|1|-|A||12|0|22|0.5|0|32|0.5|42|0|52|0.5||||||||".split("\\|", -1);
		// in the order of FDRMethod: ionscore, percolator, percscore, prophet, msgf, msgf_pnnl, probabilityBased
		double[] thresholds = { 12, 21, 22, 31, 42, 51, 21 };
		for (FDRMethod method : FDRMethod.values()) {
			// A fresh summary is built for each method, so counts from one method do not carry
			// over.
			Summary s = new MascotSummary(headers, method, true);
			s.addQuery(q1);
			s.addQuery(q2);
			assertEquals(method.name(), thresholds[method.ordinal()], s.getScoreThreshold(), 0);
			assertEquals(method.name(), Integer.valueOf(1), s.get_c_psm_sig());
		}
	}
}
