/*
 * Keeps app settings in two stores: plain strings in a SharedPreferences file named by PREF_NAME,
 * and Java-serialized objects as blobs in a kv_prefs table of a separate SQLite file, reached
 * through one lazily opened static handle. Migrating string writes and every object write then
 * call saveOldPrefsToNew, which reparses the string entries into the Prefs record held by
 * DBManager and saves it. saveNewPrefsToOld copies that record back into the strings.
 */
package com.midevan.babybumpcore.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.model.Prefs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Silences lint's CommitPrefEdits check for the class; every editor obtained here ends with a
 * synchronous commit().
 */
@SuppressLint("CommitPrefEdits")
public class Preferences {

  /**
   * Key constant only; nothing in this class reads or writes it.
   */
  public static final String HAS_MIGRATED_OLD_PREFS = "hasMigratedOldPrefs";

  private static final String TAG = Preferences.class.getName();
  public static final String APPLICATION_DATA_NAME = "applicationDataName";
  public static final String AUTO_BACKUPS = "autoBackups";
  public static final String DATE_TYPE = "datetype";
  public static final String DEFAULT_WEEK_FORMAT = "defaultWeekFormat";
  public static final String DB_IN_USE = "dbinuse";
  public static final String HEIGHT_CENTIMETERS = "initialCentimeters";
  public static final String HEIGHT_INCHES = "initialInches";
  public static final String INITIAL_WEIGHT = "initialWeight";
  public static final String INITIAL_WEIGHT_UNITS = "initialWeightUnits";
  public static final String IS_FIRST_LAUNCH_OF_PRO_APP = "isFirstLaunchOfProApp";
  public static final String LENGTH_UNITS = "lengthUnits";
  public static final String MOTHER_NAME = "mothersname";
  public static final String NOT_PREGNANT = "notPregnant";
  /**
   * Used as the SharedPreferences file name by every method here, not as a stored key.
   */
  public static final String PREF_NAME = "uitematmamad";
  public static final String PROFILE_PHOTO = "profile_photo_path";
  public static final String SELECTED_DATE = "selecteddate";
  public static final String TWITTER_ACCESS_TOKEN = "twitterAccessToken";
  public static final String TWITTER_ACCESS_TOKEN_SECRET = "twitterAccessTokenSecret";
  public static final String WEEKS_AND_DAYS_FORMAT = "weeksAndDaysFormat";
  public static final String WEIGHT_UNITS = "weightUnits";
  public static final String FACEBOOK_ACCESS_TOKEN = "facebookAccessToken";
  public static final String FACEBOOK_ACCESS_TOKEN_EXPIRATION = "facebookAccessTokenExpiration";
  public static final String UUID = "uuid";
  public static final String VIBRATE_KICKS = "vibrateKicks";
  public static final String WEEK_START_NOTIFICATIONS = "weekStartNotifications";

  public static final String LAST_SELECTED_GRAPH_UNITS_LEFT_OR_RIGHT = "lastSelectedGraphUnitsLeftOrRight";
  public static final String LAST_SELECTED_GRAPH_WEIGHT_OR_WAIST = "lastSelectedGraphWeightOrWaist";
  public static final String LAST_SELECTED_DAY_WEEK_MODE = "lastSelectedDayWeekMode";
  public static final String LAST_VIEWED_VERSION_HISTORY_FOR_VERSION = "lastViewedVersionHistoryForVersion";

  public static final String SHOWED_TERMS_OF_USE = "showedTermsOfUse";

  /**
   * Shared handle for the kv_prefs database. It is null until the first getDB call, is set inside
   * DatabaseHelper.open, and stays open because the helper's close does nothing.
   */
  private static SQLiteDatabase db = null;

  private static SQLiteDatabase getDB(Context c) {
    // On first use the helper assigns db as a side effect, then CREATE TABLE runs. When the table
    // already exists from an earlier process, the statement throws and the empty catch ignores it,
    // so the handle is still returned.
    if (db == null) {
      (new DatabaseHelper(c)).open();
      try {
        if (db != null) {
          db.execSQL("CREATE TABLE kv_prefs(key TEXT UNIQUE, value BLOB)"); ;
        }
      }
      catch (Exception e) {}
    }
    return db;
  }

  /**
   * Version 1 with empty onCreate and onUpgrade: the schema is made by getDB, not by the helper.
   */
  private static class DatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    DatabaseHelper(Context context) {
      super(context, DB_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * No-op, so nothing can close the static handle that later calls keep using.
     */
    @Override
    public void close() {}

    /**
     * Stores the opened database in the outer static field instead of returning it; getDB reads
     * that field afterwards.
     */
    public DatabaseHelper open() throws SQLException {
      db = getWritableDatabase();
      return this;
    }

  }

