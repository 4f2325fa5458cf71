package ralrerex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.rules.TemporaryFolder;

/**
 * A temporary folder for the tests' input files.
 */
public class TempFiles extends TemporaryFolder {

	public File file(String name, String... lines) throws IOException {
		// newFile fails on a name already used in this folder. Each line is written as UTF-8
		// followed by a line separator.
		File f = newFile(name);
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}
}
