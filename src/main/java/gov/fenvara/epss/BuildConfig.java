package gov.fenvara.epss;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "gov.fenvara.epss";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 79;
  public static final String VERSION_NAME = "4.12.0";
}
