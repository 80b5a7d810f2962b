/*
 * Declares an empty package-private class with only a no-argument constructor.
 */
package analysis.net;

//占位
class EmptyMarker {

    EmptyMarker() {
    }

}
