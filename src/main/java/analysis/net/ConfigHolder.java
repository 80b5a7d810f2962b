package analysis.net;

/** Holds the "ab" value of the latest data response. */
public class ConfigHolder {
    /**
     * Empty until a data response is parsed; each later one overwrites it.
     */
    public static String abData = "";
}
