/*
 * Collects static helpers for the app: relative time labels, showing and hiding the soft keyboard,
 * choosing an image URL variant from cache and network state, device identifiers, and many typed
 * accessors over one SharedPreferences file. Every preference read and write goes through
 * saveStringValue/getStringValue or the boolean pair. These open the file lazily and cache the
 * handle in sPref, so the first Context passed decides the handle that is reused afterwards.
 * buildURL reads the mode stored by saveDownloadMode and checks the image cache folder through
 * getLocalCachePath. MyInfoInstance builds its user state on these accessors.
 */
package cn.m15.app.daozher.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.m15.app.daozher.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class GeneralUtil {
  /**
   * ImageLoaderInstance opens the same file name, so both share one preferences store; changing
   * the name here alone would split them.
   */
  private static final String PREF_NAME = "daozher_pref";
  public static final String TAG = "GeneralUtil";
  /**
   * Set by the first accessor call that finds it null and reused by all later calls; nothing
   * resets it.
   */
  private static SharedPreferences sPref = null;
  /**
   * Computed once at class load from the external storage root; getLocalCachePath appends the
   * flattened URL to this folder.
   */
  private static final String FILE_CACHE_ROOT =
      Environment.getExternalStorageDirectory().getAbsolutePath()+"/.imageloader/";

  /**
   * time is a Unix timestamp in seconds and is compared with now, also in seconds. Integer
   * division truncates each unit, and the boundaries are exclusive: exactly 60 s still gives the
   * seconds label, and exactly 86400 s gives 24 hours. For example, a diff of 7300 s falls into
   * the hour branch and yields 7300/3600 = 2.
   */
  public static String formatTime(Context ctx, long time) {
    long currentTime = System.currentTimeMillis()/1000;
    String mytime;
    long diff = currentTime - time;
    // A timestamp ahead of the device clock gives a negative diff, which is shown as just now
    // rather than as a negative count.
    if (diff < 0) {
      mytime = ctx.getString(R.string.time_just_now);
    } else {
      if (diff > 60 * 60 * 24) {
        diff = diff/(60 * 60 * 24);
        mytime = ctx.getString(R.string.time_day, diff+"");
        // Beyond 30 whole days the day label is discarded and an absolute date with a two-digit
        // year is shown instead; a diff of 31 days takes this path.
        if (diff > 30){
          Date date = new Date(time*1000);
          // SimpleDateFormat uses the device default time zone and locale here.
          SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd");
          mytime = df.format(date);
        }
      } else if (diff > 60 * 60) {
        diff = diff/(60 * 60);
        mytime = ctx.getString(R.string.time_hour, diff+"");
      } else if (diff > 60) {
        diff = diff/(60);
        mytime = ctx.getString(R.string.time_min, diff+"");
      } else {
        mytime = ctx.getString(R.string.time_sec, diff+"");
      }
    }
    return mytime;
  }

  /**
   * Shows the keyboard 100 ms later. The task runs on the Timer's own thread, not the calling
   * thread, and each call starts a new Timer, which ends after its task.
   */
  public static void showSoftInputMode(final EditText showSoftEditText, final Context ctx) {
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        timer.cancel();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current keyboard state. showSoftInput with SHOW_FORCED then
        // asks for the keyboard on this field and keeps it up until it is explicitly hidden.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        imm.showSoftInput(showSoftEditText, InputMethodManager.SHOW_FORCED);
      }
    }, 100);
  }

  /**
   * Hides the keyboard from the field's window when the input method manager reports it active.
   * Otherwise it asks for an implicit show through the same window token.
   */
  public static void hideSoftInputMode(final EditText showSoftEditText, final Context ctx, boolean isHide) {
    InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm.isActive()) {
      imm.hideSoftInputFromWindow(showSoftEditText.getWindowToken(), 0);
    } else {
      imm.showSoftInputFromInputMethod(showSoftEditText.getWindowToken(), InputMethodManager.SHOW_IMPLICIT);
    }
  }

  private static String getLocalCachePath(String url) {
    return FILE_CACHE_ROOT + "" + url.replace('/', '_').replace(':', '_');
  }

  /**
   * Only the presence of the cache file is checked, not its size or age.
   */
  public static boolean isURLFileExist(String url) {
    String localpath = getLocalCachePath(url);
    File file = new File(localpath);
    return file.exists();
  }
  /**
   * Returns type+id+size unchanged in three cases: that exact URL is already cached, the device is
   * on wifi, or the stored download mode equals "DOWN_LOAD_MODE_LARGE_TRAFIC". Otherwise, for the
   * three known type prefixes, the size part is dropped and a fixed file name is appended after
   * id; any other type keeps the full URL. The cache check therefore uses the requested size,
   * while the caller may receive a different URL.
   */
  public static String buildURL(Context mContext, String type, String id, String size) {
    String url = type + id + size;

    MyLog.d(TAG, "buildURL1:" + url);
    if (!GeneralUtil.isURLFileExist(url)){

      ConnectivityManager connectivity = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = connectivity.getActiveNetworkInfo();
      // No active network counts the same as mobile data, so offline requests also get the reduced
      // variant unless the full one is already cached.
      if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI){
        // The empty branch keeps the full-size URL. loadDownloadMode returns null when no mode was
        // saved, hence the null test before equals.
        if (GeneralUtil.loadDownloadMode(mContext) != null&&GeneralUtil.loadDownloadMode(mContext).equals("DOWN_LOAD_MODE_LARGE_TRAFIC")){

        } else {
          // Without wifi, fall back to the small thumbnail variant
          if (type.equals("http://media.app.example/media/")) {
            url = type + id + "/thumb.jpg";
          } else if (type.equals("http://media.app.example/avatars/")) {
            url = type + id + "/avatar.jpg";
          }else if (type.equals("http://media.app.example/medal/")) {
            // Medal images use a .png name, unlike the .jpg names of the other two prefixes.
            url = type+id+"/avatar.png";
          }
          MyLog.d(TAG, "buildURL2:" + url);
        }
      }
    }
    return url;
  }

  /**
   * Writes the three fields as strings and commits synchronously. A null field removes its key,
   * which loadUserLocation then reads back as null.
   */
  public static void saveUserLocation(Context ctx, MyLocationEntity myLocation) {
    if (GeneralUtil.sPref == null) {
      GeneralUtil.sPref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
    SharedPreferences.Editor editor = GeneralUtil.sPref.edit();
    MyLog.d("GeneralUtil", "***************************************");
    MyLog.d("GeneralUtil", "saveUserLocation:"+myLocation.getLat());
    MyLog.d("GeneralUtil", "saveUserLocation:"+myLocation.getLon());
    MyLog.d("GeneralUtil", "saveUserLocation:"+myLocation.getAdd());
    MyLog.d("GeneralUtil", "***************************************");
    editor.putString("pref_key_my_lat", myLocation.getLat());
    editor.putString("pref_key_my_lon", myLocation.getLon());
    editor.putString("pref_key_my_add", myLocation.getAdd());
    editor.commit();
  }

  /**
   * Returns null when lat or lon is missing or empty, so callers can treat null as no stored
   * location. The address alone may still be null in a returned entity.
   */
  public static MyLocationEntity loadUserLocation(Context ctx) {
    if (GeneralUtil.sPref == null) {
      GeneralUtil.sPref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
    MyLocationEntity myLocation = new MyLocationEntity();
    myLocation.setLat(GeneralUtil.sPref.getString("pref_key_my_lat", null));
    myLocation.setLon(GeneralUtil.sPref.getString("pref_key_my_lon", null));
    myLocation.setAdd(GeneralUtil.sPref.getString("pref_key_my_add", null));
    MyLog.d("GeneralUtil", "***************************************");
    MyLog.d("GeneralUtil", "loadUserLocation:"+myLocation.getLat());
    MyLog.d("GeneralUtil", "loadUserLocation:"+myLocation.getLon());
    MyLog.d("GeneralUtil", "loadUserLocation:"+myLocation.getAdd());
    MyLog.d("GeneralUtil", "***************************************");
    if (TextUtils.isEmpty(myLocation.getLon()) || TextUtils.isEmpty(myLocation.getLat())){
      return null;
    }
    return myLocation;
  }

  /**
   * commit blocks until the value is written; the key lives in the same file as every string
   * accessor.
   */
  public static void saveBooleanValue(Context ctx, String key, boolean value) {
    if (GeneralUtil.sPref == null) {
      GeneralUtil.sPref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
    SharedPreferences.Editor editor = GeneralUtil.sPref.edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  /**
   * Missing keys read as false, so an unset flag and a stored false cannot be told apart.
   */
  public static boolean getBooleanValue(Context ctx, String key) {
    if (GeneralUtil.sPref == null) {
      GeneralUtil.sPref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
    boolean value = GeneralUtil.sPref.getBoolean(key, false);

    return value;
  }

  /**
   * All string setters funnel through here. Passing null removes the key rather than storing a
   * null value, which is how clearInfo erases fields.
   */
  public static void saveStringValue(Context ctx, String key, String value) {
    if (GeneralUtil.sPref == null) {
      GeneralUtil.sPref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
    SharedPreferences.Editor editor = GeneralUtil.sPref.edit();
    editor.putString(key, value);
    editor.commit();
  }

  /**
   * Missing or removed keys read as null.
   */
  public static String getStringValue(Context ctx, String key) {
    if (GeneralUtil.sPref == null) {
      GeneralUtil.sPref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
    String value = GeneralUtil.sPref.getString(key, null);
    return value;
  }

  /**
   * Each save/load pair from here on is a one-line wrapper; both halves of a pair must keep the
   * identical key literal for values to round-trip.
   */
  public static void saveUserId(Context ctx, String id) {
    GeneralUtil.saveStringValue(ctx, "pref_key_user_id", id);
  }

  public static String loadUserId(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_user_id");
  }

  public static void saveUserName(Context ctx, String name) {
    GeneralUtil.saveStringValue(ctx, "pref_key_user_name", name);
  }

  public static String loadUserName(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_user_name");
  }

  public static void saveUserAvatar(Context ctx, String avatar) {
    GeneralUtil.saveStringValue(ctx, "pref_key_user_avatar", avatar);
  }

  public static String loadUserAvatar(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_user_avatar");
  }

  public static void saveUserAddress(Context ctx, String add) {
    GeneralUtil.saveStringValue(ctx, "pref_key_user_address", add);
  }

  public static String loadUserAddress(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_user_address");
  }

  public static void saveUserInvite(Context ctx, String invite) {
    GeneralUtil.saveStringValue(ctx, "pref_key_user_invite", invite);
  }
  public static String loadUserInvite(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_user_invite");
  }

  public static void saveUserEmail(Context ctx, String email) {
    GeneralUtil.saveStringValue(ctx, "pref_key_user_email", email);
  }
  public static String loadUserEmail(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_user_email");
  }
  
  public static void saveUserMedal(Context ctx, String medal) {
    GeneralUtil.saveStringValue(ctx, "pref_key_user_medal", medal);
  }
  public static String loadUserMedal(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_user_medal");
  }

  /**
   * Stored like the profile fields and removed by MyInfoInstance.clearInfo along with the user id.
   */
  public static void saveSession(Context ctx, String session) {
    GeneralUtil.saveStringValue(ctx, "pref_key_session", session);
  }
  public static String loadSession(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_session");
  }
  /**
   * 保存当前日期
   */
  public static void saveCurrentDay(Context ctx,String currentday){
	  GeneralUtil.saveStringValue(ctx, "pref_key_current_day", currentday);
  }
  /**
   * Returns whatever string was saved, or null; no date parsing happens here.
   */
  public static String loadCurrentDay(Context ctx){
	  return GeneralUtil.getStringValue(ctx, "pref_key_current_day");
  }
  /**
   * The count is kept as text; callers convert it themselves.
   */
  public static void saveNotificationsCount(Context ctx, String count) {
    GeneralUtil.saveStringValue(ctx, "pref_key_notification_count", count);
  }
  
  public static String loadNotificationsCount(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_notification_count");
  }
  
  /**
   * MyInfoInstance writes and clears the four Weibo entries together.
   */
  public static void saveWeiboUserId(Context ctx, String id) {
    GeneralUtil.saveStringValue(ctx, "pref_key_weibo_user_id", id);
  }
  public static String loadWeiboUserId(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_weibo_user_id");
  }
  public static void saveWeiboUserKey(Context ctx, String key) {
    GeneralUtil.saveStringValue(ctx, "pref_key_weibo_user_key", key);
  }
  public static String loadWeiboUserKey(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_weibo_user_key");
  }
  public static void saveWeiboUserSecret(Context ctx, String Secret) {
    GeneralUtil.saveStringValue(ctx, "pref_key_weibo_user_secret", Secret);
  }
  public static String loadWeiboUserSecret(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_weibo_user_secret");
  }
  public static void saveWeiboUserName(Context ctx, String name) {
    GeneralUtil.saveStringValue(ctx, "pref_key_weibo_user_name", name);
  }
  public static String loadWeiboUserName(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_weibo_user_name");
  }
  /**
   * The new-discovery keys hold the fields of one pending item separately, and each is read on its
   * own.
   */
  public static void saveDiscoveryPhotoPath(Context ctx, String path) {
    GeneralUtil.saveStringValue(ctx, "pref_key_new_discovery_photo_path", path);
  }
  public static String loadDiscoveryPhotoPath(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_new_discovery_photo_path");
  }
  public static void saveDiscoveryIsNew(Context ctx, boolean isNew) {
    GeneralUtil.saveBooleanValue(ctx, "pref_key_new_discovery_is_new", isNew);
  }
  public static boolean loadDiscoveryIsNew(Context ctx) {
    return GeneralUtil.getBooleanValue(ctx, "pref_key_new_discovery_is_new");
  }

  public static void saveDiscoveryPhotoId(Context ctx, String photoId) {
    GeneralUtil.saveStringValue(ctx, "pref_key_new_discovery_photoid", photoId);
  }
  public static String loadDiscoveryPhotoId(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_new_discovery_photoid");
  }
  public static void saveDiscoveryLat(Context ctx, String lat) {
    GeneralUtil.saveStringValue(ctx, "pref_key_new_discovery_lat", lat);
  }
  public static String loadDiscoveryLat(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_new_discovery_lat");
  }
  public static void saveDiscoveryLon(Context ctx, String lon) {
    GeneralUtil.saveStringValue(ctx, "pref_key_new_discovery_lon", lon);
  }
  public static String loadDiscoveryLon(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_new_discovery_lon");
  }
  /**
   * The key keeps the spelling pref_key_new_discovery_lacation; renaming it would orphan values
   * already stored on devices.
   */
  public static void saveDiscoveryLocation(Context ctx, String location) {
    GeneralUtil.saveStringValue(ctx, "pref_key_new_discovery_lacation", location);
  }
  public static String loadDiscoveryLocation(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_new_discovery_lacation");
  }
  public static void saveDiscoveryTag(Context ctx, String tag) {
    GeneralUtil.saveStringValue(ctx, "pref_key_new_discovery_tag", tag);
  }
  public static String loadDiscoveryTag(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_new_discovery_tag");
  }
  public static void saveDiscoveryDesc(Context ctx, String desc) {
    GeneralUtil.saveStringValue(ctx, "pref_key_new_discovery_desc", desc);
  }
  public static String loadDiscoveryDesc(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_new_discovery_desc");
  }
  public static void saveDiscoveryDate(Context ctx, String date) {
    GeneralUtil.saveStringValue(ctx, "pref_key_new_discovery_date", date);
  }
  public static String loadDiscoveryDate(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_new_discovery_date");
  }
  public static void saveDiscoveryShareId(Context ctx, String shareid) {
    GeneralUtil.saveStringValue(ctx, "pref_key_new_discovery_shareid", shareid);
  }
  public static String loadDiscoveryShareId(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_new_discovery_shareid");
  }
  /**
   * Uses a different key from saveDiscoveryType, so the two types are separate entries.
   */
  public static void saveNewDiscoveryType(Context ctx, String type) {
    GeneralUtil.saveStringValue(ctx, "pref_key_new_discovery_type", type);
  }
  public static String loadNewDiscoveryType(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_new_discovery_type");
  }
  public static void saveDiscoveryTopicId(Context ctx, String id) {
    GeneralUtil.saveStringValue(ctx, "pref_key_new_discovery_topic_id", id);
  }
  public static String loadDiscoveryTopicId(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_new_discovery_topic_id");
  }
  public static void saveDiscoveryTopicName(Context ctx, String name) {
    GeneralUtil.saveStringValue(ctx, "pref_key_new_discovery_topic_name", name);
  }
  public static String loadDiscoveryTopicName(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_new_discovery_topic_name");
  }
  public static void saveDiscoveryType(Context ctx, String type) {
    GeneralUtil.saveStringValue(ctx, "pref_key_discovery_type", type);
  }
  public static String loadDiscoveryType(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_discovery_type");
  }
  public static void saveMyFollow(Context ctx, String type) {
	    GeneralUtil.saveStringValue(ctx, "pref_key_my_following", type);
  }
  public static String loadMyFollow(Context ctx) {
	    return GeneralUtil.getStringValue(ctx, "pref_key_my_following");
  }
  public static void saveThank(Context ctx, String type){
	  GeneralUtil.saveStringValue(ctx, "pref_key_thank", type);  
  }
  public static String loadThank(Context ctx){
	  return GeneralUtil.getStringValue(ctx, "pref_key_thank");
  }

  /**
   * Returns the telephony device id, which can be null on devices without telephony; the call
   * needs the phone-state permission.
   */
  public static String getImei(Context context){
      TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

      String imei = mTelephonyManager.getDeviceId();

      return imei;
  }
  /**
   * Returns the subscriber id, which is null when no SIM is ready; it needs the same permission as
   * getImei.
   */
  public static String getImsi(Context context){
      TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

      String imsi = mTelephonyManager.getSubscriberId();
      return imsi;
  }
  
  /**
   * buildURL compares the stored value with "DOWN_LOAD_MODE_LARGE_TRAFIC"; any other value, or
   * none, selects the reduced image variants off wifi.
   */
  public static void saveDownloadMode(Context ctx, String mode) {
    GeneralUtil.saveStringValue(ctx, "pref_key_download_mode", mode);
  }
  public static String loadDownloadMode(Context ctx) {
    return GeneralUtil.getStringValue(ctx, "pref_key_download_mode");
  }
  
}
