package ralrerex.utils;

import com.google.common.base.Charsets;
import com.google.common.base.Splitter;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.common.io.Files;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;

public class Utils
{
    /**
     * Platform-dependent, "\n" or "\r\n"; joinToColumns and UOBufferedWriter end lines with it.
     */
    public static final String nl = System.getProperty("line.separator");
    public static Matcher rxMatcher;
    
    /**
     * Create a dialog in which a user can select a file for reading.
     *
     * @param prompt the prompt to be displayed in the dialog
     * @param isMandatory if selecting a file is mandatory or optional. If 'true', the program
     *                    will close on 'cancel'. Selecting a file that cannot be read will lead
     *                    to the prompt being shown again.
     * @see fileDialog
     */
    public static File loadFile (String prompt, boolean isMandatory)
    {
        File rv = null;
        // Repeats until a readable file is chosen or the dialog is cancelled.
        while (true) {
            rv = fileDialog (prompt, isMandatory, FileDialog.LOAD);
            
            // A null result means the dialog was cancelled on an optional prompt and is returned
            // as is; only an unreadable selection shows the prompt again.
            if (rv != null && !rv.canRead()) {
                JOptionPane.showMessageDialog (null, "The selected file could not be accessed. "
                        + "Please select another file.");
            } else {
                break;
            }
        }

        return rv;
    }

    /**
     * Create a dialog in which a user can select a file for saving. 
     *
     * @see fileDialog
     */
    public static File saveFile (String prompt, boolean isMandatory)
    {
        // No readability or writability check is done here, unlike loadFile.
        File rv = fileDialog (prompt, isMandatory, FileDialog.SAVE);
        return rv;
    }
    
    /**
     * Wrapper method around java.awt.FileDialog to display a file selection dialog
     * and return a handle to the resulting file choice.
     *
     * @param fileDialogMode FileDialog.LOAD (read) or FileDialog.SAVE (write)
     * @return The selected file
     */
    private static File fileDialog (String prompt, boolean isMandatory, int fileDialogMode)
    {
        // FileDialog is modal, so setVisible blocks until the user chooses or cancels. The owner
        // frame exists only for this dialog and is disposed right after.
        FileDialog fd = new FileDialog (new Frame(), prompt, fileDialogMode);
        fd.setVisible (true);
        fd.getOwner().dispose();
        
        // getFile() is null when the dialog was cancelled.
        if (fd.getFile() == null) {
            if (isMandatory) {
                // Cancelling a mandatory prompt ends the whole program rather than returning null.
                System.exit (0);
            }
            return null;
        }

        // Directory and file name are joined directly; the directory string returned by FileDialog
        // already ends with a separator.
        return new File (fd.getDirectory() + fd.getFile());
    }
    
   

    /**
     * Merge a collection of lists into a single list, preserving inner order.
     */
    public static <T> List<T> concatLists (List<T>... lists)
    {
        List<T> rv = new ArrayList<>();
        for (List<T> l : lists) {
            rv.addAll (l);
        }
        return rv;
    }
    
    /**
     * Merge a collection of sets into a single set, removing duplicates.
     */
    public static <T> Set<T> mergeSets (Set<T>... sets)
    {
        // Iteration order of the result is unspecified.
        Set<T> rv = new HashSet<>();
        for (Set<T> s : sets) {
            rv.addAll (s);
        }
        return rv;
    }
    
    /**
     * Merge a collection of sets into a single sorted set, removing duplicates.
     */
    public static <T> Set<T> mergeAndSortSets (Set<T>... sets)
    {
        // A TreeSet orders by natural ordering, so elements must be Comparable and non-null.
        Set<T> rv = new TreeSet<>();
        for (Set<T> s : sets) {
            rv.addAll (s);
        }
        return rv;
    }
    
    /**
     * Check if a string matches a regular expression (and store the Matcher object in rxMatcher).
     */
    public static boolean rx (CharSequence str, String rx)
    {
        // The matcher is kept in a shared static field so callers can read groups after a
        // successful find; each call replaces it, so it is not safe across threads or nested
        // calls.
        rxMatcher = Pattern.compile (rx).matcher (str);
        // find() succeeds on a match anywhere in the input, not only on a whole-string match.
        return rxMatcher.find();
    }
    
    /**
     * Join the elements of an Iterable object into a string.
     */
    public static <E> String join (Iterable<E> xs, String glue)
    {
        // A null input yields null, while an empty iterable yields the empty string.
        if (xs == null) { return null; }

        StringBuilder b = new StringBuilder();
        for (Iterator<E> i = xs.iterator(); i.hasNext(); ) {
            E e = i.next();
            if (e != null) { b.append(e); }
            // The glue is appended even after a null element, so null leaves an empty slot, e.g.
            // [a, null, b] with "," gives "a,,b".
            if (i.hasNext()) { b.append(glue); }
        }
        return b.toString();
    }
    
    /**
     * Join values into a string, the glue given first.
     */
    public static String join (String glue, Object... xs)
    {
        return join (Arrays.asList (xs), glue);
    }
    
