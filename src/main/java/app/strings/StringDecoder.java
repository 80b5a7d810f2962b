package app.strings;

/**
 * Placeholder: it decodes nothing. The encoded values of AccountStrings are not decoded here, so
 * every value it is asked for comes back empty and the callers take their "exist empty values"
 * path.
 */
class StringDecoder {
    static String decode(int[] encoded, int key) {
        return "";
    }
}