  private final static String DB_NAME = "uitematmamad.zrg";

  /**
   * Upsert in two steps. For an existing key the INSERT fails on the UNIQUE constraint, the empty
   * catch hides that, and the UPDATE that always follows replaces the value. For a new key the
   * UPDATE rewrites the blob just inserted. Failures never reach the caller.
   */
  private static void saveKVtoDB(Context c, String key, byte[] data) {
    try {
      SQLiteStatement s = getDB(c).compileStatement("INSERT INTO kv_prefs(key, value) VALUES(?, ?)");
      try {
        s.bindString(1, key);
        s.bindBlob(2, data);
        s.execute();
      }
      finally {
        s.close();
      }
    }
    catch (Exception e) {}

      try {
        SQLiteStatement s = getDB(c).compileStatement("UPDATE kv_prefs SET value=? WHERE key=?");
        try {
          // Parameter indexes follow placeholder order in the SQL, so value is 1 and key is 2
          // here, the reverse of the INSERT.
          s.bindString(2, key);
          s.bindBlob(1, data);
          s.execute();
        }
        finally {
          s.close();
        }
      }
      catch (Exception e) {}
  }

  /**
   * Returns the blob of the first row for key, or null when no row exists or any query step
   * throws.
   */
  private static byte[] getKVfromDB(Context c, String key) {
    byte[] res = null;
    try {
      String qr = "SELECT value FROM kv_prefs WHERE key=?";
      Cursor cur = getDB(c).rawQuery(qr, new String[]{key});
      try {
        if (cur.getCount() > 0) {
          cur.moveToFirst();
          res = cur.getBlob(0);
        }
      }
      finally {
        cur.close();
      }
    }
    catch (Exception e) {}
    return res;
  }

  /**
   * Defaults to migrating, so every plain string write also rebuilds the Prefs record.
   */
  public static void put(Context c, String key, String data) {
    put(c, key, data, true);
  }

  public static void put(Context c, String key, String data, boolean shouldMigratePrefs) {
    SharedPreferences settings = c.getSharedPreferences(PREF_NAME, 0);

    SharedPreferences.Editor editor = settings.edit();
    editor.putString(key, data);
    // commit finishes before saveOldPrefsToNew rereads the strings, so the rebuilt record includes
    // this write.
    editor.commit();

    // Passing false stores only the string; the Prefs record then lags until a later migrating
    // write or an explicit saveOldPrefsToNew call.
    if (shouldMigratePrefs) {
      saveOldPrefsToNew(c);
    }
  }

  /**
   * A missing key yields the empty string, never null.
   */
  public static String get(Context c, String key) {
    SharedPreferences settings = c.getSharedPreferences(PREF_NAME, 0);

    String defaultValue = "";

    String value = settings.getString(key, defaultValue);
    return value;
  }

  /**
   * defaultValue is returned only when the key is absent; a stored empty string comes back as is.
   */
  public static String get(Context c, String key, String defaultValue) {
    SharedPreferences settings = c.getSharedPreferences(PREF_NAME, 0);
    String value = settings.getString(key, defaultValue);
    return value;
  }
  /**
   * Debug dump that logs each SharedPreferences entry with its key as the log tag, reading each
   * value through get.
   */
  public static boolean listPrefs(Context c) {
    boolean found = false;
    SharedPreferences settings = c.getSharedPreferences(PREF_NAME, 0);
    Map<String, ?> entryset = settings.getAll();
    Set<String> keys = entryset.keySet();

    for (String key : keys) {
      Log.d(key, get(c, key));
    }
    return found;
  }

