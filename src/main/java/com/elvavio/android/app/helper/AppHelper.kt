/*
 * Decides whether the app is running in an emulator, judging only by the android.os.Build
 * properties.
 */
package com.elvavio.android.app.helper

import android.os.Build

object AppHelper {
    /**
     * True when the build properties name a known emulator image (the SDK's generic and goldfish
     * or ranchu images, Genymotion, BlueStacks, Nox and the like).
     */
    fun isEmulator(): Boolean {
        // One matching property is enough, because the checks are joined by ||. Since && binds
        // tighter than ||, the BRAND/DEVICE pair counts only when both start with "generic". The
        // "nox" and "bluestacks" checks lowercase the value first, so they match in any case;
        // every other check is case-sensitive.
        return Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.startsWith("unknown") ||
                Build.FINGERPRINT.contains("vbox") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") ||
                Build.PRODUCT == "google_sdk" ||
                Build.PRODUCT.contains("sdk_gphone") ||
                Build.HARDWARE.contains("goldfish") ||
                Build.HARDWARE.contains("ranchu") ||
                Build.HARDWARE.contains("vbox86") ||
                Build.BOARD.lowercase().contains("nox") ||
                Build.BOOTLOADER.lowercase().contains("nox") ||
                Build.HARDWARE.lowercase().contains("nox") ||
                Build.PRODUCT.lowercase().contains("nox") ||
                Build.MODEL.lowercase().contains("bluestacks")
    }
}
