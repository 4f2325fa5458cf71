/*
 * Converts a tab-separated short-ORF table with a header row into CDS features. Column 1 is the
 * start, column 2 the end and column 3 the strand. Column 5 supplies the rank used in each
 * feature's tag. Each data row becomes one feature handed to the inherited addGenomeFeature.
 */
package ralrerex.converter;

import ralrerex.utils.GenomeFeature;
import ralrerex.utils.GenomeLocation;
import ralrerex.utils.Utils;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;

public class ShortORFs2GFF extends AConverter
{
    public static void main(String[] args) throws Exception { new ShortORFs2GFF().run(args); }
    
    @Override
    protected void convert_internal(File inputFile) throws Exception
    {
        BufferedReader in = Utils.reader(inputFile);
        
        String line = in.readLine(); //skip header
        while( (line = in.readLine()) != null )
        {
            // Rows need at least six columns; a shorter row throws ArrayIndexOutOfBoundsException,
            // and an empty line does the same.
            String[] arr = line.split("\\t");
            
            String tag = "shortORF_rank"+arr[5];
            
            int start = Integer.valueOf(arr[1]);
            int end = Integer.valueOf(arr[2]);
            
            // The strand text is mapped by GenomeLocation.Strand.fromString, so its accepted
            // spellings are those that method takes.
            GenomeLocation.Strand strand = GenomeLocation.Strand.fromString(arr[3]);
            GenomeLocation loc = new GenomeLocation(start, end, strand, null);
            addGenomeFeature(new GenomeFeature(seqId, source, "CDS", loc, tag, false));
        }
        
        in.close();
    }

    @Override
    protected Color getColor() { return Color.PINK; }
}
