/*
 * Builds Apache Commons CLI options and turns parsed option values into files or writers. It also
 * checks that options whose tag `AnnotationSource.byTag` resolves do not appear more often than
 * that source's `repeat` limit.
 */
package ralrerex.utils;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;

public class CLIUtils {
	
	/**
	 * Scratch counter that `validateOptions` uses while it tallies tags; it is shared across
	 * calls.
	 */
	static int value = 0;
	
	public static Option createArgOption(String option, String arg, String description, boolean required, boolean multiple) {
		if(multiple) { // allows multiple arguments
			// For multi-argument options, the "ref" branch splits values on spaces and shows a
			// two-part argument name in help output.
			if (option == "ref") {
				return Option.builder(option).hasArgs().argName("tag> <input").valueSeparator(' ').required(required).desc(description).build();
			} else {
				return Option.builder(option).hasArgs().argName(arg).required(required).desc(description).build();
			}
		} else {
			return Option.builder(option).hasArg().argName(arg).required(required).desc(description).build();
		}
	}
	
	public static File getFileOption(CommandLine cli, String option, boolean errorOnExistance) {
		if(cli.hasOption(option)){
			File f = new File(cli.getOptionValue(option));
			// With `errorOnExistance` set, an existing file ends the process with status 1, so
			// callers in that mode never receive an existing file.
			if(errorOnExistance && f.exists()) {
				System.err.println("ERROR: "+f.getName()+" already exists.");
				System.exit(1);
			}
			return f;
		}
		return null;
	}
	
	public static File[] getFileArray(CommandLine cli, String option) {
		// Returns null rather than an empty array when the option is absent.
		if(!cli.hasOption(option)) return null;
		
		String[] arr = cli.getOptionValues(option);
		File[] files = new File[arr.length];
		
		for(int i = 0; i < arr.length; i++)
			files[i] = new File(arr[i]);
		
		return files;
	}
	
	public static UOBufferedWriter getUOWriter(CommandLine cli, String option, boolean errorOnExistance) throws IOException {
		File f = getFileOption(cli, option, errorOnExistance);
		// Null when the option is absent.
		if(f!=null) return new UOBufferedWriter(f);
		return null;
	}
	
	public static boolean validateOptions(CommandLine cli) throws InvalidParameterException{
		// Count how often each input file option is given
		Map<String,Integer> arguments_repeats = new HashMap<String, Integer>();
		for(Option opt : cli.getOptions()) {
			// Options whose tag `byTag` does not resolve are not counted.
			if(GenomeFeatureSet.AnnotationSource.byTag(opt.getOpt()) != null) {
				if(!arguments_repeats.containsKey(opt.getOpt())) {
					arguments_repeats.put(opt.getOpt(), 0);
				}
				value = arguments_repeats.get(opt.getOpt());
				value++;
				arguments_repeats.put(opt.getOpt(), value);
			}
		}
		
		for(Map.Entry<String, Integer> arg : arguments_repeats.entrySet()){
			// Example: a tag seen 3 times with a `repeat` of 2 throws, because 3 > 2.
			if(arg.getValue().intValue() > GenomeFeatureSet.AnnotationSource.byTag(arg.getKey()).repeat){
				throw new InvalidParameterException("ERROR: input argument "+GenomeFeatureSet.AnnotationSource.byTag(arg.getKey()).defaultName
						+" is specified more than "+GenomeFeatureSet.AnnotationSource.byTag(arg.getKey()).repeat+" time");
			}
		}
		// The method either returns true or throws; it never returns false.
		return true;
	}
	
}
