package util;

public class MemoryUtil {
    /** Bytes the heap can still grow by. */
    public static long getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Max heap minus used heap: 256 MB max with 100 MB used gives 156 MB.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }
}
