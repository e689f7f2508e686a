/*
 * Lists the paper sizes a configuration can name, with an unknown case.
 */
package com.galsario.airplay.config;

public enum PaperSize {
    SIZE_UNKNOWN,
    SIZE_3INCH,
    SIZE_5INCH,
    SIZE_7INCH,
    SIZE_10INCH
}
