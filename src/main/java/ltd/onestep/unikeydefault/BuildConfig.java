package ltd.onestep.unikeydefault;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ltd.onestep.unikey";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "china";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "1.0";
}
