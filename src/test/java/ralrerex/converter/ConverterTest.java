/*
 * Runs three converters on small temporary input files and compares the files they write line by
 * line: position-specific counts to wiggle tracks, RepSeek output to GFF3 and wiggle, and short
 * ORF tables to CDS features. Each test reads its outputs back through read, which looks the names
 * up in the temporary folder.
 */
package ralrerex.converter;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

import ralrerex.TempFiles;

public class ConverterTest {

	@Rule
	public TempFiles tmp = new TempFiles();

	List<String> read(String name) throws Exception {
		return Files.readAllLines(new File(tmp.getRoot(), name).toPath());
	}

	@Test
	public void positionSpecificCountsToAbsoluteAndNormalizedWiggle() throws Exception {
		// The blank line among the counts adds no wiggle value, so three values follow the two
		// header lines, and viewLimits ends at the largest total, 4.
		File counts = tmp.file("c.tsv", "pos\ttotal\tplus\tminus", "1\t2\t1\t1", "2\t4\t4\t0", "", "3\t0\t0\t0");

		PositionSpecificCounts2WIG.main(new String[] { counts.getPath(), "t", "chr" });
		assertEquals(Arrays.asList("track type=wiggle_0 name=\"t: reads tot\" graphType=chart scaleType=log viewLimits=0:4",
				"fixedStep chrom=chr start=1 step=1 span=1", "2", "4", "0"), read("c.tsv.total.wig"));
		assertEquals(Arrays.asList("1", "4", "0"), read("c.tsv.plus.wig").subList(2, 5));
		assertEquals(false, new File(tmp.getRoot(), "c.tsv.normalized.total.wig").exists());

		// With the fourth argument 6 the normalized tracks appear: the totals 2 and 4 become 1.0
		// and 2.0 and viewLimits follows the new maximum, while plus and minus keep their raw
		// values, written as decimals.
		PositionSpecificCounts2WIG.main(new String[] { counts.getPath(), "t", "chr", "6" });
		assertEquals(Arrays.asList("track type=wiggle_0 name=\"t: norm.reads tot\" graphType=chart scaleType=log viewLimits=0:2.0",
				"fixedStep chrom=chr start=1 step=1 span=1", "1.0", "2.0", "0.0"), read("c.tsv.normalized.total.wig"));
		assertEquals(Arrays.asList("1.0", "4.0", "0.0"), read("c.tsv.normalized.plus.wig").subList(2, 5));
		assertEquals(Arrays.asList("1.0", "0.0", "0.0"), read("c.tsv.normalized.minus.wig").subList(2, 5));
	}

	@Test
	public void repSeekToRepeatRegionsConnectedExonsAndWiggle() throws Exception {
		// Positions 1 and 2 are adjacent and merge into one repeat region 1..2, while 5 stands
		// alone. The d line is a direct repeat of length 5 at 10 and 50; the i line is an inverted
		// one of length 4 at 20 and 70.
		File in = tmp.file("rs.txt", "TableR 1 2.0", "TableR 2 3.0", "TableR 5 1.5", "d\t10\t50\t5", "i\t20\t70\t4");

		RepSeek2GFF.main(new String[] { "-in", in.getPath(), "-out", new File(tmp.getRoot(), "rs.gff3").getPath(), "-seqid", "chr" });

		assertEquals(Arrays.asList("##gff-version 3",
				"chr\tRepSeek2GFF\trepeat_region\t1\t2\t.\t+\t.\tID=repeat-region;pseudo=false;start=1;stop=2;length=2;color=0,0,178\t",
				"chr\tRepSeek2GFF\trepeat_region\t5\t5\t.\t+\t.\tID=repeat-region;pseudo=false;start=5;stop=5;length=1;color=0,0,178\t"),
				read("rs.gff3"));
		// Only the inverted repeat's second copy lies on the minus strand, and both copies of a
		// repeat share one Parent.
		assertEquals(Arrays.asList("##gff-version 3", "#track name=\"long repeats\" color=128,128,128",
				"chr\tRepSeek2GFF\texon\t10\t14\t.\t+\t.\tParent=directRepeat1;length=5\t",
				"chr\tRepSeek2GFF\texon\t50\t54\t.\t+\t.\tParent=directRepeat1;length=5\t",
				"chr\tRepSeek2GFF\texon\t20\t23\t.\t+\t.\tParent=invertedRepeat1;length=4\t",
				"chr\tRepSeek2GFF\texon\t70\t73\t.\t-\t.\tParent=invertedRepeat1;length=4\t"), read("rs.connected.gff3"));
		// Positions 3 and 4 have no TableR entry and are written as 1.
		assertEquals(Arrays.asList("track type=wiggle_0 name=\"rs.txt\" graphType=chart scaleType=log viewLimits=0:3.0",
				"fixedStep chrom=chr start=1 step=1 span=1", "2.0", "3.0", "1", "1", "1.5"), read("rs.wig"));
	}

	@Test
	public void shortORFsToCdsFeatures() throws Exception {
		File in = tmp.file("orfs.tsv", "id\tstart\tend\tstrand\tlen\trank", "o1\t10\t39\t+\t30\t1", "o2\t50\t80\t-\t31\t2");

		ShortORFs2GFF.main(new String[] { "-in", in.getPath(), "-out", new File(tmp.getRoot(), "orfs.gff3").getPath(), "-seqid",
				"chr", "-source", "pred" });

		// The -source value replaces the class name in column 2, and each ID is built from the
		// rank column.
		assertEquals(Arrays.asList("##gff-version 3", "chr\tpred\tCDS\t10\t39\t.\t+\t.\tID=shortORF_rank1;pseudo=false;color=255,175,175\t",
				"chr\tpred\tCDS\t50\t80\t.\t-\t.\tID=shortORF_rank2;pseudo=false;color=255,175,175\t"), read("orfs.gff3"));
	}
}