    /**
     * The text of each value, a null staying null.
     */
    public static List<String> stringList (Object... xs)
    {
        List<String> rv = new ArrayList<>();
        for (Object x : xs) {
            // Nulls stay as list entries rather than becoming the text "null".
            rv.add (x == null ? null : x.toString());
        }
        return rv;
    }
    
    
    /**
     * Join together the elements of a collection of iterables that run parallel to
     * each other - e.g. [ [a, b, c], [1, 2, 3] ] becomes "a1\nb2\nc3\n" if the
     * separator is "" and the line separator is "\n".
     */
    public static <E, C extends Iterable<E>> String joinToColumns (Collection<C> xss, String separator, String nullValue)
    {
        StringBuilder out = new StringBuilder();
        List<Iterator<E>> iterators = new ArrayList<>();
        
        // first, generate an iterator for each iterable in the collection of iterators
        for (C xs : xss) {
            iterators.add (xs.iterator());
        }
        
        // for each row
        for (;;) { 
            boolean hasNextRow = false;
            
            // for each iterator in the iterator list
            for (Iterator<Iterator<E>> ii = iterators.iterator(); ii.hasNext();) {
                Iterator<E> iterator = ii.next();
                
                if (iterator.hasNext()) {
                    // if the iterator has a next value, print it with nullValue taking
                    // the place of null, and mark the iterator row as having data
                    E element = iterator.next();
                    if (element == null)
                        out.append (nullValue);
                    else
                        out.append (element.toString());
                        
                    // A row is continued only while some iterator still has an element after this
                    // one; shorter iterables then leave empty cells between separators, e.g. [[a,
                    // b], [1]] gives "a1" then "b".
                    if (iterator.hasNext()) hasNextRow = true;
                }
                
                // if this iterator is not the last iterator, print a separator
                if (ii.hasNext()) {
                    out.append (separator);
                }
            }
                        
            // Every pass ends a row with the platform line separator, so an empty collection or
            // all-empty iterables still yield one line, and the output always ends with a
            // separator.
            out.append (nl);
            
            // break the row for loop if there is no data left in any iterators
            if (!hasNextRow) break;
        }
        return out.toString();
    }
    
    
    
    /**
     * Count every occurence of an character in a character sequence.
     */
    public static int countChar (CharSequence haystack, char needle)
    {
        // Compares chars exactly, so counting is case-sensitive.
        int count = 0;
        for (int i = 0; i < haystack.length(); ++i) {
            if (haystack.charAt(i) == needle)
                count++;
        }
        return count;
    }

    
    /**
     * Read all of the lines from a file.
     */
    public static List<String> readFile (String file) throws IOException
    {
        return readFile (new File (file));
    }
    
    /**
     * Read all of the lines from a file.
     */
    public static List<String> readFile (File file) throws IOException
    {
        // Lines are decoded as UTF-8 whatever the platform default, and line terminators are
        // stripped.
        return Files.readLines (file, Charsets.UTF_8);
    }
    
    /**
     * Open a file for reading, decoded as UTF-8.
     */
    public static BufferedReader reader (File file) throws IOException
    {
        // Decodes as UTF-8, matching readFile.
        return Files.newReader (file, Charsets.UTF_8);
    }
    
    /**
     * Split a line at every separator, keeping empty fields, trailing ones included.
     */
    public static String[] splitString (String line, String separator)
    {
        return splitToArray (line, Splitter.on (separator));
    }
    
    public static String[] tabSplit2Array (String line)
    {
        // Empty fields are kept, so "a\t\tb\t" gives four fields: "a", "", "b", "".
        return splitString (line, "\t");
    }
    
    public static List<String> split2List (String str, char separator)
    {
        // Guava's splitToList returns an unmodifiable list, and empty fields are kept.
        return Splitter.on (separator).splitToList (str);
    }
    
    public static String[] splitToArray (String str, Splitter splitter)
    {
        return Iterables.toArray (splitter.split (str), String.class);
    }
    
    /**
     * The text before the first occurrence of the separator, or the whole text without it.
     */
    public static String substringUpTo (String str, String separator)
    {
        // e.g. ("A1;A2", ";") gives "A1", and "A1" without a ';' stays "A1".
        return StringUtils.substringBefore (str, separator);
    }
    
    /**
     * Map each value to all of the keys that map to it.
     */
    public static <K, V> SetMultimap<V, K> invertMapUsingSets (Map<K, V> map)
    {
        // e.g. {a=1, b=1, c=2} becomes {1=[a, b], 2=[c]}. The HashMultimap keeps no order.
        return Multimaps.invertFrom (Multimaps.forMap (map), HashMultimap.<V, K>create());
    }
    
    /**
     * Format a value in a DecimalFormat pattern; null stays null.
     */
    public static String format (Double value, String pattern)
    {
        // DecimalFormat uses the default locale's symbols, so the decimal separator can differ
        // between machines. With "#.##", 33.333 gives "33.33" and 25.0 gives "25".
        return value == null ? null : new DecimalFormat (pattern).format (value);
    }
    
    /**
     * The part as a percentage of the whole, e.g. "60%".
     */
    public static String formatPercent (int part, int whole)
    {
        // The division is in double, so a zero whole gives a non-finite value rather than an
        // exception. 1 of 3 gives "33.33%".
        return format (100.0 * part / whole, "#.##") + "%";
    }
    
    /**
     * The value followed by its percentage of the whole, e.g. "3 (60%)"; null stays null.
     */
    public static String formatValAndPercent (Integer value, Integer whole)
    {
        // whole must be non-null when value is non-null, since it is unboxed for formatPercent.
        return value == null ? null : value + " (" + formatPercent (value, whole) + ")";
    }
}
