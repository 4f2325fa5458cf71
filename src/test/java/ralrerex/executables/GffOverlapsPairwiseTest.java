/*
 * Checks that GffOverlapsPairwise writes a header naming both input files, then one row per
 * overlapping pair of features with both lengths and the length of their intersection. The header
 * and track lines of the first file add no rows.
 */
package ralrerex.executables;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

import ralrerex.TempFiles;

public class GffOverlapsPairwiseTest {

	@Rule
	public TempFiles tmp = new TempFiles();

	@Test
	public void writesOneRowPerOverlappingPair() throws Exception {
		File a = tmp.file("a.gff3", "##gff-version 3", "track name=\"a\"", "c\ts\tCDS\t1\t100\t.\t+\t.\tID=a1",
				"c\ts\tCDS\t200\t300\t.\t-\t.\tID=a2", "c\ts\tCDS\t500\t600\t.\t+\t.\tID=a3");
		File b = tmp.file("b.gff3", "c\ts\tCDS\t50\t250\t.\t+\t.\tID=b1", "c\ts\tCDS\t90\t95\t.\t+\t.\tID=b2",
				"c\ts\tCDS\t700\t800\t.\t+\t.\tID=b3");
		File out = new File(tmp.getRoot(), "out.tsv");

		GffOverlapsPairwise.main(new String[] { a.getPath(), b.getPath(), out.getPath() });

		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals("idA - a.gff3\tidB - b.gff3\tlength A\tlength B\tlength intersect", lines.get(0));
		List<String> rows = lines.subList(1, lines.size());
		// Sorting makes the check independent of the order in which rows are written.
		Collections.sort(rows);
		// Ends are inclusive: a1 at 1..100 and b1 at 50..250 have lengths 100 and 201 and overlap
		// on 50..100, which is 51 bases. a3 and b3 overlap nothing.
		assertEquals(Arrays.asList("a1\tb1\t100\t201\t51", "a1\tb2\t100\t6\t6", "a2\tb1\t101\t201\t51"), rows);
	}
}
