/*
 * Reads a repeat-finder output made of two kinds of lines. "TableR" lines hold a position and a
 * value. Tab-separated lines starting with d or i describe direct or inverted repeat pairs. The
 * first pass merges runs of consecutive TableR positions into repeat_region features passed to the
 * inherited addGenomeFeature. It also writes each repeat pair as two exons into a
 * ".connected.gff3" file next to fOut and records the largest value. A second pass over the same
 * file writes a Wiggle track, using that maximum in its header. seqId, source and fOut come from
 * the AConverter base and must be set before convert_internal runs.
 */
package ralrerex.converter;

import ralrerex.utils.GenomeFeature;
import ralrerex.utils.GenomeLocation;
import ralrerex.utils.UOBufferedWriter;
import ralrerex.utils.Utils;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;

public class RepSeek2GFF extends AConverter
{
    public static void main(String[] args) throws Exception { new RepSeek2GFF().run(args); }
    
    @Override
    protected Color getColor() { return Color.BLUE.darker(); }
    
    @Override
    protected void convert_internal(File inputFile) throws Exception 
    {
        BufferedReader in = Utils.reader(inputFile);
        // Collects the track maximum during the first pass, so the Wiggle header can be written
        // before the values.
        double maxR = Double.MIN_VALUE;
        // startPos null means no run is open yet; stopPos is only compared once a run exists.
        int stopPos = Integer.MIN_VALUE;
        Integer startPos = null;
        
        
        //write exons to new GFF file
        File fOutGffNew = new File(fOut.getParent(), fOut.getName().substring(0, fOut.getName().lastIndexOf('.')) + ".connected.gff3");
        UOBufferedWriter outGffNew = new UOBufferedWriter(fOutGffNew);
        outGffNew.writeLine("##gff-version 3");
        outGffNew.writeLine("#track name=\"long repeats\" color=128,128,128");
        // Separate counters give each direct and each inverted pair its own Parent id, numbered
        // from 1.
        int dir = 0;
        int inv = 0;
        
        
        //read TableR lines, create repeat regions, and write connected exons
        
        String line;
        while( (line = in.readLine()) != null )
        {
            if(line.startsWith("TableR"))
            {
                // The text between the first and second space is the position, and the rest is the
                // value. For example, "TableR 12 3.5" gives pos 12 and r 3.5.
                int splitPos1 = line.indexOf(' ');
                int splitPos2 = line.indexOf(' ', splitPos1+1);
                int pos = Integer.valueOf(line.substring(splitPos1+1, splitPos2));
                double r = Double.valueOf(line.substring(splitPos2+1));
                maxR = Math.max(maxR, r);
                
                if(startPos == null)
                {
                    startPos = pos;
                }
                else if(pos != stopPos+1) //not connected to previous  =>  make new repeat region
                {
                    //make and save repeat region
                    GenomeLocation loc = new GenomeLocation(startPos, stopPos, null);
                    GenomeFeature gf = new GenomeFeature(seqId, source, "repeat_region", loc, "repeat-region", false);
                    gf.setAtt("start", startPos+"");
                    gf.setAtt("stop", stopPos+"");
                    gf.setAtt("length", ((stopPos-startPos)+1)+"");
                    addGenomeFeature(gf);
                    
                    //reset positions
                    startPos = pos;
                }
                // stopPos always tracks the last position seen, so the run end is known when the
                // next gap appears.
                stopPos = pos;
            }
            
            //repeats
            else if( line.startsWith("d") || line.startsWith("i") )
            {
                // Columns 1 and 2 are the starts of the two copies and column 3 is their length.
                // The inclusive end is start+len-1, so 100 and 20 give 100–119.
                String[] arr = line.split("\t");
                int from1 = Integer.parseInt(arr[1]);
                int from2 = Integer.parseInt(arr[2]);
                int len = Integer.parseInt(arr[3]);
                
                //direct repeats
                if(line.startsWith("d"))
                {
                    dir++;
                    outGffNew.writeTsvLine(seqId, source, "exon", from1, from1+len-1, ".", "+", ".", "Parent=directRepeat"+dir+";length="+len, "");
                    outGffNew.writeTsvLine(seqId, source, "exon", from2, from2+len-1, ".", "+", ".", "Parent=directRepeat"+dir+";length="+len, "");
                }
                
                //inverted repeats
                else if(line.startsWith("i"))
                {
                    inv++;
                    outGffNew.writeTsvLine(seqId, source, "exon", from1, from1+len-1, ".", "+", ".", "Parent=invertedRepeat"+inv+";length="+len, "");
                    // The second copy of an inverted pair is written on the minus strand, while
                    // both copies of a direct pair stay on plus.
                    outGffNew.writeTsvLine(seqId, source, "exon", from2, from2+len-1, ".", "-", ".", "Parent=invertedRepeat"+inv+";length="+len, "");
                }
                
            }
        }
        
        //last one
        if(startPos != null)
        {
            GenomeLocation loc = new GenomeLocation(startPos, stopPos, null);
            GenomeFeature gf = new GenomeFeature(seqId, source, "repeat_region", loc, "repeat-region", false);
            gf.setAtt("start", startPos+"");
            gf.setAtt("stop", stopPos+"");
            gf.setAtt("length", ((stopPos-startPos)+1)+"");
            addGenomeFeature(gf);
        }

        in.close();
        outGffNew.close();
        
        
        
        //write Wiggle file
        
        File fOutWig = new File(fOut.getParent(), fOut.getName().substring(0, fOut.getName().lastIndexOf('.')) + ".wig");
        UOBufferedWriter outWig = new UOBufferedWriter(fOutWig, "\n");
        outWig.writeLine("track type=wiggle_0 name=\"" + inputFile.getName() + "\" graphType=chart scaleType=log viewLimits=0:" + maxR); //scaleType=log | linear
        outWig.writeLine("fixedStep chrom=" + seqId + " start=1 step=1 span=1");
        
        in = Utils.reader(inputFile);
        // Starting at 0 makes positions below the first TableR position get filler too, because
        // the track starts at 1.
        int prevPos = 0;
        while( (line = in.readLine()) != null )
        {
            if(line.startsWith("TableR"))
            {
                int splitPos1 = line.indexOf(' ');
                int splitPos2 = line.indexOf(' ', splitPos1+1);
                int pos = Integer.valueOf(line.substring(splitPos1+1, splitPos2));
                double r = Double.valueOf(line.substring(splitPos2+1));
                
                //fill missing positions with 1
                for(int i=prevPos+1; i<pos; i++) outWig.writeLine("1");
                outWig.writeLine(r+"");
                
                prevPos = pos;
            }
        }

        in.close();
        outWig.close();
    }

}
