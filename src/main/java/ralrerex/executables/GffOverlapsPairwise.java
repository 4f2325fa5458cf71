/*
 * Indexes all features of file B (second argument) in an interval tree, then streams file A and
 * writes one TSV row for each A–B pair whose ranges intersect, giving both IDs, both lengths and
 * the overlap length. B is read in full before any query, so every A feature is checked against
 * the whole index. Comment and track lines are skipped in both files.
 */
package ralrerex.executables;

import ralrerex.intervaltree.Interval;
import ralrerex.intervaltree.IntervalTree;
import ralrerex.utils.GenomeFeature;
import ralrerex.utils.UOBufferedWriter;
import ralrerex.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.util.List;

public class GffOverlapsPairwise
{
	public static void main(String[] args) throws Exception
	{
		if (args.length != 3) {
			System.out.println("Usage: GffOverlapsPairwise <gffA> <gffB> <out.tsv>");
			System.exit(1);
		}
		File fIn2 = new File(args[1]);
		File fIn1 = new File(args[0]);
		File fOut = new File(args[2]);
		
		BufferedReader in2 = Utils.reader(fIn2);
		
		IntervalTree<GenomeFeature> gftree = new IntervalTree<GenomeFeature>();
		
		String line;
		while ((line = in2.readLine()) != null)
		{
			if(line.startsWith("#"))
				continue;
			if(line.startsWith("track name="))	// skip UCSC track lines
				continue;
			
			GenomeFeature gf = new GenomeFeature(line);
			
			// Each tree node carries the whole feature, so its ID and length are available when a
			// match is written.
			gftree.addInterval(gf.location.from, gf.location.to, gf);
		}
		in2.close();
		
		UOBufferedWriter out = new UOBufferedWriter(fOut);
		out.writeTsvLine(
				"idA - "+fIn1.getName()
				,"idB - "+fIn2.getName()
				, "length A"
				, "length B"
				, "length intersect"
				);
		
		BufferedReader in1 = Utils.reader(fIn1);
		
		while ((line = in1.readLine()) != null)
		{
			if(line.startsWith("#"))
				continue;
			if(line.startsWith("track name="))	// skip UCSC track lines
				continue;
			
			GenomeFeature gf = new GenomeFeature(line);
			
			// An A feature with no intersecting B feature produces no row, and one with several
			// produces one row each.
			List<Interval<GenomeFeature>> res = gftree.getIntervalsIntersect(
					gf.location.from
					, gf.location.to);
			
			for(Interval<GenomeFeature> intersectInt : res)
			{
				GenomeFeature intersectGF = intersectInt.getData();
				
				out.writeTsvLine(
						gf.getID()
						, intersectGF.getID()
						, gf.location.length()
						, intersectGF.location.length()
						, intersectInt.intersectionLength(gf.location.from, gf.location.to)
						);
			}
		}
		in1.close();
		
		out.close();
	}
}
