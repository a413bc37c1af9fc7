// Stand-in for the GL renderer's finger scale: always 1.
package ue;

public class FingerScale {
    public static float value() { return 1f; }
}
