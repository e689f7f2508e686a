/*
 * Reports the CPU family from the preferred ABI name and the model name, reading only static Build
 * fields, so no setup is needed.
 */
package com.galsario.airplay.config;

import android.os.Build;

/**
 * Facts about the device this runs on.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * From the first (preferred) entry of Build.SUPPORTED_ABIS (Build.CPU_ABI before Lollipop).
     */
    @SuppressWarnings("deprecation")
    public static CpuArch getCpuArch() {
        // On Lollipop and later, an empty SUPPORTED_ABIS array gives null.
        String abi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? (Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null) : Build.CPU_ABI;
        // Null becomes "", which matches no prefix and so gives UNKNOWN.
        if (abi == null) {
            abi = "";
        }
        // The test is on the prefix only: "arm64-v8a" and "armeabi-v7a" both give ARM, and
        // "x86_64" gives X86.
        if (abi.startsWith("arm")) {
            return CpuArch.ARM;
        } else if (abi.startsWith("x86")) {
            return CpuArch.X86;
        } else if (abi.startsWith("mips")) {
            return CpuArch.MIPS;
        }
        return CpuArch.UNKNOWN;
    }

    public static String getDeviceLabel() {
        return Build.MODEL;
    }
}
