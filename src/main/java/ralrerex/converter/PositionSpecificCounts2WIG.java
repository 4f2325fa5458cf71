/*
 * Turns a tab-separated table of per-position read counts into Wiggle tracks: total, plus strand
 * and minus strand counts, plus three normalized tracks when a total read count is given. main
 * reads the file twice. The first pass counts the data rows to get the sequence length. The second
 * pass collects the counts into lists, and those lists are then handed to writeWiggle. The static
 * normalize and totalReadCount fields are set by main before the second pass reads them.
 */
package ralrerex.converter;

import com.google.common.base.Splitter;

import ralrerex.utils.UOBufferedWriter;
import ralrerex.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Reads tab-separated tables of position specific read counts and converts them to Wiggle files.
 *
 */
public class PositionSpecificCounts2WIG
{
    /**
     * Splits each data row on tabs; it is shared and read-only once initialised.
     */
    public static Splitter splitter = Splitter.on('\t');
    
    /**
     * Both fields stay at their defaults unless a fourth argument is given.
     */
    public static boolean normalize = false;
    public static long totalReadCount = 0L;
    
    public static void main( String[] args ) throws IOException
    {
        // Fewer than three arguments prints the usage text and exits with status 1 before any file
        // is opened.
        if(args.length < 3)
        {
            System.out.println("Usage: PositionSpecificCounts2WIG <counts.tsv> <trackBaseName> <seqId> [totalReadCount]");
            System.exit(1);
        }
        File fCounts = new File(args[0]);
        String trackBaseName = args[1];
        String seqId = args[2];
        // Only exactly four arguments enable normalization; a fifth or later argument leaves it
        // off. A value that is not a long throws NumberFormatException.
        if(args.length == 4)
        {
            totalReadCount = Long.parseLong(args[3]);
            normalize = true;
        }
        
        
        
        List<Integer> absTotal = new ArrayList<>();
        List<Integer> absPlus = new ArrayList<>();
        List<Integer> absMinus = new ArrayList<>();
        List<Float> normTotal = new ArrayList<>();
        List<Float> normPlus = new ArrayList<>();
        List<Float> normMinus = new ArrayList<>();
        
        
        //get number of lines
        System.out.println("INFO: determining sequence length...");
        BufferedReader in = Utils.reader(fCounts);
        // The first line is a header and is discarded, so it never counts toward the sequence
        // length.
        String line = in.readLine(); //skip header
        int sequenceLength = 0;
        while((line = in.readLine()) != null) if(line.length() > 0) ++sequenceLength;
        in.close();
        System.out.println("INFO: sequence length = " + sequenceLength);
        
        
        //read counts
        System.out.println("INFO: reading counts and generating wiggle files");
        in = Utils.reader(fCounts);
        line = in.readLine(); //skip header
        while( (line = in.readLine()) != null )
        {
            if(line.length() == 0) continue;
            // Only the first four columns are read. A row with fewer columns throws
            // NoSuchElementException, and a non-integer count throws NumberFormatException.
            Iterator<String> fields = splitter.split(line).iterator();
            String pos = fields.next();
            int readsTotal = Integer.valueOf(fields.next());
            int readsPlus = Integer.valueOf(fields.next());
            int readsMinus = Integer.valueOf(fields.next());
            
            absTotal.add(readsTotal);
            absPlus.add(readsPlus);
            absMinus.add(readsMinus);
            
            // For example, with sequenceLength 1000 and totalReadCount 500, 5 total reads become
            // 5/500*1000 = 10, and 3 plus reads become 3/500*1000*2 = 12. The strand values carry
            // the extra factor 2. A totalReadCount of 0 gives infinite or NaN floats rather than
            // an exception.
            if(normalize) //normalize factor is [sequenceLength/totalReadCount]  => each read is worth  [sequenceLength/totalReadCount] of normalized read count
            {
                normTotal.add((1.f*readsTotal / totalReadCount) * sequenceLength);
                normPlus.add((1.f*readsPlus / totalReadCount) * sequenceLength * 2);
                normMinus.add((1.f*readsMinus / totalReadCount) * sequenceLength * 2);
            }
        }
        in.close();

        
        //write Wiggle files
        UOBufferedWriter outWigAbsTotal = new UOBufferedWriter( new File(fCounts.getParent(), fCounts.getName() + ".total.wig") );
        UOBufferedWriter outWigAbsPlus = new UOBufferedWriter( new File(fCounts.getParent(), fCounts.getName() + ".plus.wig") );
        UOBufferedWriter outWigAbsMinus = new UOBufferedWriter( new File(fCounts.getParent(), fCounts.getName() + ".minus.wig") );
        writeWiggle(outWigAbsTotal, trackBaseName + ": reads tot", absTotal, seqId);
        writeWiggle(outWigAbsPlus, trackBaseName + ": reads +", absPlus, seqId);
        writeWiggle(outWigAbsMinus, trackBaseName + ": reads -", absMinus, seqId);
        
        if(normalize)
        {
            UOBufferedWriter outWigNormTotal = new UOBufferedWriter( new File(fCounts.getParent(), fCounts.getName() + ".normalized.total.wig") );
            UOBufferedWriter outWigNormPlus = new UOBufferedWriter( new File(fCounts.getParent(), fCounts.getName() + ".normalized.plus.wig") );
            UOBufferedWriter outWigNormMinus = new UOBufferedWriter( new File(fCounts.getParent(), fCounts.getName() + ".normalized.minus.wig") );
            writeWiggle(outWigNormTotal, trackBaseName + ": norm.reads tot", normTotal, seqId);
            writeWiggle(outWigNormPlus, trackBaseName + ": norm.reads +", normPlus, seqId);
            writeWiggle(outWigNormMinus, trackBaseName + ": norm.reads -", normMinus, seqId);
        }
        
        System.out.println("INFO: done!");
    }
    
    
    /**
     * Writes a track header whose view limit is the largest value by natural ordering, then one
     * value per line. It always closes the writer, so each writer serves exactly one call. The
     * fixedStep line starting at 1 with step 1 means the n-th list entry is drawn at position n,
     * whatever the input's position column held. An empty list makes Collections.max throw
     * NoSuchElementException before anything is written.
     */
    @SuppressWarnings("unchecked")
    public static void writeWiggle( UOBufferedWriter out, String name, @SuppressWarnings("rawtypes") List<? extends Comparable> track, String chromosome ) throws IOException
    {
        Comparable max = Collections.max(track);
        out.writeLine("track type=wiggle_0 name=\"" + name + "\" graphType=chart scaleType=log viewLimits=0:" + max); //scaleType=log | linear
        out.writeLine("fixedStep chrom=" + chromosome + " start=1 step=1 span=1");
        for(Comparable value : track) 
        {
            out.writeLine(value.toString());
        }
        out.close();
    }
}
