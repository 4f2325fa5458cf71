package ralrerex.utils;

public class Version
{
    /**
     * Returned unchanged by getVersion.
     */
    public static final String VERSION = "2.0";
    /** Return the current version string of the program */
    public static String getVersion() { return VERSION; }
}
