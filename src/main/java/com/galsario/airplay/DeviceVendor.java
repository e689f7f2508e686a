/*
 * Enumerates the three device vendor kinds the program distinguishes.
 */
package com.galsario.airplay;

public enum DeviceVendor
{
    GOOGLE,
    AMAZON,
    PCP
}
