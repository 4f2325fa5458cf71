/*
 * Base for converters that turn an input file into GFF3. run parses the shared options and sets
 * the output file, sequence id and source. It then calls the subclass's convert_internal, which
 * reports each feature through addGenomeFeature. The collected features are written only after
 * convert_internal returns, behind a version header and in the order they were added, so the
 * output file is not opened if the conversion throws.
 */
package ralrerex.converter;

import ralrerex.utils.CLIUtils;
import ralrerex.utils.GenomeFeature;
import ralrerex.utils.UOBufferedWriter;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Base of the converters: a subclass reads its input in convert_internal and adds features,
 * which are then written to fOut as GFF3 in the order added.
 */
public abstract class AConverter
{
    /**
     * Options shared by every subclass. The fourth argument of createArgOption makes in, out and
     * seqid required, so leaving one out makes parsing fail; run then prints the usage and exits
     * with status 1.
     */
    public static Options options = new Options()
    {
        {
            addOption(CLIUtils.createArgOption("in", "input", "the file to convert", true, false));
            addOption(CLIUtils.createArgOption("out", "output", "the GFF3 file to write", true, false));
            addOption(CLIUtils.createArgOption("seqid", "id", "the sequence id (GFF column 1)", true, false));
            addOption(CLIUtils.createArgOption("source", "name", "the source (GFF column 2), by default the converter's name", false, false));
        }
    };
    
    /**
     * run sets these before calling convert_internal, so subclasses can read them while
     * converting.
     */
    protected File fOut;
    protected String seqId;
    protected String source;
    
    private List<GenomeFeature> features = new ArrayList<>();
    
    protected abstract void convert_internal(File inputFile) throws Exception;
    
    protected abstract Color getColor();
    
    /**
     * Overwrites any colour the feature already carries with this converter's colour, so every
     * feature of one run shares it.
     */
    protected void addGenomeFeature(GenomeFeature gf)
    {
        gf.setColor(getColor());
        features.add(gf);
    }
    
    /**
     * Parses the arguments, converts the input file and writes the GFF3 file.
     */
    protected void run(String[] args) throws Exception
    {
        CommandLine cli = null;
        try
        {
            cli = new DefaultParser().parse(options, args);
        }
        catch(ParseException e)
        {
            System.out.println(e.getMessage());
            new HelpFormatter().printHelp("java -cp <jar> " + getClass().getName(), options, true);
            System.exit(1);
        }
        fOut = CLIUtils.getFileOption(cli, "out", false);
        seqId = cli.getOptionValue("seqid");
        // Without -source the class's simple name is used, e.g. RepSeek2GFF in GFF column 2.
        source = cli.getOptionValue("source", getClass().getSimpleName());
        
        convert_internal(CLIUtils.getFileOption(cli, "in", false));
        
        UOBufferedWriter out = new UOBufferedWriter(fOut);
        out.writeLine("##gff-version 3");
        for(GenomeFeature gf : features)
        {
            out.writeLine(gf.toGFFentry());
        }
        out.close();
    }
}
