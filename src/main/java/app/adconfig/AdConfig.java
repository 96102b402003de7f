/*
 * Shared, mutable ad settings: a version number and an initially empty array of extra ids.
 */
package app.adconfig;

public class AdConfig {
    public static int version = 4;
    public static String[] extraIds = new String[]{};
}
