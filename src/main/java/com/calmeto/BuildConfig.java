package com.calmeto;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.northfieldfarm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "northfieldProduction";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.0.6";
  public static final String APP_NAME = "Northfield";
  public static final String DIRECTORY_NAME = "northfield";
  public static final String BASE_URL = "http://crm.example/northfield_farm/mobileapi/Mobile_app_for_crm/";
  public static final String IMAGE_URL = "http://crm.example/northfield_farm/uploads/";
  public static final String PDF_URL = "http://crm.example/northfield_farm/uploads/";
  public static final String PREFERENCES = "northfield";
  public static final String GREENDAO = "db_northfield";
  public static final String FLAVOR_app = "northfield";
  public static final String FLAVOR_environment = "production";
  public static final String BROADCAST_NAME = "com.example.northfieldfarm.ON_LOCATION_CHANGED";
}
