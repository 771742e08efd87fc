package com.calvotro.common.providers;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the com.calvotro.apps provider: its authority, table paths, MIME types and column
 * names.
 */
public final class AppInfoContract {

  public static final String AUTHORITY = "com.calvotro.apps";
  public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

  public interface AppInfoColumns {
    /**
     * The UUID of the app
     * <P>Type: TEXT</P>
     */
    String UUID = "uuid";

    /**
     * The name of the app
     * <P>Type: TEXT</P>
     */
    String NAME = "name";

    /**
     * The package of the app
     * <P>Type: TEXT</P>
     */
    String PACKAGE = "package";

    /**
     * The date the row changed the app in ms since epoch.
     * <P>Type: INTEGER</P>
     */
    String DATE = "date";

    /**
     * The current version code of the installed app
     * <P>Type: INTEGER</P>
     */
    String CURRENT_VERSION_CODE = "current_version_code";

    /**
     * The version code of the app
     * <P>Type: INTEGER</P>
     */
    String VERSION_CODE = "version_code";

    /**
     * The version name of the app
     * <P>Type: TEXT</P>
     */
    String VERSION_NAME = "version_name";

    /**
     * The apk url of the app
     * <P>Type: TEXT</P>
     */
    String APK_URL = "apk_url";

    /**
     * The details url of the app
     * <P>Type: TEXT</P>
     */
    String DETAILS_URL = "details_url";

    /**
     * The hash of the app
     * <P>Type: TEXT</P>
     */
    String HASH = "hash";

    /**
     * The download manager id of the app apk
     * <P>Type: INTEGER</P>
     */
    String DOWNLOAD_MANAGER_ID = "download_manager_id";

    /**
     * The download complete boolean of the app
     * <P>Type: INT</P>
     */
    String DOWNLOAD_COMPLETE = "download_complete";

    /**
     * The apk file path of the app
     * <P>Type: TEXT</P>
     */
    String LOCAL_FILE_PATH = "local_file_path";

    /**
     * The deleted bool of the app apk file
     * <P>Type: INT</P>
     */
    String DELETED = "deleted";

    /**
     * The launchable flag of the app
     * <P>Type: INT</P>
     */
    String LAUNCHABLE = "launchable";

    /**
     * Stored as INT. AndroidAppInfo reads it as true only when the value is 1.
     */
    String SYSTEM_APP = "system_app";

    /**
     * The developer id of the app
     * <P>Type: TEXT</P>
     */
    String DEVELOPER_ID = "developer_id";

    String SUPPORT_EMAIL = "support_email";

    String SUPPORT_PHONE = "support_phone";

    String SUPPORT_URL = "support_url";

    /**
     * Not read by AndroidAppInfo.getAppInfoFromCursor, so a projection used there may leave it
     * out.
     */
    String SORT_ORDER = "sort_order";
  }

  /**
   * Rows are read into AndroidAppInfo by getAppInfoFromCursor, which needs every AppInfoColumns
   * column except SORT_ORDER.
   */
  public static final class AppInfo implements BaseColumns, AppInfoColumns {

    public static final String CONTENT_DIRECTORY = "apps";

    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
        CONTENT_DIRECTORY);

    /**
     * The MIME subtype is "app", not CONTENT_DIRECTORY's "apps".
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
        + "app";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
        + "app";

    private AppInfo() {
    }
  }

  /**
   * ID names an "id" column, separate from BaseColumns._ID ("_id"), which SupportCodeSeed also
   * inherits.
   */
  public interface SupportCodeSeedColumns {
    /**
     * The row ID.
     * <P>Type: INTEGER</P>
     */
    String ID = "id";

    /**
     * The merchant id
     * <P>Type: TEXT</P>
     */
    String MERCHANT_ID = "merchant_id";

    /**
     * The developer id
     * <P>Type: TEXT</P>
     */
    String DEVELOPER_ID = "developer_id";

    /**
     * The seed used to create the code.
     * <P>Type: TEXT</P>
     */
    String SEED = "seed";

  }


  public static final class SupportCodeSeed implements BaseColumns, SupportCodeSeedColumns {

    public static final String CONTENT_DIRECTORY = "support_code_seed";

    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
        CONTENT_DIRECTORY);

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
        + "supportcodeseeds";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
        + "supportcodeseeds";

    private SupportCodeSeed() {
    }
  }

  /**
   * This is a class rather than an interface, so AppPermission extends it and does not implement
   * BaseColumns. AppPermission has no _ID constant and only a directory MIME type.
   */
  public static class AppPermissionColumns {

    public static final String APP_PACKAGE = "app_package";

    public static final String APP_UUID = "app_uuid";

    public static final String PERMISSION = "permission";
  }

  public static final class AppPermission extends AppPermissionColumns {

    public static final String CONTENT_DIRECTORY = "app_permissions";

    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
        CONTENT_DIRECTORY);

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
        + CONTENT_DIRECTORY;

    private AppPermission() {
    }
  }


  /**
   * APP_PACKAGE and APP_UUID share their column names with AppPermissionColumns.
   */
  public interface AppUsbDeviceColumns {

    public static final String APP_PACKAGE = "app_package";

    public static final String APP_UUID = "app_uuid";

    public static final String PRODUCT_ID = "product_id";

    public static final String VENDOR_ID = "vendor_id";

    public static final String OPEN_APP_MARKET_IF_NOT_INSTALLED = "open_app_market_if_not_installed";

  }

  public static final class AppUsbDevice implements BaseColumns, AppUsbDeviceColumns {

    public static final String CONTENT_DIRECTORY = "app_usb_device";

    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
        CONTENT_DIRECTORY);

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
        + CONTENT_DIRECTORY;

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
        + CONTENT_DIRECTORY;

    private AppUsbDevice() {
    }
  }
}
