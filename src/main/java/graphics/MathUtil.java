package graphics;

public class MathUtil {
    /** Returns the smallest power of two not below n (1 for n <= 1). */
    public static int toPowerOfTwo(int n) {
        // E.g. 5 gives 8 and 8 gives 8. Above 2^30 the shift overflows to a negative value.
        return n <= 1 ? 1 : Integer.highestOneBit(n - 1) << 1;
    }
}
