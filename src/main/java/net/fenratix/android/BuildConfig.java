package net.fenratix.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.fenratix.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 55820;
  public static final String VERSION_NAME = "18.2.0";
  public static final String PUBNUB_PUBLISH_KEY = "YOUR_PUBNUB_PUBLISH_KEY";
  public static final String PUBNUB_SUBSCRIBE_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";
  public static final boolean COMPOSE_GROUPS = true;
  public static final boolean COMPOSE_SIGN_UP = true;
  public static final boolean LIVE_SERVER = true;
  public static final String FENRATIX_CLIENT_ID = "YOUR_CLIENT_ID";
  public static final String FENRATIX_CLIENT_SECRET = "YOUR_CLIENT_SECRET";
  public static final boolean POLL_CREATION_ENABLED = true;
  public static final boolean POLLS_ENABLED = true;
  public static final boolean NEW_POST_MODE_ENABLED = true;
  public static final boolean USE_FEED_PAGE_IMAGE_CACHE = false;
  public static final boolean USE_NEW_CAMERA = true;
  public static final boolean EXTERNAL_USERS = true;
  public static final int PASSWORD_MIN_LENGTH = 8;
  public static final String GOOGLE_OAUTH_CLIENT_ID = "YOUR_GOOGLE_OAUTH_CLIENT_ID";
}
