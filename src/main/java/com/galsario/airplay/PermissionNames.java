/*
 * Holds the name of the app's custom Android permission as a string constant.
 */
package com.galsario.airplay;

public final class PermissionNames {
    public static final String PERMISSION_BELRENOR="com.galsario.m360.permission.BELRENOR";
}
