package ralrerex.utils;

import com.google.common.base.Charsets;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A BufferedWriter that writes whole lines, ended by its line separator (by default Utils.nl).
 */
public class UOBufferedWriter extends BufferedWriter {

	private final String lineSeparator;

	public UOBufferedWriter(File file) throws IOException {
		// Utils.nl is the platform separator, so line endings follow the machine that writes the
		// file.
		this(file, Utils.nl);
	}

	public UOBufferedWriter(File file, String lineSeparator) throws IOException {
		// Encodes as UTF-8 whatever the platform default, and replaces any existing file.
		this(new FileWriter(file, Charsets.UTF_8), lineSeparator);
	}

	public UOBufferedWriter(Writer out) {
		this(out, Utils.nl);
	}

	/**
	 * Private, so a custom separator can be given only together with a File.
	 */
	private UOBufferedWriter(Writer out, String lineSeparator) {
		super(out);
		this.lineSeparator = lineSeparator;
	}

	public void writeLine(String line) throws IOException {
		write(line);
		write(lineSeparator);
	}

	/**
	 * Writes the values joined by tabs as one line; a null value is an empty cell.
	 */
	public void writeTsvLine(Object... values) throws IOException {
		// Note the argument order of Utils.join: glue first, then values.
		writeLine(Utils.join("\t", values));
	}
}
