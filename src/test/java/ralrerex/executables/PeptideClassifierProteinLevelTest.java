/*
 * Runs PeptideClassifierProteinLevel on a small table of protein groups and a FASTA database, with
 * and without a gene model, and checks the protein class appended to each row. A further test runs
 * it in a child JVM to read its exit status.
 */
package ralrerex.executables;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

import ralrerex.TempFiles;

public class PeptideClassifierProteinLevelTest {

	@Rule
	public TempFiles tmp = new TempFiles();

	List<String> classes(String... model) throws Exception {
		File in = tmp.file("groups" + model.length, "ids\tx", "D1\t1", "A1;A2\t2", "B1;B2\t3", "B1;B2;B3\t4", "C1;C2\t5", "A1;B1\t6");
		// A1's sequence spans two lines and reads as MKKK, the same as A2; C1 and C2 also share a
		// sequence.
		File fasta = tmp.file("db" + model.length, ">A1 first", "MKK", "K", ">A2", "MKKK", ">B1", "MLLL", ">B2", "MPPP", ">B3", "MRRR",
				">C1", "MQQQ", ">C2", "MQQQ", ">D1", "MSSS");
		File out = new File(tmp.getRoot(), "out" + model.length);
		String[] args = { "-in", in.getPath(), "-fasta", fasta.getPath(), "-out", out.getPath() };
		if (model.length > 0) {
			// copyOf pads the array with two nulls, which are then filled with -model and the
			// model file.
			args = Arrays.copyOf(args, 8);
			args[6] = "-model";
			args[7] = tmp.file("model", model).getPath();
		}
		PeptideClassifierProteinLevel.main(args);
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals("ids\tx\tprotein class", lines.get(0));
		return lines.subList(1, lines.size());
	}

	@Test
	public void classifiesProteinGroupsByGeneModel() throws Exception {
		// In this model C1 and C2 map to different genes, GC and GC2, while A1 and A2 share GA.
		assertEquals(Arrays.asList("D1\t1\t1a", "A1;A2\t2\t1b", "B1;B2\t3\t2a", "B1;B2;B3\t4\t2b", "C1;C2\t5\t3a", "A1;B1\t6\t3b"),
				classes("GA\tA1", "GA\tA2", "GB\tB1", "GB\tB2", "GB\tB3", "GC\tC1", "GC2\tC2", "GD\tD1"));
	}

	@Test
	public void withoutModelEveryProteinIsItsOwnGene() throws Exception {
		assertEquals(Arrays.asList("D1\t1\t1a", "A1;A2\t2\t3a", "B1;B2\t3\t3b", "B1;B2;B3\t4\t3b", "C1;C2\t5\t3a", "A1;B1\t6\t3b"),
				classes());
	}

	@Test
	public void anExistingOutputFileEndsWithFailure() throws Exception {
		// The output file already exists before the run. A separate JVM is used so that its exit
		// status can be read with waitFor.
		File out = tmp.file("out.tsv");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				PeptideClassifierProteinLevel.class.getName(), "-in", "x", "-fasta", "y", "-out", out.getPath()).inheritIO().start();
		assertEquals(1, p.waitFor());
	}
}
