/*
 * Declares NetworkHelper, a package-private class with no fields or methods.
 */
package analysis.net;

class NetworkHelper {
}