  /**
   * Chosen by static type: a String expression goes to the text overload above, while any other
   * object, or a String typed as Object, is serialized into kv_prefs. data must be Serializable;
   * otherwise writeObject throws, the stack trace is printed and nothing is saved.
   */
  public static void put(Context c, String key, Object data) {
    try {
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      ObjectOutputStream s = new ObjectOutputStream(bo);
      s.writeObject(data);
      s.flush();
      s.close();
      bo.flush();
      saveKVtoDB(c, key, bo.toByteArray());

      // Reached only after the blob is saved; a serialization failure skips it.
      saveOldPrefsToNew(c);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Reads back what the Object put stored. A missing key gives a null array, whose stream
   * construction throws inside the try, so the result is null. A blob that fails to deserialize
   * also ends in null.
   */
  public static Object getObject(Context c, String key) {
    Object res = null;
    try {
      ObjectInputStream si = new ObjectInputStream(new ByteArrayInputStream(getKVfromDB(c, key)));
      res = si.readObject();
      si.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return res;
  }

  /**
   * Does nothing when loadPrefs returns null. Otherwise each record field is set from its string
   * entry, and all of them are saved by the single updatePrefs call at the end.
   */
  public static void saveOldPrefsToNew(Context context) {
    Prefs prefs = DBManager.loadPrefs(context);

    if (prefs != null) {
      // Due date
      try {
        // The raw string is stored before parsing, so it is kept even when the parse below fails
        // and the timestamp keeps its loaded value.
        String dueDateString = Preferences.get(context, Preferences.SELECTED_DATE);
        prefs.setDueDateString(dueDateString);

        // Day-month-year parsed in GMT with the US locale, so the result does not depend on the
        // device zone. A missing key gives "", which throws and is swallowed.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date dueDate = simpleDateFormat.parse(dueDateString);
        // Milliseconds to whole seconds by integer division, e.g. 86,400,000 ms becomes 86,400.
        long dueDateTimestamp = dueDate.getTime() / 1000;
        prefs.setDueDate(dueDateTimestamp);
      }
      catch (Exception e) {}

      // Only "lmp" and "duedate" are mapped; any other value, including the empty default, leaves
      // the record's type unchanged.
      String dueDateType = Preferences.get(context, Preferences.DATE_TYPE);
      if (dueDateType != null && dueDateType.equals("lmp")) {
        prefs.setDueDateType("LMP");
      }
      else if (dueDateType != null && dueDateType.equals("duedate")) {
        prefs.setDueDateType("DueDate");
      }

      // String fields are copied directly, so a missing key sets "" in the record.
      prefs.setMothersName(Preferences.get(context, Preferences.MOTHER_NAME));
      // Not inside a try. The "0" default covers a missing key, but a stored non-integer string
      // would throw out of the method before updatePrefs.
      prefs.setNotPregnant(Integer.parseInt(Preferences.get(context, Preferences.NOT_PREGNANT, "0")));
      prefs.setProfilePhoto(Preferences.get(context, Preferences.PROFILE_PHOTO));
      prefs.setPrePregnancyWeightUnits(Preferences.get(context, Preferences.INITIAL_WEIGHT_UNITS));
      // Each numeric field has its own try. An empty or malformed string throws
      // NumberFormatException, which is logged, and that field keeps its loaded value while the
      // others continue.
      try {
        prefs.setPrePregnancyWeight(Double.parseDouble(Preferences.get(context, Preferences.INITIAL_WEIGHT)));
      }
      catch (Exception e) {
        Log.e(TAG, e.getMessage(), e);
      }
      prefs.setLengthUnits(Preferences.get(context, Preferences.LENGTH_UNITS));
      prefs.setWeightUnits(Preferences.get(context, Preferences.WEIGHT_UNITS));
      try {
        prefs.setHeightCentimeters(Double.parseDouble(Preferences.get(context, Preferences.HEIGHT_CENTIMETERS)));
      }
      catch (Exception e) {
        Log.e(TAG, e.getMessage(), e);
      }
      try {
        prefs.setHeightInches(Double.parseDouble(Preferences.get(context, Preferences.HEIGHT_INCHES)));
      }
      catch (Exception e) {
        Log.e(TAG, e.getMessage(), e);
      }
      try {
        // Accepts boolean text or integers: "true" gives 1, "false" gives 0 and "1" gives 1. A
        // missing key gives "", whose parseInt fails and is logged.
        if (Preferences.get(context, Preferences.VIBRATE_KICKS).equals("true")) {
          prefs.setVibrateKicks(1);
        }
        else if (Preferences.get(context, Preferences.VIBRATE_KICKS).equals("false")) {
          prefs.setVibrateKicks(0);
        }
        else {
          prefs.setVibrateKicks(Integer.parseInt(Preferences.get(context, Preferences.VIBRATE_KICKS)));
        }
      }
      catch (Throwable t) {
        Log.e(TAG, t.getMessage(), t);
      }
      try {
        prefs.setWeeksAndDaysFormat(Integer.parseInt(Preferences.get(context, Preferences.WEEKS_AND_DAYS_FORMAT)));
      }
      catch (Exception e) {
        Log.e(TAG, e.getMessage(), e);
      }
      try {
        prefs.setDefaultWeekFormat(Integer.parseInt(Preferences.get(context, Preferences.DEFAULT_WEEK_FORMAT)));
      }
      catch (Exception e) {
        Log.e(TAG, e.getMessage(), e);
      }
      try {
        prefs.setAutoBackups(Integer.parseInt(Preferences.get(context, Preferences.AUTO_BACKUPS)));
      }
      catch (Exception e) {
        Log.e(TAG, e.getMessage(), e);
      }
      prefs.setApplicationDataName(Preferences.get(context, Preferences.APPLICATION_DATA_NAME));

      DBManager.updatePrefs(context, prefs);
    }
  }

  /**
   * Writes record fields back as strings, with numbers turned to text by + "", e.g. the double
   * 60.5 becomes "60.5", which saveOldPrefsToNew parses back. The due date and its type are not
   * written here.
   */
  public static void saveNewPrefsToOld(Context context) {
    Prefs prefs = DBManager.loadPrefs(context);

    SharedPreferences settings = context.getSharedPreferences(PREF_NAME, 0);

    SharedPreferences.Editor editor = settings.edit();
    editor.putString(Preferences.MOTHER_NAME, prefs.getMothersName());
    editor.putString(Preferences.NOT_PREGNANT, prefs.getNotPregnant() + "");
    editor.putString(Preferences.PROFILE_PHOTO, prefs.getProfilePhoto());
    editor.putString(Preferences.INITIAL_WEIGHT_UNITS, prefs.getPrePregnancyWeightUnits());
    editor.putString(Preferences.INITIAL_WEIGHT, prefs.getPrePregnancyWeight() + "");
    editor.putString(Preferences.LENGTH_UNITS, prefs.getLengthUnits());
    editor.putString(Preferences.WEIGHT_UNITS, prefs.getWeightUnits());
    editor.putString(Preferences.HEIGHT_CENTIMETERS, prefs.getHeightCentimeters() + "");
    editor.putString(Preferences.HEIGHT_INCHES, prefs.getHeightInches() + "");
    editor.putString(Preferences.VIBRATE_KICKS, prefs.getVibrateKicks() + "");
    editor.putString(Preferences.WEEKS_AND_DAYS_FORMAT, prefs.getWeeksAndDaysFormat() + "");
    editor.putString(Preferences.DEFAULT_WEEK_FORMAT, prefs.getDefaultWeekFormat() + "");
    editor.putString(Preferences.AUTO_BACKUPS, prefs.getAutoBackups() + "");
    editor.putString(Preferences.APPLICATION_DATA_NAME, prefs.getApplicationDataName());
    editor.commit();
  }

  /**
   * Removes only the keys listed. Others, such as UUID and the access tokens, stay, and neither
   * kv_prefs nor the Prefs record is touched.
   */
  public static void reset(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREF_NAME, 0);

    SharedPreferences.Editor editor = settings.edit();
    editor.remove(Preferences.MOTHER_NAME);
    editor.remove(Preferences.NOT_PREGNANT);
    editor.remove(Preferences.PROFILE_PHOTO);
    editor.remove(Preferences.INITIAL_WEIGHT_UNITS);
    editor.remove(Preferences.INITIAL_WEIGHT);
    editor.remove(Preferences.LENGTH_UNITS);
    editor.remove(Preferences.HEIGHT_CENTIMETERS);
    editor.remove(Preferences.HEIGHT_INCHES);
    editor.remove(Preferences.VIBRATE_KICKS);
    editor.remove(Preferences.WEEKS_AND_DAYS_FORMAT);
    editor.remove(Preferences.DEFAULT_WEEK_FORMAT);
    editor.remove(Preferences.AUTO_BACKUPS);
    editor.remove(Preferences.APPLICATION_DATA_NAME);
    editor.remove(Preferences.DATE_TYPE);
    editor.remove(Preferences.SELECTED_DATE);
    editor.commit();
  }

  public static boolean isPregnant(Context aContext) {
    return !getNotPregnant(aContext);
  }

  /**
   * The "0" default makes a missing key read as pregnant. "1" gives true and "0" gives false; a
   * non-integer value makes Integer.valueOf throw.
   */
  public static boolean getNotPregnant(Context aContext) {
    String isNotPregnant = get(aContext, NOT_PREGNANT, "0");
    return (Integer.valueOf(isNotPregnant).intValue() != 0);
  }

  /**
   * Goes through the migrating put, so the Prefs record is rebuilt as well.
   */
  public static void setNotPregnant(Activity aActivity, boolean aValue) {
    put(aActivity, NOT_PREGNANT, aValue ? "1" : "0");
  }
}
