/*
 * Feeds PeptideClassifier a peptide table, a gene-to-protein map and a list of protein groups, and
 * checks the class appended to each line. The decoy and contaminant prefixes are passed as the
 * last two arguments.
 */
package ralrerex.executables;

import static org.junit.Assert.assertEquals;

import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;

import org.junit.Rule;
import org.junit.Test;

import ralrerex.TempFiles;

public class PeptideClassifierTest {

	@Rule
	public TempFiles tmp = new TempFiles();

	@Test
	public void classifiesEachPeptideLine() throws Exception {
		File peptides = tmp.file("peptides.tsv", "Decoy_X\tp1", "Contaminant_Y\tp2", "P1\tp3", "P2b,P2a\tp4", "P3a,P3b\tp5",
				"P4,P5\tp6", "P3a,P3c\tp7", "P3c,P3a,P3b\tp8", "P1,P4\tp9",
				"U1,U2\tp10", "U3,U4\tp11");
		File map = tmp.file("map", "G1\tP1", "G2\tP2a", "G2\tP2b", "G3\tP3a", "G3\tP3b", "G3\tP3c", "G4\tP4", "G5\tP5");
		File analysis = tmp.file("analysis", "P2a,P2b", "P3a,P3b", "P4,P5", "U1,U2");
		StringWriter out = new StringWriter();
		// The static out writer is replaced so the output can be read back from the StringWriter.
		PeptideClassifier.out = new BufferedWriter(out);

		PeptideClassifier.main(new String[] { peptides.getPath(), map.getPath(), analysis.getPath(), "Decoy", "Contaminant" });

		// Proteins missing from the map, U1 to U4, still get 2a.
		assertEquals("Decoy_X\tp1\tREV\nContaminant_Y\tp2\tCONT\nP1\tp3\t1a\nP2b,P2a\tp4\t1b\nP3a,P3b\tp5\t2a\nP4,P5\tp6\t3a\n"
				+ "P3a,P3c\tp7\t2a\nP3c,P3a,P3b\tp8\t2b\nP1,P4\tp9\t3b\nU1,U2\tp10\t2a\nU3,U4\tp11\t2a\n", out.toString());
	}
}
