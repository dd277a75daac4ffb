/**
 * Device capability checks, read from the runtime.
 */
public final class Platform {
    /**
     * Only whether the property exists counts; its value is never examined.
     */
    public static boolean isFastDevice() {
        // a device that reports no platform name is taken as slow
        return System.getProperty("microedition.platform") != null;
    }

    /**
     * totalMemory is the heap allotted right now, which a runtime may still grow.
     */
    public static boolean hasEnoughMemory() {
        // the match's full image set needs about a megabyte of heap
        return Runtime.getRuntime().totalMemory() >= 1024 * 1024;
    }
}
