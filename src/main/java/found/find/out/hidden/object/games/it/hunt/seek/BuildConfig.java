package found.find.out.hidden.object.games.it.hunt.seek;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "found.find.out.hidden.object.games.it.hunt.seek";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 26101;
  public static final String VERSION_NAME = "2.6101";
}
