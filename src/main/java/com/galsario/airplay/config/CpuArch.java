package com.galsario.airplay.config;

/**
 * CPU family of the device, from its preferred ABI.
 */
public enum CpuArch {
    ARM,
    X86,
    MIPS,
    UNKNOWN
}
