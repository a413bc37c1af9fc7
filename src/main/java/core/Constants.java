/*
 * Shared string constants; GUIDE_EVENT holds the string "guide".
 */
package core;

/** App-wide constants. */
public class Constants {
    public static final String GUIDE_EVENT = "guide";
}
