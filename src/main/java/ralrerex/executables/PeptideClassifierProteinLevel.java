/*
 * Classifies protein groups by how their members relate through shared sequence and shared gene.
 * main parses the options, reads the FASTA into accession→sequence and inverts that map to
 * sequence→accessions. It then loads the gene-protein mapping or, without one, treats each protein
 * as its own gene. The first column of each input line is split on ';' into a group, its members
 * are mapped to genes, and the class is appended as a new column; a tab in the first line marks it
 * as a header.
 */
package ralrerex.executables;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import ralrerex.utils.CLIUtils;
import ralrerex.utils.FastaReader;
import ralrerex.utils.UOBufferedWriter;
import ralrerex.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class PeptideClassifierProteinLevel
{
	/**
	 * Options are registered in the instance initializer of an anonymous subclass, so they exist
	 * once the class loads, before parsing or help output.
	 */
	public static Options options = new Options()
	{
		{
			addOption(CLIUtils.createArgOption("in"
					, "input"
					, "a list of protein-group ids (or a table with protein-group ids in the first column)"
					, true
					, false
					));
			
			addOption(CLIUtils.createArgOption("fasta"
					, "input"
					, "the fasta file used for the search"
					, true
					, false
					));
			
			addOption(CLIUtils.createArgOption("model"
					, "input"
					, "the gene-protein mapping in GENE<TAB>PROTEIN format (one line per protein), if omitted every protein is a gene"
					, false
					, false
					));
			
			addOption(CLIUtils.createArgOption("out"
					, "output"
					, "the input list/table extended by a protein-class column (tsv file)"
					, true
					, false));
		}
	};
	
	public static void printUsageAndExit()
	{
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("java -jar PeptideClassifierProteinLevel.jar", "PeptideClassifierProteinLevel by Jane Doe", options, null, true);
		System.exit(0);
	}
	
	public static void main(String[] args) throws IOException
	{
		if(args.length > 0 && args[0].equals("debug"))
		{
			args = new String[] {
					"-in"
					,"C:/User/Studium/phd/Colleague/Hemolymph/proteinsAmbiguous_fdr0.002__.tsv"
					,"-fasta"
					,"C:/User/Studium/phd/Colleague/Hemolymph/bw_droso_2010_pDCR.fasta"
					,"-model"
					,"C:/User/Studium/phd/Colleague/Hemolymph/gene_protein_mapping.tsv"
					,"-out"
					,"C:/User/Studium/phd/Colleague/Hemolymph/proteinsAmbiguous_fdr0.002_classified.tsv"
			};
		}
		
		
		CommandLine cli = null;
		try
		{
			// On a parse error the message and usage are printed and the process exits, so cli is
			// set on every path that continues.
			cli = new DefaultParser().parse(options, args);
		}
		catch(ParseException e)
		{
			System.out.println(e.getMessage());
			printUsageAndExit();
		}
		
		File proteinFile = CLIUtils.getFileOption(cli, "in", false);
		File fastaFile = CLIUtils.getFileOption(cli, "fasta", false);
		File modelFile = CLIUtils.getFileOption(cli, "model", false);
		File outFile = CLIUtils.getFileOption(cli, "out", true);
		
		// === load fasta
		Map<String, String> fastaMap = FastaReader.readFile(fastaFile, FastaReader.headerUpToFirstWhitespace);
		
		// Accessions with identical sequences share one key, which lets a group be tested for
		// being exactly all entries with one sequence.
		SetMultimap<String, String> protsBySeq = HashMultimap.create();
		for(Map.Entry<String, String> e : fastaMap.entrySet())
			protsBySeq.put(e.getValue(), e.getKey());
		
		Map<String, String> geneByProtein = new HashMap<>();
		SetMultimap<String, String> proteinsByGene = HashMultimap.create();
		
		// === load model / initialize
		if(modelFile != null)	// load from model
		{
			BufferedReader in = Utils.reader(modelFile);
			String line;
			while ((line = in.readLine()) != null)
			{
				// Column 0 is the gene and column 1 the protein. A protein listed twice keeps its
				// last gene in geneByProtein but stays under both genes in proteinsByGene.
				String[] arr = Utils.tabSplit2Array(line);
				
				String gene = arr[0];
				String prot = arr[1];

				geneByProtein.put(prot, gene);
				proteinsByGene.put(gene, prot);
			}
			in.close();
		}
		else	// initialize
		{
			// With each protein as its own gene, any group of two or more FASTA proteins has
			// several genes and can only get 3a or 3b.
			for(String p: fastaMap.keySet())
			{
				geneByProtein.put(p, p);
				proteinsByGene.put(p, p);
			}
		}
		
		// === process
		BufferedReader in = Utils.reader(proteinFile);
		UOBufferedWriter out = new UOBufferedWriter(outFile);
		String line;
		
		int i=0;
		
		while ((line = in.readLine()) != null)
		{
			++i;
			
			// Only the first line can be a header, and only if it contains a tab; the first line
			// of a one-column list is classified.
			if(i == 1 && line.indexOf('\t') > -1)
			{
				out.writeLine(line + "\t" + "protein class");
				continue;
			}
			
			String[] arr = Utils.tabSplit2Array(line);
			
			String protGroup =  arr[0];
			
			Set<String> protSet = new HashSet<>(Utils.split2List(protGroup, ';'));
			
			Set<String> geneSet = new HashSet<>();
			
			for(String prot : protSet)
			{
				// A protein missing from the mapping adds null, which counts as one gene.
				geneSet.add(geneByProtein.get(prot));
			}
			
			
			String protClass = "";
			
			if(geneSet.size() == 1)	// 1 or 2 class
			{
				if(protSet.size() == 1)
				{
					protClass = "1a";
				}
				else if(protSet.size() > 1)
				{
					// Compares the group with all accessions sharing the sequence of one member.
					// If P1 and P2 share a sequence that no other entry has, the group 'P1;P2'
					// gives 1b.
					if(protSet.equals(protsBySeq.get(fastaMap.get(protSet.iterator().next()))))	// == whole protein group: (grouped) de gleiche sequenz
					{
						protClass = "1b";
					}
					else
					{
						String gene = geneSet.iterator().next();
						
						// The group gives 2b when it is every protein of its gene and 2a when it
						// is a proper subset of them.
						if(protSet.equals(proteinsByGene.get(gene)))
						{
							protClass = "2b";
						}
						else
						{
							if(protSet.equals(Sets.intersection(protSet, proteinsByGene.get(gene))))
							{
								protClass = "2a";
							}
						}
					}
				}
			}
			else if(geneSet.size() > 1)	// 3 class
			{
				// Applies the same sequence test as for 1b, but across several genes.
				if(protSet.equals(protsBySeq.get(fastaMap.get(protSet.iterator().next()))))	// == whole protein group: (grouped) de gleiche sequenz
				{
					protClass = "3a";
				}
				else
					protClass = "3b";
			}
			
			// An unmatched group keeps an empty class, is reported on stdout and is still written.
			if(protClass.equals(""))
				System.out.println("INFO: could not classify '"+protGroup+"'");
			
			out.writeLine(line + "\t" + protClass);
		}
		
		in.close();
		out.close();
	}
	
}
