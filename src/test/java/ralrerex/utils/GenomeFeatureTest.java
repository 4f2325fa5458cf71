/*
 * Tests GenomeFeatureSet indexing and id generation from a small GFF3 file, GenomeLocation parsing
 * and sequence extraction, and the translation of a feature into a protein FASTA entry on both
 * strands.
 */
package ralrerex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;

import ralrerex.TempFiles;

import ralrerex.utils.GenomeFeatureSet.AnnotationSource;
import ralrerex.utils.GenomeLocation.Strand;

public class GenomeFeatureTest {

	@Rule
	public TempFiles tmp = new TempFiles();

	@Test
	public void featureSetIndexesFeaturesAndGeneratesIds() throws Exception {
		File gff = tmp.file("a.gff3", "##gff-version 3", "chr\ts\tCDS\t1\t12\t.\t+\t0\tID=Rv0001%20dnaA",
				"chr\ts\tCDS\t3\t14\t.\t-\t0\tID=g2", "chr\ts\tgene\t1\t12\t.\t+\t.\tID=g3",
				"chr\ts\tCDS\t20\t40\t.\t+\t.\tID=p1;pseudo=true", "chr\ts\tCDS\t5\t12\t.\t+\t.\tID=g4;idRedundancy=_2of3");
		// The static prefix is set before any id is generated and begins each generated id.
		AnnotationSource.prefix = "RSQ_";

		// Without a reference name the pseudo feature p1 is left out, leaving 4 features. Rv0001
		// and g3 share 1..12 on plus, so byLocation has 3 keys.
		GenomeFeatureSet set = new GenomeFeatureSet(gff, AnnotationSource.ENSEMBL, false);
		assertEquals(4, set.size());
		GenomeFeature first = set.byId.get("Rv0001 dnaA");
		assertEquals(first, set.byLocation.get(new GenomeLocation(1, 12, Strand.PLUS, "chr")));
		assertEquals(3, set.byLocation.size());
		assertEquals(Arrays.asList(set.byId.get("g4"), first), new ArrayList<>(set.byEndPosition.get(new GenomeLocation(12, 12, "chr"))));
		// Minus-strand g2, at 3..14, is found under -3, its start negated.
		assertEquals(set.byId.get("g2"), set.byEndPosition.get(new GenomeLocation(-3, -3, "chr")).first());
		// The id keeps only the text before the decoded space. A gene gets _gene, and idRedundancy
		// _2of3 gives _2. With true, the short source name is returned instead.
		assertEquals("RSQ_ENSRv0001", set.generateId(first, false));
		assertEquals("RSQ_ENSg3_gene", set.generateId(set.byId.get("g3"), false));
		assertEquals("RSQ_ENSg4_2", set.generateId(set.byId.get("g4"), false));
		assertEquals("ens", set.generateId(first, true));

		GenomeFeatureSet ref = new GenomeFeatureSet(gff, AnnotationSource.ENSEMBL, "H37Ra", true);
		// With the reference name H37Ra, p1 is kept and its generated id ends in _p.
		assertEquals(5, ref.size());
		assertEquals("RSQ_H37Rag2", ref.generateId(ref.byId.get("g2"), false));
		assertEquals("RSQ_H37Rap1_p", ref.generateId(ref.byId.get("p1"), false));
		assertEquals("H37Ra", ref.generateId(ref.byId.get("g2"), true));
	}

	@Test
	public void locationsParseGenBankAndSignedCoordinates() throws Exception {
		assertEquals("10..20(-)", new GenomeLocation("complement(10..20)", "c").toString());
		assertEquals("1..300(+)", new GenomeLocation("<1..>300", "c").toString());
		assertEquals("42..43(+)", new GenomeLocation("42", "c").toString());
		// Negative coordinates and a start above the end both read as the minus strand.
		assertEquals("100..200(-)", new GenomeLocation(-200, -100, "c").toString());
		assertEquals("100..200(-)", new GenomeLocation(200, 100, "c").toString());
		assertThrows(Exception.class, () -> new GenomeLocation("join(1..5,7..9)", "c"));
		assertThrows(Exception.class, () -> new GenomeLocation(5, -5, "c"));
		assertThrows(Exception.class, () -> new GenomeLocation(0, 4, "c"));
		assertThrows(Exception.class, () -> new GenomeLocation(20, 10, Strand.PLUS, "c"));
		StringBuilder seq = new StringBuilder("ACGTACGTAC");
		// Positions past the 10-base sequence come back as '-'. On minus, the slice TAC-- is
		// reverse-complemented to --GTA with its gaps kept.
		assertEquals("TAC--", new GenomeLocation(8, 12, Strand.PLUS, "c").getSequence(seq));
		assertEquals("--GTA", new GenomeLocation(8, 12, Strand.MINUS, "c").getSequence(seq));
	}

	@Test
	public void featureToProteinFastaOnBothStrands() throws Exception {
		GenomeFeature plus = new GenomeFeature("c\ts\tCDS\t1\t12\t.\t+\t0\tID=f1");
		// GTG AAA TTT TAA reads V K F plus a stop. With both flags set, the start codon becomes M
		// and a >f1 header line comes first; the final stop is dropped either way.
		assertEquals(">f1" + System.lineSeparator() + "MKF", plus.toFastaEntry(new StringBuilder("GTGAAATTTTAACC"), true, true));
		assertEquals("VKF", plus.toFastaEntry(new StringBuilder("GTGAAATTTTAACC"), false, false));

		GenomeFeature minus = new GenomeFeature("c\ts\tCDS\t3\t17\t.\t-\t0\tID=f2");
		// reverse complement of TTATTACTTTTTCAT is ATGAAAAAGTAATAA: M K K * (internal stop kept) and final stop dropped
		assertEquals("MKK*", minus.toFastaEntry(new StringBuilder("GGTTATTACTTTTTCATGG"), false, false));
	}
}
