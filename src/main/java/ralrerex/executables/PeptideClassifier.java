/*
 * Classifies peptide lines by the proteins they map to. parseAndClassify reads the
 * GENE<TAB>PROTEIN map into protein→gene lookups and per-gene protein counts, then loads the
 * fasta-analysis lines as lookup keys, and only then streams the peptide file, because
 * classification needs both. Each line's proteins are deduplicated, sorted and joined, then
 * classified by decoy or contaminant prefix, protein count, fasta-analysis membership, number of
 * distinct genes and gene coverage. Each line is echoed with its class to the shared static
 * writer, which main closes afterwards.
 */
package ralrerex.executables;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class PeptideClassifier {
	/**
	 * Shared output target, stdout unless main's debug branch swaps in a file; parseAndClassify
	 * writes here and main's close flushes the buffered rows.
	 */
	static BufferedWriter out = new BufferedWriter(new PrintWriter(System.out));
	
	String interactCSVFile;
	String geneProteinFile;
	String fastaAnalysisFile;
	/**
	 * Both prefixes are matched against the start of the whole peptide line, that is, against the
	 * first listed protein.
	 */
	String decoyPrefix;
	String contPrefix;
	
	public static void main(String[] args) throws IOException {
		
		// A first argument of 'debug' replaces all arguments with fixed paths and redirects output
		// to a file.
		if(args.length > 0 && args[0].equals("debug")) {
			args = new String[] {
					"/home/bioinf/bioinf_data/30_user/peptideClassifier/proteins2peptides.tsv"
					,"/home/bioinf/bioinf_data/30_user/peptideClassifier/Gene_Protein_Map_TAIR10"
					,"/home/bioinf/bioinf_data/30_user/peptideClassifier/distinct_accessions_arabidopsis_tair10"
					,"Decoy"
					,"Contaminant"
					};
			
			out = new BufferedWriter(new FileWriter("distinct_accessions_arabidopsis_tair10/tair10.peptides.classified.tsv"));
		}
		
		// Any argument count other than five prints usage and exits with status 1.
		if (args.length != 5) {
			displayHelp("PeptideClassifier");
		} else {
			PeptideClassifier pc = new PeptideClassifier(args[0],args[1],args[2],args[3],args[4]);
			
			//call the peptideClassifier method
			pc.parseAndClassify();
			
			//close the output file
			out.close();
		}
	}

	/**
	 * Strings without a dash, or of equal length, compare as plain text. For two accessions
	 * starting with 'CG', the digits between 'CG' and the dash compare as numbers, with the suffix
	 * breaking ties, so 'CG45-PB' sorts before 'CG123-PA' because 45 < 123, where text order would
	 * put 'CG1…' first.
	 */
	static class AccessionComparator implements Comparator<String> {
		@Override
		public int compare(String a, String b) {
			int dashIndexA = a.indexOf("-");
			int dashIndexB = b.indexOf("-");

			if (dashIndexA == -1 || dashIndexB == -1)
				return a.compareTo(b);

			if (a.length() == b.length())
				return a.compareTo(b);


			if (a.startsWith("CG") && b.startsWith("CG")) {
				int middlepart_a = Integer.parseInt(a.substring(2, dashIndexA));
				String suffix_a = a.substring(dashIndexA + 1);

				int middlepart_b = Integer.parseInt(b.substring(2, dashIndexB));
				String suffix_b = b.substring(dashIndexB + 1);

				if (middlepart_a == middlepart_b)
					return suffix_a.compareTo(suffix_b);

				return middlepart_a == middlepart_b ? 0 : middlepart_a < middlepart_b ? -1 : 1;
			}

			return a.compareTo(b);
		}
	}


	
	/**
	 * A repeated protein keeps its last gene, and each mapping line adds one to its gene's count,
	 * duplicate lines included.
	 */
	Map<String,String> proteinGeneMap  = new HashMap<String,String>();
	Map<String,Integer> geneCountMap = new HashMap<String,Integer>();
	
	/**
	 * Used as a set of whole lines; only the presence of the sorted comma-joined protein list as a
	 * key is checked.
	 */
	Map<String,Integer> fastaAnalysisMap = new HashMap<String,Integer>();
	
	/**
	 * @return the interactCSVFile
	 */
	public String getInteractCSVFile() {
		return interactCSVFile;
	}

	/**
	 * @param interactCSVFile the interactCSVFile to set
	 */
	public void setInteractCSVFile(String interactCSVFile) {
		this.interactCSVFile = interactCSVFile;
	}

	/**
	 * @return the geneProteinFile
	 */
	public String getGeneProteinFile() {
		return geneProteinFile;
	}

	/**
	 * @param geneProteinFile the geneProteinFile to set
	 */
	public void setGeneProteinFile(String geneProteinFile) {
		this.geneProteinFile = geneProteinFile;
	}

	/**
	 * @return the fastaAnalysisFile
	 */
	public String getFastaAnalysisFile() {
		return fastaAnalysisFile;
	}

	/**
	 * @param fastaAnalysisFile the fastaAnalysisFile to set
	 */
	public void setFastaAnalysisFile(String fastaAnalysisFile) {
		this.fastaAnalysisFile = fastaAnalysisFile;
	}

	public PeptideClassifier(String interactCSVFile, String geneProteinFile, String fastaAnalysisFile, String decoyPrefix, String contPrefix) {
		this.setInteractCSVFile(interactCSVFile);
		this.setGeneProteinFile(geneProteinFile);
		this.setFastaAnalysisFile(fastaAnalysisFile);
		this.decoyPrefix = decoyPrefix;
		this.contPrefix = contPrefix;
	}

	/** displays usage help.
	 * 
	 */
	public static void displayHelp(String name) {
		String buffer = "";
		buffer+= name + " by John Doe <john.doe@lab.example>\n";
		buffer+= "Usage: " + name + " <parsed_pepxml_file> <Gene_Protein_Mapping_File> <FastaAnalysis_Result_File> <DecoyPrefix> <ContPrefix>\n";

		System.out.print(buffer);
		System.exit(1);
	}


	public void parseAndClassify() {
		String tempStr=null;
		int delimiterIndex;
		FileReader fin;
		BufferedReader bin;
		StringTokenizer st;
		Vector<String> alternativeProteins = new Vector<>();
		Vector<String> currentGeneModels = new Vector<>();
		
		// A missing or empty path makes the method return without writing anything.
		if (interactCSVFile == null || interactCSVFile.equals("") || 
				geneProteinFile == null || geneProteinFile.equals("") ||
				fastaAnalysisFile == null || fastaAnalysisFile.equals("")) {
			return;
		}


		try {

			//reading gene-protein map file (format GENE<TAB>PROTEIN)
			fin=new FileReader(this.getGeneProteinFile());
			bin=new BufferedReader(fin);

			while ((tempStr=bin.readLine())!=null) {
				// The gene is the text before the first tab and the protein is everything after
				// it.
				delimiterIndex=tempStr.indexOf('\t');
				String proteinID = tempStr.substring(delimiterIndex+1);
				String geneID = tempStr.substring(0,delimiterIndex);

				proteinGeneMap.put(proteinID, geneID);
				if (!geneCountMap.containsKey(geneID))
					geneCountMap.put(geneID, 1);
				else {
					int countP = geneCountMap.get(geneID).intValue();
					geneCountMap.put(geneID, countP+1);
				}
			}
			bin.close();

			//reading fastaanalysis file (contains proteins that are prefered)
			fin=new FileReader(this.getFastaAnalysisFile());
			bin=new BufferedReader(fin);

			while ((tempStr=bin.readLine())!=null) {
				fastaAnalysisMap.put(tempStr, 1);
			} 
			bin.close();


			//reading peptide protein file
			fin=new FileReader(this.getInteractCSVFile());
			bin=new BufferedReader(fin);
			
			String sortedProteins;
			while ((tempStr=bin.readLine())!=null) {
				String currentProtein;
				String geneModel;


				//the protein list is the part before the first tab
				delimiterIndex = tempStr.indexOf('\t');
				
				st=new StringTokenizer(tempStr.substring(0,delimiterIndex),",");

				//collect proteins and gene_models
				alternativeProteins.removeAllElements();
				currentGeneModels.removeAllElements();

				while (st.hasMoreTokens()) {
					currentProtein = st.nextToken();
					
					// A protein missing from the map yields null, which is kept as one gene model
					// entry with no proteins counted.
					geneModel = proteinGeneMap.get(currentProtein);
					// Duplicates are dropped here, and first-seen order is kept until the sort.
					if (!alternativeProteins.contains(currentProtein)) {
						alternativeProteins.addElement(currentProtein);
					}

					if (!currentGeneModels.contains(geneModel)) {
						currentGeneModels.addElement(geneModel);
					}
				}

				//sort protein names
				alternativeProteins.sort(new AccessionComparator());

				sortedProteins = alternativeProteins.elementAt(0);
				for (int i=1;i<alternativeProteins.size();i++)
					sortedProteins += "," + alternativeProteins.elementAt(i);

				String peptideClass = "";
				// The prefix tests come first, so a decoy or contaminant line gets REV or CONT
				// even when it has a single protein.
				if (tempStr.startsWith(decoyPrefix))//reverse peptides
					peptideClass="REV";
				else if (tempStr.startsWith(contPrefix))//contaminant peptides
					peptideClass="CONT";
				else if (alternativeProteins.size() == 1) //1a
					peptideClass="1a";
				else if (fastaAnalysisMap.containsKey(sortedProteins)) { //1b or 2a or 3a
					// With one gene, 1b needs the list to hold as many proteins as the gene has in
					// the map: a gene with 3 mapped proteins gives 1b for a 3-protein list and 2a
					// for a 2-protein list. An unmapped gene counts as 0 and so gives 2a.
					if (currentGeneModels.size() == 1) {//one gene
						peptideClass="1b";
						geneModel = currentGeneModels.elementAt(0);
						int countP = geneCountMap.getOrDefault(geneModel, 0);
						if (countP != alternativeProteins.size())
							peptideClass="2a"; 
					} else //more genes -> 3a
						peptideClass="3a";
				} else { //not in fastaFile
					//check for genes
					if (currentGeneModels.size() > 1) { //many genes (3b)
						peptideClass = "3b";
					} else { //2a or 2b
						// Outside the fasta-analysis set, a single gene gives 2b only when the
						// list covers its full protein count, for example a count of 2 with two
						// proteins; otherwise the class is 2a.
						peptideClass = "2a";
						geneModel = currentGeneModels.elementAt(0);
						int countP = geneCountMap.getOrDefault(geneModel, 0);
						if (countP == alternativeProteins.size())
							peptideClass = "2b";
					}
				}
				
				// Rows keep input order, and each input line is written unchanged with the class
				// as an extra tab-separated column.
				out.write(tempStr+"\t"+peptideClass+"\n");
			}	
			bin.close();

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

	}
	
}
