/*
 * Checks the CLIUtils option helpers against a set in which in is required and takes several
 * values, ref and orf are optional and multi-valued, and out takes one value.
 */
package ralrerex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.security.InvalidParameterException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Options;
import org.junit.Test;

public class CLIUtilsTest {

	static final Options options = new Options()
			.addOption(CLIUtils.createArgOption("ref", "input", "reference", false, true))
			.addOption(CLIUtils.createArgOption("orf", "input", "orfs", false, true))
			.addOption(CLIUtils.createArgOption("out", "output", "output", false, false))
			.addOption(CLIUtils.createArgOption("in", "input", "inputs", true, true));

	static CommandLine parse(String... args) throws Exception {
		return new DefaultParser().parse(options, args);
	}

	@Test
	public void optionsGiveValuesAndFiles() throws Exception {
		// The single argument "H37Ra a.gff3" yields two ref values, and -in takes both of the
		// files that follow it.
		CommandLine cli = parse("-ref", "H37Ra a.gff3", "-in", "x.tsv", "y.tsv", "-out", "o.tsv");
		assertArrayEquals(new String[] { "H37Ra", "a.gff3" }, cli.getOptionValues("ref"));
		assertArrayEquals(new File[] { new File("x.tsv"), new File("y.tsv") }, CLIUtils.getFileArray(cli, "in"));
		assertEquals(new File("o.tsv"), CLIUtils.getFileOption(cli, "out", true));
		// An option that was not given yields null from both helpers.
		assertNull(CLIUtils.getFileOption(cli, "orf", false));
		assertNull(CLIUtils.getFileArray(cli, "orf"));
		// Leaving out the required -in makes parsing fail.
		assertThrows(MissingOptionException.class, () -> parse("-out", "o.tsv"));
	}

	@Test
	public void validateOptionsLimitsRepeatsPerAnnotationSource() throws Exception {
		// Two -ref options are allowed, but two -orf options make validateOptions throw with a
		// message naming in-silico ORFs.
		assertTrue(CLIUtils.validateOptions(parse("-in", "x", "-ref", "a", "-ref", "b", "-orf", "c")));
		CommandLine twice = parse("-in", "x", "-orf", "a", "-orf", "b");
		assertEquals("ERROR: input argument in-silico ORFs is specified more than 1 time",
				assertThrows(InvalidParameterException.class, () -> CLIUtils.validateOptions(twice)).getMessage());
	}
}
