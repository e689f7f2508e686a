/*
 * Declares an empty package-private class that holds no state or behavior.
 */
package com.galsario.airplay.oobe;

class OobePlaceholder {
}
