/*
 * Keeps one shared SQLite connection in static fields and serves every table the app stores:
 * journals, kick sessions and kicks, contractions, photos, tasks and categories, favorite baby
 * names, the birth record and the preferences row. getDB opens the database lazily on first use
 * and every other method goes through it, so calls made after closeDB or reopenDB transparently
 * open a new connection. Startup calls firstAppRun or initAndMigrateToLatestSchema first, because
 * they set the static context that the methods without a Context parameter rely on. Schema
 * creation and upgrades come from SQL asset files run one line at a time, with each applied step
 * recorded in schema_migrations. Times are converted with SlipDateUtils.toUtc before they are
 * written and with fromUtc after they are read.
 */
package com.midevan.babybumpcore;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.midevan.babybumpcore.model.BabyNameFavorite;
import com.midevan.babybumpcore.model.Birth;
import com.midevan.babybumpcore.model.Category;
import com.midevan.babybumpcore.model.Contraction;
import com.midevan.babybumpcore.model.Day;
import com.midevan.babybumpcore.model.Journal;
import com.midevan.babybumpcore.model.KickSession;
import com.midevan.babybumpcore.model.Photo;
import com.midevan.babybumpcore.model.Prefs;
import com.midevan.babybumpcore.model.PregnancySummary;
import com.midevan.babybumpcore.model.Task;
import com.midevan.babybumpcore.util.BabyNameUtils;
import com.midevan.babybumpcore.util.Preferences;
import com.midevan.community.util.SlipDateUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DBManager {
	private final static String TAG = DBManager.class.getName();

	/**
	 * The single open connection shared by every method. DatabaseHelper.open assigns it and
	 * DatabaseHelper.close sets it back to null, so a null value means getDB will open the
	 * database again on its next call.
	 */
	private static SQLiteDatabase db = null;
	private static DatabaseHelper dbHelper = null;
	/**
	 * Used by the methods that take no Context of their own: hasInitedDB, hasNotRunMigration,
	 * markHasMigration, execSQLFromFile and loadTask. It is assigned only in firstAppRun and
	 * initAndMigrateToLatestSchema.
	 */
	private static Context context;

	/**
	 * Returns the cached connection, or opens one when none is cached. It first tries the file
	 * name stored under "dbinuse" (or the default name), then the alternate file. Whichever name
	 * opens is saved under "dbinuse", so later getDBName calls and reopens use that same file. If
	 * both attempts fail it returns null.
	 */
	private static SQLiteDatabase getDB(final Context context) {
		if (db == null) {
			String dbName = getDBName(context);
			try {
				dbHelper = new DatabaseHelper(context, dbName).open();
				// open() writes the outer static db through getWritableDatabase, so a non-null db
				// here means that file opened.
				if (db != null) {
					Preferences.put(context, "dbinuse", dbName, false);
				}
			} catch (SQLException e) {
				Log.e("DBManager.getDB", "Could not open writable database: " + dbName, e);
			}
			// Reached only when the first open threw and left db null. The alternate file name is
			// then tried once.
			if (db == null) {
				// Fall back to the alternate database file
				dbName = "babybumpalt.db";
				try {
					dbHelper = new DatabaseHelper(context, dbName).open();
					if (db != null) {
						Preferences.put(context, "dbinuse", dbName, false);
					}
				} catch (SQLException e) {
					Log.e("DBManager.getDB", "Could not open writable alternate database: " + dbName, e);
				}
			}
		}
		return db;
	}

	/**
	 * Reads the stored file name. When the preference is null or empty it falls back to the
	 * default name, which is what a fresh install opens first.
	 */
	public static String getDBName(final Context context) {
		String dbName = Preferences.get(context, "dbinuse");
		if (dbName == null || dbName.length() == 0) {
			dbName = "uitematmamad.db";
		}
		return dbName;
	}

	/**
	 * The helper is only used to get a writable handle. The schema version stays at 1 and the
	 * callbacks do nothing, so tables are created by initDb and the migration files rather than by
	 * SQLiteOpenHelper.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 1;

		DatabaseHelper(final Context context, final String dbName) {
			super(context, dbName, null, DATABASE_VERSION);
		}

		/**
		 * Left empty on purpose, because the schema comes from the babybump.sql asset in initDb.
		 */
		@Override
		public void onCreate(final SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		}

		/**
		 * Sets the outer class's static db rather than a helper field, which is how getDB learns
		 * whether the open worked. getWritableDatabase throws on failure, and getDB catches that.
		 */
		public DatabaseHelper open() throws SQLException {
			db = this.getWritableDatabase();
			return this;
		}

		/**
		 * Nulling db after closing forces the next getDB call to build a new helper and reread the
		 * stored database name.
		 */
		@Override
		public void close() {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
	}

	/**
	 * Closes the current helper and opens again through getDB. The file name is read fresh from
	 * the "dbinuse" preference, so a name changed there takes effect here.
	 */
	public static void reopenDB(final Context context) {
		if (dbHelper != null) {
			dbHelper.close();
		}
		getDB(context);
	}

	public static void closeDB(final Context context) {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * Returns true when the accounts row with id 1 is missing. It also returns true when none of
	 * the five listed migrations has been recorded, meaning the install has never run any of them.
	 * It also stores appContext in the static context used by the helper queries.
	 */
	public static boolean firstAppRun(final Context appContext) {
		boolean firstRun = false;

		context = appContext;

		getDB(context);

		if (!hasInitedDB()) {
			firstRun = true;
		}

		// All five checks must report unrun for this branch to trigger. A single recorded
		// migration keeps firstRun unchanged.
		if (hasNotRunMigration("Version1.1") && hasNotRunMigration("Version3.0") &&
				hasNotRunMigration("Version3.2") && hasNotRunMigration("Version5.8") && hasNotRunMigration("Version6.0")) {
			firstRun = true;
		}

		return firstRun;
	}

	/**
	 * Seeds an empty database from babybump.sql and then applies each migration whose name is not
	 * yet in schema_migrations, in a fixed order. Every step is independent: a failing step is
	 * logged and the later steps still run. If the database cannot be opened, nothing runs and
	 * false is returned.
	 */
	public static boolean initAndMigrateToLatestSchema(final Context appContext, final AssetManager assetManager) {
		boolean ranMigrations = false;

		context = appContext;

		getDB(context); // open the database for writes.

		if (db != null) {
			// This is the first time the app has been run. call initDB
			if (!hasInitedDB()) {
				initDb(appContext, assetManager);
			}

			// RUN MIGRATIONS.
			if (hasNotRunMigration("Version1.1")) {
				try {
					execSQLFromFile(assetManager.open("babybump1.1.sql"));
					// The step is marked only after its statements have run. An exception skips
					// the mark, so the step is tried again on the next launch. execSQLFromFile
					// logs and skips failing lines without throwing, so in practice only a missing
					// asset prevents the mark.
					markHasMigration("Version1.1");
				} catch (Exception e) {
					Log.e("DBManager", "Failure while running migration:Version1.1", e);
				}
			}
			if (hasNotRunMigration("Version3.0")) {
				try {
					// Three asset files run in this order. If opening a later asset throws, the
					// earlier files have already executed but the step stays unmarked, so all
					// three run again next time.
					execSQLFromFile(assetManager.open("babybump3.0.sql"));
					//Add birth plan tasks
					execSQLFromFile(assetManager.open("create_birth_plan_tasks.sql"));
					//Add birth essentials tasks
					execSQLFromFile(assetManager.open("create_birth_essentials_tasks.sql"));

					markHasMigration("Version3.0");
				} catch (Exception e) {
					Log.e("DBManager", "Failure while running migration:Version3.0", e);
				}
			}
			if (hasNotRunMigration("Version3.1")) {
				try {
					execSQLFromFile(assetManager.open("babybump3.1.sql"));
					markHasMigration("Version3.1");
				} catch (Exception e) {
					Log.e("DBManager", "Failure while running migration:Version3.1", e);
				}
			}
			if (hasNotRunMigration("Version3.2")) {
				try {
					execSQLFromFile(assetManager.open("babybump3.2.sql"));
					markHasMigration("Version3.2");
				} catch (Exception e) {
					Log.e("DBManager", "Failure while running migration:Version3.2", e);
				}
			}
			if (hasNotRunMigration("Version5.8")) {
				try {
					execSQLFromFile(assetManager.open("babybump5.8.sql"));
					// Convert old store preferences to new store.
					Prefs prefs = loadPrefs(context);
					if (Preferences.get(appContext, "initialWeight") != null) {
						try {
							prefs.setPrePregnancyWeight(Double.parseDouble(Preferences.get(appContext, "initialWeight")));
						} catch (NumberFormatException e) {
						}
					}
					if (Preferences.get(appContext, "initialWeightUnits", "lb") != null) {
						String prePregnancyWeightUnits = Preferences.get(appContext, "initialWeightUnits", "lb");
						// Capitalizes only the first letter, so "lb" becomes "Lb" and "kg" becomes
						// "Kg".
						prefs.setPrePregnancyWeightUnits(prePregnancyWeightUnits.substring(0, 1).toUpperCase() + prePregnancyWeightUnits.substring(1));
					}
					if (Preferences.get(appContext, "initialCentimeters") != null) {
						try {
							prefs.setHeightCentimeters(Double.parseDouble(Preferences.get(appContext, "initialCentimeters")));
						} catch (NumberFormatException e) {
						}
					}
					if (Preferences.get(appContext, "initialInches", "0") != null) {
						try {
							int initialInches = Integer.parseInt(Preferences.get(appContext, "initialInches", "0"));
							// initialInches / 12 is integer division before floor, so a stored 70
							// gives 5 feet and 70 % 12 gives 10 inches.
							prefs.setHeightFeet(Math.floor(initialInches / 12));
							prefs.setHeightInches(initialInches % 12);
						} catch (NumberFormatException e) {
						}
					}
					if (Preferences.get(appContext, "weightUnits", "lb") != null) {
						String weightUnits = Preferences.get(appContext, "weightUnits", "lb");
						prefs.setWeightUnits(weightUnits.substring(0, 1).toUpperCase() + weightUnits.substring(1));
					}
					if (Preferences.get(appContext, "lengthUnits", "in") != null) {
						prefs.setLengthUnits(Preferences.get(appContext, "lengthUnits", "in"));
					}
					// Written to the table only after every field has been copied.
					// Preferences.saveNewPrefsToOld then runs here, and updatePrefs calls it as
					// well.
					updatePrefs(appContext, prefs);
					Preferences.saveNewPrefsToOld(appContext);

					markHasMigration("Version5.8");
				} catch (Exception e) {
					Log.e("DBManager", "Failure while running migration:Version5.8", e);
				}
			}
			if (hasNotRunMigration("Version6.0")) {
				try {
					// Only calls BabyNameUtils.eraseExistingDataBase. No SQL file is run for this
					// step.
					BabyNameUtils.eraseExistingDataBase(context);
					markHasMigration("Version6.0");
				} catch (Exception e) {
					Log.e("DBManager", "Failure while running migration:Version6.0", e);
				}
			}
			// Set whenever the database was open, even if some migrations failed. The result
			// therefore says the migration pass ran, not that every step succeeded.
			ranMigrations = true;
		}

		return ranMigrations;
	}

	/**
	 * Treats the database as initialized when the accounts row with id 1 exists. Any exception,
	 * such as the table not existing yet, counts as not initialized.
	 */
	private static boolean hasInitedDB() {
		boolean hasInit = true;
		Cursor c;
		try {
			String sql = "select * from accounts where id = 1";
			c = getDB(context).rawQuery(sql, null);
			hasInit = c.getCount() == 1;
			c.close();
		} catch (Exception ex) {
			hasInit = false;
		}
		return hasInit;
	}

	/**
	 * Returns true when no schema_migrations row has this version string. A SQLiteException, for
	 * example when the table does not yet exist, also yields true. Other exception types are not
	 * caught here.
	 */
	public static boolean hasNotRunMigration(final String migrationName) {
		boolean hasNotRan = true; // an exception leaves hasNotRan=true
		Cursor c;
		try {
			String sql = "select * from schema_migrations where version = '" + migrationName + "'";
			c = getDB(context).rawQuery(sql, null);
			boolean hasMigration;
			if (c.getCount() > 0) {
				hasMigration = true;
			} else {
				hasMigration = false;
			}
			c.close();
			hasNotRan = !hasMigration;
		} catch (SQLiteException e) {
			// hasNotRan was already true.
		}
		return hasNotRan;
	}

	/**
	 * Inserts the version string into schema_migrations. Failures are only logged, so a step whose
	 * mark fails is reported as unrun by hasNotRunMigration on the next pass.
	 */
	public static void markHasMigration(final String migrationName) {
		try {
			String sql = "insert into schema_migrations (version) values ('" + migrationName + "');";
			getDB(context).execSQL(sql);
		} catch (Exception error) {
			Log.e("markHasMigration", error.getMessage(), error);
		}
	}

	/**
	 * Runs an asset as one SQL statement per line. A statement that throws is logged and the
	 * remaining lines still run, so a partly failing file never stops the caller. Read errors are
	 * logged too, and the stream is closed only on the normal path.
	 */
	private static void execSQLFromFile(final InputStream file) {
		Log.d("DBManager", "Started");
		DataInputStream in;
		try {
			in = new DataInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			// Each line goes to execSQL on its own, so a statement split across lines, or two
			// statements on one line, would not run as written.
			while ((strLine = br.readLine()) != null) {
				try {
					getDB(context).execSQL(strLine);
				} catch (Exception ex) {
					Log.e("DBManager", ex.getMessage(), ex);
				}
			}
			in.close();
		} catch (Exception e) {
			Log.e("DBManager", "Error executing SQL", e);
		}
		Log.d("DBManager", "Ended");
	}

	/**
	 * Seeds a new database from the babybump.sql asset. It is called from
	 * initAndMigrateToLatestSchema only when hasInitedDB reports false.
	 */
	public static void initDb(final Context context, final AssetManager am) {
		try {
			populateFromFile(context, am.open("babybump.sql"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private static void populateFromFile(final Context context, final InputStream file) {
		DataInputStream in;
		try {
			in = new DataInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			while ((strLine = br.readLine()) != null) {
				try {
					getDB(context).execSQL(strLine);
				} catch (Exception ex) {
					// Unlike execSQLFromFile, the first failing line ends the import, so every
					// statement after it is skipped.
					break;
				}
			}
			in.close();
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}
	}

	/**
	 * Inserts a journal with its existing id and accountId fixed at "0". It is used where the id
	 * is already known; saveJournal lets the database assign one.
	 */
	public static void insertJournal(final Context context, final Journal journal) {
		try {
			String query = "";
			query += "INSERT INTO journals (id, accountId, journalDate, weight, weightUnits, waist, waistUnits, mood, energy, appetite, morningSickness, cravings, notes) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
			String[] args = new String[13];
			args[0] = "" + journal.getId();
			args[1] = "0";
			args[2] = "" + journal.getJournalDate();
			// A weight or waist of 0 is stored as NULL rather than 0. getJournalEmail checks for
			// NULL to decide whether to print the field, so this keeps a 0 out of the email.
			args[3] = journal.getWeight() == 0 ? null : "" + journal.getWeight();
			args[4] = journal.getWeightUnits();
			args[5] = journal.getWaist() != 0 ? "" + journal.getWaist() : null;
			args[6] = journal.getWaistUnits();
			args[7] = journal.getMood();
			args[8] = journal.getEnergy();
			args[9] = journal.getAppetite();
			args[10] = journal.getMorningSickness();
			args[11] = journal.getCravings();
			args[12] = journal.getNotes();
			getDB(context).execSQL(query, args);
		} catch (Exception ex) {
			Log.e("DBManager", ex.getMessage(), ex);
		}
	}

	/**
	 * Always returns a Journal carrying the requested date. If no row matches, the other fields
	 * keep the Journal defaults and the id is not set from the database. Callers can use that id
	 * to tell a new entry from a stored one.
	 */
	public static Journal getJournal(final Context context, final long journalDate) {
		Journal journal = new Journal();
		journal.setJournalDate(journalDate);
		try {
			String query = "";
			query += "SELECT * FROM journals WHERE journalDate = ?";
			String[] args = {""+journalDate};
			Cursor c = getDB(context).rawQuery(query, args);
			if (c.getCount() > 0) {
				c.moveToFirst();
				journal.setId(c.getInt(c.getColumnIndex("id")));
				journal.setMood(c.getString(c.getColumnIndex("mood")));
				journal.setEnergy(c.getString(c.getColumnIndex("energy")));
				journal.setAppetite(c.getString(c.getColumnIndex("appetite")));
				journal.setMorningSickness(c.getString(c.getColumnIndex("morningSickness")));
				journal.setCravings(c.getString(c.getColumnIndex("cravings")));
				journal.setNotes(c.getString(c.getColumnIndex("notes")));
				journal.setWeight(c.getDouble(c.getColumnIndex("weight")));
				journal.setWaist(c.getDouble(c.getColumnIndex("waist")));
				journal.setWeightUnits(c.getString(c.getColumnIndex("weightUnits")));
				journal.setWaistUnits(c.getString(c.getColumnIndex("waistUnits")));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return journal;
	}

	/**
	 * Writes a journal by date. An id above 0 means the row already exists and is updated; any
	 * other id inserts a new row and records the new row id on the Journal.
	 */
	public static void saveJournal(final Context context, final Journal journal) {
		ContentValues values = new ContentValues();
		values.put("accountId", "0");
		values.put("weight", journal.getWeight());
		values.put("weightUnits", journal.getWeightUnits());
		values.put("waist", journal.getWaist());
		values.put("waistUnits", journal.getWaistUnits());
		values.put("mood", journal.getMood());
		values.put("energy", journal.getEnergy());
		values.put("appetite", journal.getAppetite());
		values.put("morningSickness", journal.getMorningSickness());
		values.put("cravings", journal.getCravings());
		values.put("notes", journal.getNotes());
		if (journal.getId() > 0) {
			// The update matches on journalDate, not id, so every row with that date is
			// overwritten.
			getDB(context).update("journals", values, "journalDate = ?", new String[]{"" + journal.getJournalDate()});
		} else {
			values.put("journalDate", journal.getJournalDate());
			long newId = getDB(context).insert("journals", null, values);
			// SQLiteDatabase.insert returns -1 on failure, in which case the Journal keeps its old
			// id.
			if (newId > -1) {
				journal.setId(newId);
			}
		}
	}

	public static void deleteJournal(final Context context, final Journal journal) {
		// Deletes by journalDate, removing all rows for that date whatever their id.
		getDB(context).delete("journals", "journalDate = ?", new String[]{""+journal.getJournalDate()});
	}

	public static List<Journal> getAllJournals(final Context context) {
		List<Journal> journals = new ArrayList<Journal>();
		try {
			String query = "SELECT * FROM journals";
			Cursor c = getDB(context).rawQuery(query, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					Journal journal = new Journal();
					journal.setId(c.getInt(c.getColumnIndex("id")));
					journal.setJournalDate(c.getLong(c.getColumnIndex("journalDate")));
					journal.setMood(c.getString(c.getColumnIndex("mood")));
					journal.setEnergy(c.getString(c.getColumnIndex("energy")));
					journal.setAppetite(c.getString(c.getColumnIndex("appetite")));
					journal.setMorningSickness(c.getString(c.getColumnIndex("morningSickness")));
					journal.setCravings(c.getString(c.getColumnIndex("cravings")));
					journal.setNotes(c.getString(c.getColumnIndex("notes")));
					journal.setWeightUnits(c.getString(c.getColumnIndex("weightUnits")));
					journal.setWaistUnits(c.getString(c.getColumnIndex("waistUnits")));
					journal.setWeight(c.getDouble(c.getColumnIndex("weight")));
					journal.setWaist(c.getDouble(c.getColumnIndex("waist")));
					// Rows with no content are skipped, so empty placeholder entries never reach
					// the list.
					if (journal.hasContent()) {
						journals.add(journal);
					}
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return journals;
	}

	/**
	 * Builds one Day per journal entry, in date order. Each Day is positioned in weeks and days
	 * from the pregnancy start taken from preferences, which is the "selecteddate" value or, for a
	 * due-date setting, the last menstrual period from PregnancySummary.
	 */
	public static ArrayList<Day> getJournalDays(final Context context) {
		ArrayList<Day> res = new ArrayList<Day>();
		try {
			String query = "";
			query += "SELECT * FROM journals order by journalDate";
			String[] args = {};
			Cursor c = getDB(context).rawQuery(query, args);
			// fetch pregnancy start date to count each entry from
			String pDate = Preferences.get(context, "selecteddate");
			String[] parts = pDate.split("-");
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
			calendar.set(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[0]));
			long ld = calendar.getTime().getTime();
			// When the stored date is a due date, the start point is replaced by the computed last
			// menstrual period, so both settings measure from the same kind of start.
			if (Preferences.get(context, "datetype").equals("duedate")) {
				PregnancySummary pregSummary = new PregnancySummary(context);
				ld = pregSummary.getLastMenstrualPeriod().getTime();
			}
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					Day d = new Day();
					d.time = SlipDateUtils.fromUtc(context, c.getLong(c.getColumnIndex("journalDate")));
					long d2 = d.time - ld;
					// Integer millisecond division truncates toward zero. A gap of 20 days
					// (1,728,000,000 ms) gives day 20 and week 2, and a gap of 13 days gives week
					// 1.
					d.week = (int) (d2 / 60 / 60 / 24 / 7 / 1000);
					d.day = (int) (d2 / 60 / 60 / 24 / 1000);
					d.weight = c.getDouble(c.getColumnIndex("weight"));
					d.weightUnits = c.getString(c.getColumnIndex("weightUnits"));
					d.waist = c.getDouble(c.getColumnIndex("waist"));
					d.waistUnits = c.getString(c.getColumnIndex("waistUnits"));
					// Entries before the start are dropped. Because of truncation toward zero, an
					// entry up to one day before the start still computes day 0 and is kept.
					if (d.day >= 0) {
						res.add(d);
					}
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Newest entries come first. A NULL weight, waist or text column reads as empty; the units are
	 * read only beside a weight or waist.
	 */
	public static String getJournalEmail(final Context context) {
		String res = "Your Journal entries are below.\n";
		try {
			String query = "";
			query += "SELECT * FROM journals ORDER BY journalDate DESC";
			String[] args = {};
			Cursor c = getDB(context).rawQuery(query, args);
			try {
			if (c.getCount() > 0) {
				c.moveToFirst();
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy", Locale.US);
				while (!c.isAfterLast()) {
					// journalDate is stored in UTC and converted back with fromUtc before
					// formatting as MM/dd/yy in the US locale.
					Date date = new Date(SlipDateUtils.fromUtc(context, c.getLong(c.getColumnIndex("journalDate"))));
					String weight = c.isNull(c.getColumnIndex("weight")) ? "" : c.getString(c.getColumnIndex("weight"));
					String weightUnits = c.getString(c.getColumnIndex("weightUnits"));
					String waistUnits = c.getString(c.getColumnIndex("waistUnits"));
					String waist = c.isNull(c.getColumnIndex("waist")) ? "" : c.getString(c.getColumnIndex("waist"));
					String mood = c.isNull(c.getColumnIndex("mood")) ? "" : c.getString(c.getColumnIndex("mood"));
					String energy = c.isNull(c.getColumnIndex("energy")) ? "" : c.getString(c.getColumnIndex("energy"));
					String appetite = c.isNull(c.getColumnIndex("appetite")) ? "" : c.getString(c.getColumnIndex("appetite"));
					String morningSickness = c.isNull(c.getColumnIndex("morningSickness")) ? "" : c.getString(c.getColumnIndex("morningSickness"));
					String cravings = c.isNull(c.getColumnIndex("cravings")) ? "" : c.getString(c.getColumnIndex("cravings"));
					String otherNotes = c.isNull(c.getColumnIndex("notes")) ? "" : c.getString(c.getColumnIndex("notes"));
					// Date header only if the entry has data
					if (weight.length() > 0 || waist.length() > 0 || mood.length() > 0 || energy.length() > 0 ||
							appetite.length() > 0 || morningSickness.length() > 0 || cravings.length() > 0 ||
							otherNotes.length() > 0) {
						// The date header is printed only if at least one field is non-empty, so
						// an entry with no data adds nothing to the email.
						res += "\nJournal Date: " + sdf.format(date) + "\n";
					}
					if (weight.length() > 0) {
						// The units come from their own column and are printed beside the value
						// even if that column is NULL, which would print as "null".
						res += "Weight: " + weight + " " + weightUnits + "\n";
					}
					if (waist.length() > 0) {
						res += "Waist: " + waist + " " + waistUnits + "\n";
					}
					if (mood.length() > 0) {
						res += "Mood: " + mood + "\n";
					}
					if (energy.length() > 0) {
						res += "Energy: " + energy + "\n";
					}
					if (appetite.length() > 0) {
						res += "Appetite: " + appetite + "\n";
					}
					if (morningSickness.length() > 0) {
						res += "Morning sickness: " + morningSickness + "\n";
					}
					if (cravings.length() > 0) {
						res += "Cravings: " + cravings + "\n";
					}
					if (otherNotes.length() > 0) {
						res += "Notes: " + otherNotes + "\n";
					}
					c.moveToNext();
				}
			}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		res += "\n Created with BabyBump by Example Studio.";
		return res;
	}

	static public int insertKickSession(final Context context, final KickSession ses) {
		return insertKickSession(context, ses, true);
	}

	/**
	 * Inserts a session with the caller's id. With convertToUTC false the three times are stored
	 * exactly as given, for values already in stored form; with true each one is converted by
	 * toUtc first.
	 */
	static public int insertKickSession(final Context context, final KickSession ses, final boolean convertToUTC) {
		String query = "";
		query += "INSERT INTO kickSessions(id, sessionDate, startTime, endTime, duration, numberOfKicks, notes) VALUES (?,?,?,?,?,?,?)";
		String[] args = new String[7];
		args[0] = "" + ses.id;
		args[1] = "" + (convertToUTC ? SlipDateUtils.toUtc(context, ses.sessionDate) : ses.sessionDate);
		args[2] = "" + (convertToUTC ? SlipDateUtils.toUtc(context, ses.startTime) : ses.startTime);
		args[3] = "" + (convertToUTC ? SlipDateUtils.toUtc(context, ses.endTime) : ses.endTime);
		args[4] = "" + ses.duration;
		args[5] = "" + ses.numberOfKicks;
		args[6] = ses.notes;
		try {
			getDB(context).execSQL(query, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always returns 0, whether or not the insert succeeded.
		return 0;
	}

	/**
	 * Inserts a session and lets the database assign the id. The new id is then read back with
	 * last_insert_rowid, which refers to the most recent insert on this same connection. That id
	 * is written into ses.id and returned; 0 is returned when the insert or the lookup fails.
	 */
	static public int addKickSession(final Context context, final KickSession ses) {
		int i = 0;
		String query = "";
		query += "INSERT INTO kickSessions(sessionDate, startTime, endTime, duration, numberOfKicks, notes) VALUES (?,?,?,?,?,?)";
		String[] args = new String[6];
		args[0] = "" + SlipDateUtils.toUtc(context, ses.sessionDate);
		args[1] = "" + SlipDateUtils.toUtc(context, ses.startTime);
		args[2] = "" + SlipDateUtils.toUtc(context, ses.endTime);
		args[3] = "" + ses.duration;
		args[4] = "" + ses.numberOfKicks;
		args[5] = ses.notes;
		try {
			getDB(context).execSQL(query, args);

			Cursor c = getDB(context).rawQuery("SELECT last_insert_rowid() as lastID", new String[]{});
			if (c.getCount() > 0) {
				c.moveToFirst();
				i = ses.id = c.getInt(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	static public void updateKickSession(final Context context, final KickSession ses) {
		String query = "";
		// Matches the row by id and rewrites every other column, converting the three times to UTC
		// as addKickSession does.
		query += "UPDATE kickSessions SET sessionDate=?, startTime=?, endTime=?, duration=?, numberOfKicks=?, notes=? WHERE id=?";
		String[] args = new String[7];
		args[0] = "" + SlipDateUtils.toUtc(context, ses.sessionDate);
		args[1] = "" + SlipDateUtils.toUtc(context, ses.startTime);
		args[2] = "" + SlipDateUtils.toUtc(context, ses.endTime);
		args[3] = "" + ses.duration;
		args[4] = "" + ses.numberOfKicks;
		args[5] = ses.notes;
		args[6] = "" + ses.id;
		try {
			getDB(context).execSQL(query, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static public void insertKick(final Context context, final com.midevan.babybumpcore.model.Kick kick) {
		insertKick(context, kick, true);
	}

	/**
	 * Inserts a kick with its own id. Only kickTime is converted, and only when convertToUTC is
	 * true; kickSessionTime is stored as given in both cases.
	 */
	static public void insertKick(final Context context, final com.midevan.babybumpcore.model.Kick kick, final boolean convertToUTC) {
		String query = "";
		query += "INSERT INTO kicks (id,kickSessionId,kickTime,kickSessionTime) VALUES (?,?,?,?)";
		String[] args = new String[4];
		args[0] = "" + kick.id;
		args[1] = "" + kick.kickSessionId;
		args[2] = "" + (convertToUTC ? SlipDateUtils.toUtc(context, kick.kickTime) : kick.kickTime);
		args[3] = "" + kick.kickSessionTime;
		try {
			getDB(context).execSQL(query, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static public void addKick(final Context context, final com.midevan.babybumpcore.model.Kick kick) {
		String query = "";
		// The id is omitted so the database assigns it. getKicks orders by that id, which gives
		// insertion order.
		query += "INSERT INTO kicks(kickSessionId,kickTime,kickSessionTime) VALUES (?,?,?)";
		String[] args = new String[3];
		args[0] = "" + kick.kickSessionId;
		args[1] = "" + SlipDateUtils.toUtc(context, kick.kickTime);
		args[2] = "" + kick.kickSessionTime;
		try {
			getDB(context).execSQL(query, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the kicks of one session in id order, with kickTime converted back from UTC. It
	 * returns an empty list when the session has none or when the query fails.
	 */
	public static ArrayList<com.midevan.babybumpcore.model.Kick> getKicks(final Context context, final int sesId) {
		ArrayList<com.midevan.babybumpcore.model.Kick> res = new ArrayList<com.midevan.babybumpcore.model.Kick>();
		try {
			String query = "";
			query += "SELECT * FROM kicks WHERE kickSessionId=? ORDER BY id";
			String[] args = new String[1];
			args[0] = "" + sesId;
			Cursor c = getDB(context).rawQuery(query, args);
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					com.midevan.babybumpcore.model.Kick ses = new com.midevan.babybumpcore.model.Kick();
					ses.id = c.getInt(c.getColumnIndex("id"));
					ses.kickSessionId = c.getInt(c.getColumnIndex("kickSessionId"));
					ses.kickSessionTime = c.getInt(c.getColumnIndex("kickSessionTime"));
					ses.kickTime = SlipDateUtils.fromUtc(context, c.getInt(c.getColumnIndex("kickTime")));
					res.add(ses);
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Same row mapping as getKicks, but across every session. Callers can group the result by
	 * kickSessionId.
	 */
	public static List<com.midevan.babybumpcore.model.Kick> getAllKicks(final Context context) {
		ArrayList<com.midevan.babybumpcore.model.Kick> res = new ArrayList<com.midevan.babybumpcore.model.Kick>();
		try {
			String query = "";
			query += "SELECT * FROM kicks ORDER BY id";
			Cursor c = getDB(context).rawQuery(query, new String[]{});
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					com.midevan.babybumpcore.model.Kick ses = new com.midevan.babybumpcore.model.Kick();
					ses.id = c.getInt(c.getColumnIndex("id"));
					ses.kickSessionId = c.getInt(c.getColumnIndex("kickSessionId"));
					ses.kickSessionTime = c.getInt(c.getColumnIndex("kickSessionTime"));
					ses.kickTime = SlipDateUtils.fromUtc(context, c.getInt(c.getColumnIndex("kickTime")));
					res.add(ses);
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Debugging aid that writes the session count and each session at error log level under
	 * aPrompt.
	 */
	public static void listKickSession(final Context aContext, final String aPrompt) {
		ArrayList<KickSession> list = getKickSessions(aContext);
		Log.e(TAG, aPrompt + ": sessions: " + list.size());
		for (int i = 0; i < list.size(); i++) {
			KickSession ks = list.get(i);
			Log.e(TAG, ks.toString());
		}
	}

	/**
	 * Returns every session with the most recent start time first, with all three times converted
	 * back from UTC.
	 */
	public static ArrayList<KickSession> getKickSessions(final Context context) {
		ArrayList<KickSession> res = new ArrayList<KickSession>();
		try {
			String query = "";
			query += "SELECT * FROM kickSessions ORDER BY startTime DESC";
			String[] args = new String[]{};
			Cursor c = getDB(context).rawQuery(query, args);
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					KickSession ses = new KickSession();
					ses.sessionDate = SlipDateUtils.fromUtc(context, c.getLong(c.getColumnIndex("sessionDate")));
					ses.duration = c.getInt(c.getColumnIndex("duration"));
					ses.endTime = SlipDateUtils.fromUtc(context, c.getLong(c.getColumnIndex("endTime")));
					ses.id = c.getInt(c.getColumnIndex("id"));
					ses.numberOfKicks = c.getInt(c.getColumnIndex("numberOfKicks"));
					ses.startTime = SlipDateUtils.fromUtc(context, c.getLong(c.getColumnIndex("startTime")));
					ses.notes = c.getString(c.getColumnIndex("notes"));
					res.add(ses);
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Returns the session with this id, or null when there is none or the query fails.
	 */
	public static KickSession getKickSession(final Context context, final int id) {
		KickSession res = null;
		try {
			String query = "";
			query += "SELECT * FROM kickSessions WHERE id=?";
			String[] args = new String[1];
			args[0] = "" + id;
			Cursor c = getDB(context).rawQuery(query, args);
			if (c.getCount() > 0) {
				c.moveToFirst();
				KickSession ses = new KickSession();
				ses.sessionDate = SlipDateUtils.fromUtc(context, c.getLong(c.getColumnIndex("sessionDate")));
				ses.duration = c.getInt(c.getColumnIndex("duration"));
				ses.endTime = SlipDateUtils.fromUtc(context, c.getLong(c.getColumnIndex("endTime")));
				ses.id = c.getInt(c.getColumnIndex("id"));
				ses.numberOfKicks = c.getInt(c.getColumnIndex("numberOfKicks"));
				ses.startTime = SlipDateUtils.fromUtc(context, c.getLong(c.getColumnIndex("startTime")));
				ses.notes = c.getString(c.getColumnIndex("notes"));
				res = ses;
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Returns the first session whose stored duration is 0, or null when none exists. If several
	 * rows have duration 0, which one is returned depends on the query's unspecified row order.
	 */
	public static KickSession getActiveKickSession(final Context context) {
		KickSession res = null;
		try {
			String query = "";
			query += "SELECT * FROM kickSessions WHERE duration = 0";
			Cursor c = getDB(context).rawQuery(query, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				KickSession ses = new KickSession();
				ses.sessionDate = SlipDateUtils.fromUtc(context, c.getLong(c.getColumnIndex("sessionDate")));
				ses.duration = c.getInt(c.getColumnIndex("duration"));
				ses.endTime = SlipDateUtils.fromUtc(context, c.getLong(c.getColumnIndex("endTime")));
				ses.id = c.getInt(c.getColumnIndex("id"));
				ses.numberOfKicks = c.getInt(c.getColumnIndex("numberOfKicks"));
				ses.startTime = SlipDateUtils.fromUtc(context, c.getLong(c.getColumnIndex("startTime")));
				ses.notes = c.getString(c.getColumnIndex("notes"));
				res = ses;
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Deletes the kicks first and then the session, both using the same single-element args array.
	 * It always returns null.
	 */
	public static KickSession deleteKickSession(final Context context, final int sesId) {
		KickSession res = null;
		try {
			String query = "";
			query = "DELETE FROM kicks WHERE kickSessionId=?";
			String[] args = new String[1];
			args[0] = "" + sesId;
			getDB(context).execSQL(query, args);
			query = "DELETE FROM kickSessions WHERE id=?";
			getDB(context).execSQL(query, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public static void deleteAllKickSessions(final Context context) {
		try {
			// Kicks are removed before sessions, the same order used by deleteKickSession.
			String sql = "DELETE FROM kicks";
			getDB(context).execSQL(sql);
			sql = "DELETE FROM kickSessions";
			getDB(context).execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void deleteAllContractions(final Context context) {
		try {
			String sql = "DELETE FROM contractions";
			getDB(context).execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void deleteAllFavoriteNames(final Context context) {
		try {
			String sql = "DELETE FROM baby_name_favorites";
			getDB(context).execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void deleteAllTasks(final Context context) {
		try {
			String sql = "DELETE FROM tasks";
			getDB(context).execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void createInitialBirthPlanTasks(final Context context) {
		try {
			// Runs the same asset as migration Version3.0. Lines that fail are logged and skipped
			// by execSQLFromFile.
			execSQLFromFile(context.getAssets().open("create_birth_plan_tasks.sql"));
		} catch (Exception e) {
			Log.e(TAG, "Failure while running sql in createInitialBirthPlanTasks", e);
		}
	}

	public static void createInitialBirthEssentialsTasks(final Context context) {
		try {
			// Same behavior as createInitialBirthPlanTasks, using the birth essentials asset.
			execSQLFromFile(context.getAssets().open("create_birth_essentials_tasks.sql"));
		} catch (Exception e) {
			Log.e(TAG, "Failure while running sql in createInitialBirthEssentialsTasks", e);
		}
	}

	public static void deleteAllPhotos(final Context context) {
		try {
			String sql = "DELETE FROM photos";
			getDB(context).execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void deleteAllJournals(final Context context) {
		try {
			String sql = "DELETE FROM journals";
			getDB(context).execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Removes one contraction while keeping the intervals of the rest consistent. Removing the
	 * earliest row sets the next row's interval to 0. Removing any other row adds its interval to
	 * the following row: deleting a row with interval 300 whose successor has 240 leaves the
	 * successor at 540.
	 */
	public static void deleteContraction(final Context context, final String sesId) {
		try {
			String delquery = "DELETE FROM contractions WHERE id=?";
			String[] args = new String[1];
			args[0] = "" + sesId;
			Contraction con = getContractionById(context, sesId);
			Contraction firstCon = getFirstContraction(context);
			// getFirstContraction returns an empty Contraction when the table is empty, and its id
			// is then not this sesId, so the else branch runs.
			if (sesId.equals(firstCon.id)) {
				getDB(context).execSQL(delquery, args);
				Contraction con2 = getNextContractionById(context, sesId);
				con2.interval = 0;
				// updateContraction matches on startTime, not id. The Contraction from
				// getNextContractionById carries no id but can still be written back.
				updateContraction(context, con2);
			} else {
				// Here the row is still present when getNextContractionById runs, because that
				// method looks up this id to find the start time to search after. The delete
				// therefore comes last.
				Contraction con2 = getNextContractionById(context, sesId);
				con2.interval += con.interval;
				updateContraction(context, con2);
				getDB(context).execSQL(delquery, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void insertContraction(final Context ctx, final Contraction con) {
		insertContraction(ctx, con, true);
	}

	/**
	 * Inserts a contraction with its own id. With convertToUTC true the date, start and end are
	 * converted to UTC; with false they are stored as given.
	 */
	public static void insertContraction(final Context ctx, final Contraction con, final boolean convertToUTC) {
		try {
			String q = "INSERT INTO contractions (id, contractionDate, startTime, endTime, duration, interval, intensity, notes) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
			String[] args = new String[8];
			args[0] = "" + con.id;
			args[1] = "" + (convertToUTC ? SlipDateUtils.toUtc(ctx, con.contractionDate) : con.contractionDate);
			args[2] = "" + (convertToUTC ? SlipDateUtils.toUtc(ctx, con.startTime) : con.startTime);
			args[3] = "" + (convertToUTC ? SlipDateUtils.toUtc(ctx, con.endTime) : con.endTime);
			args[4] = "" + con.duration;
			args[5] = "" + con.interval;
			args[6] = con.intensity;
			args[7] = con.notes;
			getDB(ctx).execSQL(q, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts without an id so the database assigns one. Unlike addKickSession, the new id is not
	 * read back.
	 */
	public static void addContraction(final Context ctx, final Contraction con) {
		try {
			String q = "INSERT INTO contractions (contractionDate, startTime, endTime, duration, interval, intensity, notes) VALUES (?, ?, ?, ?, ?, ?, ?)";
			String[] args = new String[7];
			args[0] = "" + SlipDateUtils.toUtc(ctx, con.contractionDate);
			args[1] = "" + SlipDateUtils.toUtc(ctx, con.startTime);
			args[2] = "" + SlipDateUtils.toUtc(ctx, con.endTime);

			args[3] = "" + con.duration;
			args[4] = "" + con.interval;
			args[5] = con.intensity;
			args[6] = con.notes;
			getDB(ctx).execSQL(q, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void updateContraction(final Context ctx, final Contraction con) {
		try {
			// The WHERE clause uses the UTC start time as the row key, so the start time itself
			// cannot be changed through this method. Every row sharing that start time is updated.
			String q = "update contractions set contractionDate=?,  endTime=?, duration=?, interval=?, intensity=?, notes=? WHERE startTime=?";
			String[] args = new String[7];
			args[0] = "" + SlipDateUtils.toUtc(ctx, con.contractionDate);
			args[1] = "" + SlipDateUtils.toUtc(ctx, con.endTime);
			args[2] = "" + con.duration;
			args[3] = "" + con.interval;
			args[4] = con.intensity;
			args[5] = con.notes;
			args[6] = "" + SlipDateUtils.toUtc(ctx, con.startTime);
			getDB(ctx).execSQL(q, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the contraction with the latest start, or an empty Contraction when there is none.
	 * Columns are read by position, with 2 through 8 as date, start, end, duration, interval,
	 * intensity and notes, and the id is not filled in.
	 */
	public static Contraction getLastContraction(final Context ctx) {
		Contraction con = new Contraction();
		try {
			String sql = "SELECT * FROM contractions ORDER BY startTime DESC LIMIT 0,1";
			Cursor c = getDB(ctx).rawQuery(sql, new String[]{});
			if (c.getCount() > 0) {
				c.moveToFirst();
				con.contractionDate = SlipDateUtils.fromUtc(ctx, c.getLong(2));
				con.startTime = SlipDateUtils.fromUtc(ctx, c.getLong(3));
				con.endTime = SlipDateUtils.fromUtc(ctx, c.getLong(4));
				con.duration = c.getLong(5);
				con.interval = c.getLong(6);
				con.intensity = c.getString(7);
				con.notes = c.getString(8);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return con;
	}

	/**
	 * Same positional read as getLastContraction, but takes the earliest start. This version also
	 * sets the id from column 0, which deleteContraction compares with.
	 */
	public static Contraction getFirstContraction(final Context ctx) {
		Contraction con = new Contraction();
		try {
			String sql = "SELECT * FROM contractions ORDER BY startTime ASC LIMIT 0,1";
			Cursor c = getDB(ctx).rawQuery(sql, new String[]{});
			if (c.getCount() > 0) {
				c.moveToFirst();
				con.contractionDate = SlipDateUtils.fromUtc(ctx, c.getLong(2));
				con.startTime = SlipDateUtils.fromUtc(ctx, c.getLong(3));
				con.endTime = SlipDateUtils.fromUtc(ctx, c.getLong(4));
				con.duration = c.getLong(5);
				con.interval = c.getLong(6);
				con.intensity = c.getString(7);
				con.notes = c.getString(8);
				con.id = c.getLong(0) + "";
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return con;
	}

	/**
	 * Two queries. The first reads the row with this id to get its start time. The second takes
	 * the row with the earliest later start time, compared in the stored UTC seconds. If the id is
	 * not found, the second query runs against the start time of an empty Contraction.
	 */
	public static Contraction getNextContractionById(final Context ctx, final String id) {
		Contraction con = new Contraction();
		Cursor c;
		try {
			String sql = "SELECT * FROM contractions WHERE id=" + id;
			c = getDB(ctx).rawQuery(sql, new String[]{});
			if (c.getCount() > 0) {
				c.moveToFirst();
				con.contractionDate = SlipDateUtils.fromUtc(ctx, c.getLong(2));
				con.startTime = SlipDateUtils.fromUtc(ctx, c.getLong(3));
				con.endTime = SlipDateUtils.fromUtc(ctx, c.getLong(4));
				con.duration = c.getLong(5);
				con.interval = c.getLong(6);
				con.intensity = c.getString(7);
				con.notes = c.getString(8);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String sql = "SELECT * FROM contractions WHERE startTime>" + SlipDateUtils.toUtc(ctx, con.startTime) + " ORDER BY startTime";
			c = getDB(ctx).rawQuery(sql, new String[]{});
			if (c.getCount() > 0) {
				c.moveToFirst();
				con.contractionDate = SlipDateUtils.fromUtc(ctx, c.getLong(2));
				con.startTime = SlipDateUtils.fromUtc(ctx, c.getLong(3));
				con.endTime = SlipDateUtils.fromUtc(ctx, c.getLong(4));
				con.duration = c.getLong(5);
				con.interval = c.getLong(6);
				con.intensity = c.getString(7);
				con.notes = c.getString(8);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return con;
	}

	/**
	 * Returns the contraction with this id, or an empty Contraction when none matches. The id is
	 * spliced into the SQL text, and the result does not carry the id.
	 */
	public static Contraction getContractionById(final Context ctx, final String id) {
		Contraction con = new Contraction();
		try {
			String sql = "SELECT * FROM contractions WHERE id=" + id;
			Cursor c = getDB(ctx).rawQuery(sql, new String[]{});
			if (c.getCount() > 0) {
				c.moveToFirst();
				con.contractionDate = SlipDateUtils.fromUtc(ctx, c.getLong(2));
				con.startTime = SlipDateUtils.fromUtc(ctx, c.getLong(3));
				con.endTime = SlipDateUtils.fromUtc(ctx, c.getLong(4));
				con.duration = c.getLong(5);
				con.interval = c.getLong(6);
				con.intensity = c.getString(7);
				con.notes = c.getString(8);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return con;
	}

	public static void insertPhoto(final Context ctx, final Photo ph) {
		insertPhoto(ctx, ph, true);
	}

	/**
	 * Inserts a photo with its own id. The three flags are stored as "1" only when the Boolean is
	 * non-null and true, and as "0" otherwise. String concatenation stores a null filename, url or
	 * caption as the text "null".
	 */
	public static void insertPhoto(final Context ctx, final Photo ph, final boolean convertToUTC) {
		try {
			String q = "INSERT INTO photos (id, photoDate, filename, weekNumber, url, isProfilePhoto, isWeekPhoto, isBirthPhoto, caption) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
			String[] args = new String[9];
			args[0] = "" + ph.getId();
			args[1] = "" + (convertToUTC ? SlipDateUtils.toUtc(ctx, ph.getPhotoDate()) : ph.getPhotoDate());
			args[2] = "" + ph.getFilename();
			args[3] = "" + ph.getWeekNumber();
			args[4] = "" + ph.getUrl();
			args[5] = ph.isProfilePhoto() != null && ph.isProfilePhoto() ? "1" : "0";
			args[6] = ph.isWeekPhoto() != null && ph.isWeekPhoto() ? "1" : "0";
			args[7] = ph.isBirthPhoto() != null && ph.isBirthPhoto() ? "1" : "0";
			args[8] = "" + ph.getCaption();
			getDB(ctx).execSQL(q, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps at most one photo per non-zero week number. If a row for that week already exists, it
	 * takes that row's id and is updated in place instead of inserted. Week 0 means not tied to a
	 * week and always inserts.
	 */
	public static void addPhoto(final Context ctx, final Photo ph) {
		if (ph.getWeekNumber() != 0) {
			Photo existing = getPhotoByWeekNumber(ctx, ph.getWeekNumber());
			if (existing != null) {
				ph.setId(existing.getId());
				updatePhoto(ctx, ph);
				return;
			}
		}
		try {
			String q = "INSERT INTO photos(photoDate, filename, weekNumber, url, isProfilePhoto, isWeekPhoto, isBirthPhoto, caption) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
			String[] args = new String[8];
			args[0] = "" + SlipDateUtils.toUtc(ctx, ph.getPhotoDate());
			args[1] = "" + ph.getFilename();
			args[2] = "" + ph.getWeekNumber();
			args[3] = "" + ph.getUrl();
			args[4] = ph.isProfilePhoto() != null && ph.isProfilePhoto() ? "1" : "0";
			args[5] = ph.isWeekPhoto() != null && ph.isWeekPhoto() ? "1" : "0";
			args[6] = ph.isBirthPhoto() != null && ph.isBirthPhoto() ? "1" : "0";
			args[7] = "" + ph.getCaption();
			getDB(ctx).execSQL(q, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deletePhoto(final Context ctx, final Photo ph) {
		try {
			// Deletes the database rows by filename, then the file at that path. The result of
			// File.delete is not checked.
			String q = "DELETE FROM photos WHERE filename=?";
			String[] args = new String[1];
			args[0] = "" + ph.getFilename();
			getDB(ctx).execSQL(q, args);
			File f = new File(ph.getFilename());
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites every column of the row with this id. Unlike insertPhoto, filename and caption are
	 * passed directly, so a null stays NULL.
	 */
	public static void updatePhoto(final Context ctx, final Photo ph) {
		try {
			String q = "UPDATE photos SET photoDate=?, filename=?, weekNumber=?, url=?, isProfilePhoto=?, isWeekPhoto=?, isBirthPhoto=?, caption=? WHERE id=?";
			String[] args = new String[9];
			args[0] = "" + SlipDateUtils.toUtc(ctx, ph.getPhotoDate());
			args[1] = ph.getFilename();
			args[2] = "" + ph.getWeekNumber();
			args[3] = "" + ph.getUrl();
			args[4] = ph.isProfilePhoto() != null && ph.isProfilePhoto() ? "1" : "0";
			args[5] = ph.isWeekPhoto() != null && ph.isWeekPhoto() ? "1" : "0";
			args[6] = ph.isBirthPhoto() != null && ph.isBirthPhoto() ? "1" : "0";
			args[7] = ph.getCaption();
			args[8] = "" + ph.getId();
			getDB(ctx).execSQL(q, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void removePhotoFromBodyWeek(final Context ctx, final int week) {
		try {
			// Detaches the photo from the week rather than deleting it. Setting weekNumber to 0
			// lets addPhoto store a new photo for that week without overwriting the old row.
			String q = "UPDATE photos SET weekNumber=0 WHERE weekNumber=?";
			String[] args = new String[1];
			args[0] = "" + week;
			getDB(ctx).execSQL(q, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns every stored photo in the database's default row order, or an empty list on failure.
	 */
	public static List<Photo> getPhotos(final Context context) {
		List<Photo> photos = new ArrayList<Photo>();
		try {
			String query = "";
			query += "SELECT * FROM photos";
			String[] args = {};
			Cursor c = getDB(context).rawQuery(query, args);
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					Photo photo = loadPhotoFromCursor(context, c);
					photos.add(photo);
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return photos;
	}

	/**
	 * Loads every photo and scans them in order, returning the first one whose week number
	 * matches, or null when none does.
	 */
	public static Photo getPhotoForWeek(final Context aContext, final int aWeekNumer) {
		List<Photo> photoList = getPhotos(aContext);
		Photo photo;
		for (int i = 0; i < photoList.size(); i++) {
			photo = photoList.get(i);
			if (photo.getWeekNumber() == aWeekNumer) {
				return photo;
			}
		}
		return null;
	}

	public static ArrayList<Photo> getNotUploadedPhotos(final Context ctx) {
		ArrayList<Photo> photos = new ArrayList<Photo>();
		try {
			// A photo counts as not uploaded when its url is NULL or does not start with http.
			// Rows are ordered by photoDate ascending, with ties broken by highest id first.
			final String query = "SELECT * FROM photos WHERE url IS NULL OR url NOT LIKE 'http%' ORDER BY photoDate, id DESC";
			Cursor c = getDB(ctx).rawQuery(query, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					Photo photo = loadPhotoFromCursor(ctx, c);
					photos.add(photo);
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return photos;
	}

	/**
	 * Returns the photo with this id, or null when none matches or the query fails.
	 */
	public static Photo getPhotoById(final Context context, final int id) {
		Photo photo = null;
		try {
			String query = "";
			query += "SELECT * FROM photos WHERE id=?";
			String[] args = new String[1];
			args[0] = "" + id;
			Cursor c = getDB(context).rawQuery(query, args);
			if (c.getCount() > 0) {
				c.moveToFirst();
				photo = loadPhotoFromCursor(context, c);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return photo;
	}

	/**
	 * Returns the first row for this week or null. addPhoto relies on this null result to decide
	 * between inserting and updating.
	 */
	public static Photo getPhotoByWeekNumber(final Context context, final int week) {
		Photo photo = null;
		try {
			String query = "";
			query += "SELECT * FROM photos WHERE weekNumber=?";
			String[] args = new String[1];
			args[0] = "" + week;
			Cursor c = getDB(context).rawQuery(query, args);
			if (c.getCount() > 0) {
				c.moveToFirst();
				photo = loadPhotoFromCursor(context, c);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return photo;
	}

	/**
	 * Maps the current row without moving the cursor. photoDate is converted back from UTC, and
	 * each flag is true only when its stored value is exactly 1.
	 */
	private static Photo loadPhotoFromCursor(final Context context, final Cursor c) {
		Photo photo = new Photo();
		photo.setPhotoDate(SlipDateUtils.fromUtc(context, c.getLong(c.getColumnIndex("photoDate"))));
		photo.setFilename(c.getString(c.getColumnIndex("filename")));
		photo.setWeekNumber(c.getInt(c.getColumnIndex("weekNumber")));
		photo.setId(c.getInt(c.getColumnIndex("id")));
		photo.setUrl(c.getString(c.getColumnIndex("url")));
		photo.setCaption(c.getString(c.getColumnIndex("caption")));
		photo.setProfilePhoto(c.getInt(c.getColumnIndex("isProfilePhoto")) == 1);
		photo.setWeekPhoto(c.getInt(c.getColumnIndex("isWeekPhoto")) == 1);
		photo.setBirthPhoto(c.getInt(c.getColumnIndex("isBirthPhoto")) == 1);
		return photo;
	}

	/**
	 * Returns the file path of the first photo for this week, or an empty string when there is
	 * none or the query fails.
	 */
	public static String getPhotoPathByWeek(final Context context, final int week) {
		String res = "";
		try {
			String query = "";
			query += "SELECT filename FROM photos WHERE weekNumber=?";
			String[] args = new String[1];
			args[0] = "" + week;
			Cursor c = getDB(context).rawQuery(query, args);
			if (c.getCount() > 0) {
				c.moveToFirst();
				res = c.getString(c.getColumnIndex("filename"));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Returns SQLite's avg of all durations as text, so the result may be fractional, such as
	 * "45.5".
	 */
	public static String getContractionAvgDuration(final Context context) {
		String res = "";
		try {
			String query = "";
			query += "SELECT avg(duration) FROM contractions";
			String[] args = {};
			Cursor c = getDB(context).rawQuery(query, args);
			if (c.getCount() > 0) {
				c.moveToFirst();
				res = c.getString(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public static String getContractionAvgInterval(final Context context) {
		String res = "";
		try {
			String query = "";
			// Zero intervals are left out, so the 0 given to the earliest contraction does not
			// pull the average down.
			query += "SELECT avg(interval) FROM contractions WHERE interval!=0";
			String[] args = {};
			Cursor c = getDB(context).rawQuery(query, args);
			if (c.getCount() > 0) {
				c.moveToFirst();
				// getLong drops the fraction of the average, so intervals of 300 and 241 give 270,
				// not 270.5.
				long ll = c.getLong(0);
				res = ll + "";
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Returns every contraction with the latest start first. It maps columns by name, reads the id
	 * as a string, and converts the three times back from UTC.
	 */
	public static ArrayList<Contraction> getContractions(final Context context) {
		ArrayList<Contraction> res = new ArrayList<Contraction>();
		try {
			String query = "";
			query += "SELECT * FROM contractions ORDER BY startTime DESC";
			String[] args = {};
			Cursor c = getDB(context).rawQuery(query, args);
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					Contraction ses = new Contraction();
					ses.contractionDate = SlipDateUtils.fromUtc(context, c.getLong(c.getColumnIndex("contractionDate")));
					ses.duration = c.getLong(c.getColumnIndex("duration"));
					ses.endTime = SlipDateUtils.fromUtc(context, c.getLong(c.getColumnIndex("endTime")));
					ses.startTime = SlipDateUtils.fromUtc(context, c.getLong(c.getColumnIndex("startTime")));
					ses.id = c.getString(c.getColumnIndex("id"));
					ses.intensity = c.getString(c.getColumnIndex("intensity"));
					ses.interval = c.getLong(c.getColumnIndex("interval"));
					ses.notes = c.getString(c.getColumnIndex("notes"));
					res.add(ses);
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Uses the static context set at startup rather than a parameter. It returns null when no task
	 * has this id.
	 */
	public static Task loadTask(final long id) {
		Task task = null;
		try {
			String query = "select * from tasks where id = " + id + ";";
			Cursor c = getDB(context).rawQuery(query, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				task = loadTaskFromCursor(c);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return task;
	}

	/**
	 * With isClosed true only tasks whose status is 1 are returned; with false every task of the
	 * type is returned whatever its status. Both sort by category ascending and then description
	 * descending.
	 */
	public static List<Task> loadTasksOfType(final Context context, final int taskType, final boolean isClosed) {
		List<Task> tasks = new ArrayList<Task>();
		try {
			String query = "";
			if (isClosed) {
				query += "select * from tasks where status = 1 and taskType = ? order by category, description desc;";
			} else {
				query += "select * from tasks where taskType = ? order by category, description desc;";
			}
			String[] args = {taskType + ""};
			Cursor c = getDB(context).rawQuery(query, args);
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					Task task = loadTaskFromCursor(c);
					tasks.add(task);
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tasks;
	}

	/**
	 * Maps the current row into a Task without moving the cursor.
	 */
	protected static Task loadTaskFromCursor(final Cursor c) {
		Task task = new Task();
		task.setId(c.getLong(c.getColumnIndex("id")));
		task.setCategory(c.getString(c.getColumnIndex("category")));
		task.setDescription(c.getString(c.getColumnIndex("description")));
		task.setDueEndDate(c.getLong(c.getColumnIndex("dueEndDate")));
		task.setDueStartDate(c.getLong(c.getColumnIndex("dueStartDate")));
		task.setSortOrder(c.getInt(c.getColumnIndex("sortOrder")));
		task.setStatus(c.getInt(c.getColumnIndex("status")));
		task.setSubCategory(c.getString(c.getColumnIndex("subCategory")));
		task.setTaskType(c.getInt(c.getColumnIndex("taskType")));
		task.setWho(c.getString(c.getColumnIndex("who")));

		return task;
	}

	/**
	 * Returns the categories of one task type, ordered by their sortOrder column.
	 */
	public static List<Category> categoriesForTaskType(final Context context, final int taskType) {
		List<Category> categories = new ArrayList<Category>();
		try {
			String query = "select * from categories where taskType = ? order by sortOrder asc;";
			String[] args = {taskType + ""};
			Cursor c = getDB(context).rawQuery(query, args);
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					Category category = new Category();
					category.setName(c.getString(c.getColumnIndex("name")));
					category.setSortOrder(c.getInt(c.getColumnIndex("sortOrder")));
					category.setTaskType(c.getInt(c.getColumnIndex("taskType")));
					categories.add(category);
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categories;
	}

	public static void updateTaskStatus(final Context context, final Task task) {
		// Both values are numbers placed directly into the SQL text, so only the status column of
		// the one row with that id changes.
		String query = "UPDATE TASKS set status = " + task.getStatus() + " where id = " + task.getId();
		try {
			getDB(context).execSQL(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Category and description are bound as arguments, and the id is placed into the SQL text.
	 */
	public static void updateTaskCategoryAndDescription(final Context context, final Task task) {
		String query = "UPDATE TASKS set category = ?, description = ? where id = " + task.getId();
		Object[] args = {task.getCategory(), task.getDescription()};
		try {
			getDB(context).execSQL(query, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void insertTask(final Context context, final Task task) {
		// An id of 0 means the task has not been stored yet, so the database assigns one in the
		// else branch. Only category, description, status and taskType are written by either
		// insert.
		if (task.getId() != 0) {
			// insert with the given id
			String query = "INSERT INTO TASKS (id, category, description, status, taskType) values (?, ?, ?, ?, ?);";
			String[] args = {task.getId() + "", task.getCategory(), task.getDescription(), task.getStatus() + "", task.getTaskType() + ""};
			try {
				getDB(context).execSQL(query, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// let the database assign the id
			String query = "INSERT INTO TASKS (category, description, status, taskType) values (?, ?, ?, ?);";
			String[] args = {task.getCategory(), task.getDescription(), task.getStatus() + "", task.getTaskType() + ""};
			try {
				getDB(context).execSQL(query, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void updateTask(final Context context, final Task task) {
		// Writes every task column, matched by id. The Object arguments are bound by execSQL in
		// the same order as the placeholders.
		String query = "UPDATE tasks SET category=?, description=?, dueEndDate=?, dueStartDate=?, sortOrder=?, status=?, subCategory=?, taskType=?, who=? WHERE id=?";
		Object[] args = {task.getCategory(), task.getDescription(), task.getDueEndDate(), task.getDueStartDate(), task.getSortOrder(), task.getStatus(),
			task.getSubCategory(), task.getTaskType(), task.getWho(), task.getId()};
		try {
			getDB(context).execSQL(query, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void addBabyNameFavorite(final Context context, final BabyNameFavorite babyNameFavorite) {
		try {
			// Only the name is bound; gender and ordering are numbers placed into the SQL text.
			String sql = "INSERT INTO baby_name_favorites (name, gender, ordering) values (?, " + babyNameFavorite.getGender() + ", " + babyNameFavorite.getOrdering() + ");";
			getDB(context).execSQL(sql, new Object[]{String.valueOf(babyNameFavorite.getName())});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Appends a name after the current highest ordering for that gender. With existing orderings
	 * 1, 2 and 3 the new row gets 4.
	 */
	public static void addToEndOfFavorites(final Context context, String name, int gender) {
		int maxOrdering = 0;
		try {
			String maxOrderingSql = "select max(ordering) as ordering_max from baby_name_favorites where gender = " + gender;
			Cursor c = getDB(context).rawQuery(maxOrderingSql, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				maxOrdering = c.getInt(c.getColumnIndex("ordering_max"));
			}
			c.close();
			maxOrdering = maxOrdering + 1;

			String sql = "INSERT INTO baby_name_favorites (name, gender, ordering) values (?, " + gender + ", " + maxOrdering + ");";
			getDB(context).execSQL(sql, new Object[]{String.valueOf(name)});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static List<BabyNameFavorite> loadFavoriteBabyNames(final Context context) {
		// A gender of -1 means no gender filter.
		return loadFavoriteBabyNamesForGender(context, -1);
	}

	/**
	 * Returns the favorites sorted by ordering ascending, for one gender or, with -1, for all
	 * genders.
	 */
	public static List<BabyNameFavorite> loadFavoriteBabyNamesForGender(final Context context, final int gender) {
		List<BabyNameFavorite> babyNameFavorites = new ArrayList<BabyNameFavorite>();
		try {
			String query;
			if (gender == -1) {
				query = "select * from baby_name_favorites order by ordering asc;";
			} else {
				query = "select * from baby_name_favorites where gender = " + gender + " order by ordering asc;";
			}
			Cursor c = getDB(context).rawQuery(query, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					BabyNameFavorite babyNameFavorite = new BabyNameFavorite();
					babyNameFavorite.setGender(c.getInt(c.getColumnIndex("gender")));
					babyNameFavorite.setName(c.getString(c.getColumnIndex("name")));
					babyNameFavorite.setOrdering(c.getInt(c.getColumnIndex("ordering")));

					babyNameFavorites.add(babyNameFavorite);

					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return babyNameFavorites;
	}

	public static void deleteFavorite(final Context context, final BabyNameFavorite babyNameFavorite) {
		try {
			// Deletes only rows whose name, gender and ordering all match the given favorite.
			String sql = "DELETE FROM baby_name_favorites where name = ? and gender = " + babyNameFavorite.getGender() + " and ordering = " + babyNameFavorite.getOrdering() + ";";
			getDB(context).execSQL(sql, new Object[]{String.valueOf(babyNameFavorite.getName())});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void updateFavoriteName(final Context context, final String name, final int gender, final int ordering, final String oldName, final int oldGender, int oldOrdering) {
		try {
			// The old name, gender and ordering together identify the row. The new name is bound
			// as the first argument and the old name as the second.
			String sql = "UPDATE baby_name_favorites set name = ?, gender = " + gender + ", ordering = " + ordering + " where name = ? and gender = " + oldGender + " and ordering = " + oldOrdering + ";";
			getDB(context).execSQL(sql, new Object[]{String.valueOf(name), String.valueOf(oldName)});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces every row of one gender with the given list, renumbering the orderings from 1 in
	 * list order. Three favorites become orderings 1, 2 and 3. A null or empty list leaves the
	 * table untouched.
	 */
	public static void resaveFavoritesForGender(final Context context, final int gender, final List<BabyNameFavorite> favorites) {
		try {
			if (favorites != null && favorites.size() > 0) {
				String sql = "DELETE FROM baby_name_favorites where gender = " + gender + ";";
				getDB(context).execSQL(sql);
				int count = 1;
				for (BabyNameFavorite favorite : favorites) {
					favorite.setOrdering(count);
					count++;

					// The gender written comes from each favorite, not from the gender parameter
					// used for the delete.
					sql = "INSERT INTO baby_name_favorites (name, gender, ordering) values (?," + favorite.getGender() + "," + favorite.getOrdering() + ");";
					getDB(context).execSQL(sql, new Object[]{String.valueOf(favorite.getName())});
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the single birth row, or null when the table is empty or the query fails.
	 */
	public static Birth loadBirth(final Context context) {
		Birth birth = null;
		try {
			//There will only be 1 Element therefore the limit 0,1
			String query = "SELECT * FROM birth LIMIT 0, 1";
			Cursor c = getDB(context).rawQuery(query, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				birth = new Birth();
				birth.setBirthDate(c.getLong(c.getColumnIndex("birthDate")));
				birth.setBabyName(c.getString(c.getColumnIndex("babyName")));
				birth.setGender(c.getString(c.getColumnIndex("gender")));
				birth.setLengthUnits(c.getString(c.getColumnIndex("lengthUnits")));
				birth.setBabyLength(c.getDouble(c.getColumnIndex("babyLength")));
				birth.setWeightOz(c.getInt(c.getColumnIndex("weightOz")));
				birth.setWeightLb(c.getInt(c.getColumnIndex("weightLb")));
				birth.setWeightKg(c.getDouble(c.getColumnIndex("weightKg")));
				birth.setWeightUnits(c.getString(c.getColumnIndex("weightUnits")));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return birth;
	}

	public static void updateBirth(final Context context, final Birth birth) {
		try {
			StringBuffer sql = new StringBuffer();
			// The UPDATE has no WHERE clause, so it rewrites every row in birth. This relies on
			// the table holding the one row that loadBirth reads.
			sql.append("UPDATE birth SET ");
			sql.append("birthDate = " + birth.getBirthDate() + ", ");
			sql.append("babyName = ?, ");
			sql.append("gender = ?, ");
			sql.append("lengthUnits = ?, ");
			sql.append("babyLength = " + birth.getBabyLength() + ", ");
			sql.append("weightOz = " + birth.getWeightOz() + ", ");
			sql.append("weightLb = " + birth.getWeightLb() + ", ");
			sql.append("weightKg = " + birth.getWeightKg() + ", ");
			sql.append("weightUnits = ?");
			Object[] args = {String.valueOf(birth.getBabyName()), String.valueOf(birth.getGender()),
				String.valueOf(birth.getLengthUnits()), String.valueOf(birth.getWeightUnits())};
			getDB(context).execSQL(sql.toString(), args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void resetBirth(final Context context) {
		try {
			// Also has no WHERE clause. Every birth row is reset to empty text and zeros, with
			// "in" and "Lb" as the default units.
			String sql = "UPDATE birth SET birthDate = 0, babyName = '', gender = '', lengthUnits = 'in', babyLength = 0.0, weightOz = 0, weightLb = 0, weightKg = 0.0, weightUnits = 'Lb'";
			getDB(context).execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the preferences row with id 1. It returns null when that row does not exist or the
	 * read fails.
	 */
	public static Prefs loadPrefs(final Context context) {
		Prefs prefs = null;
		try {
			String query = "select * from preferences where id = 1";
			Cursor c = getDB(context).rawQuery(query, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				prefs = new Prefs();
				prefs.setApplicationDataName(c.getString(c.getColumnIndex("applicationDataName")));
				prefs.setAutoBackups(c.getInt(c.getColumnIndex("autoBackups")));
				prefs.setBabyGender(c.getString(c.getColumnIndex("babyGender")));
				prefs.setBabyName(c.getString(c.getColumnIndex("babyName")));
				prefs.setCommunityLockPortrait(c.getInt(c.getColumnIndex("communityLockPortrait")));
				prefs.setCommunityReverseReplies(c.getInt(c.getColumnIndex("communityReverseReplies")));
				prefs.setDefaultWeekFormat(c.getInt(c.getColumnIndex("defaultWeekFormat")));
				prefs.setDueDate(c.getLong(c.getColumnIndex("dueDate")));

				prefs.setDueDateString(c.getString(c.getColumnIndex("dueDateString")));
				prefs.setDueDateType(c.getString(c.getColumnIndex("dueDateType")));
				prefs.setHeightCentimeters(c.getDouble(c.getColumnIndex("heightCentimeters")));
				prefs.setHeightFeet(c.getDouble(c.getColumnIndex("heightFeet")));
				prefs.setHeightInches(c.getDouble(c.getColumnIndex("heightInches")));
				prefs.setHideBabyNameOnProfile(c.getInt(c.getColumnIndex("hideBabyNameOnProfile")));
				prefs.setLengthUnits(c.getString(c.getColumnIndex("lengthUnits")));
				prefs.setMothersName(c.getString(c.getColumnIndex("mothersName")));
				prefs.setNotPregnant(c.getInt(c.getColumnIndex("notPregnant")));
				prefs.setNumberOfChildren(c.getInt(c.getColumnIndex("numberOfChildren")));
				// The stored integer is returned as text, so the 99 that updatePrefs writes for
				// all contractions comes back as "99", not "all".
				prefs.setNumContractionsToAverage(c.getInt(c.getColumnIndex("numContractionsToAverage")) + "");
				prefs.setPassword(c.getString(c.getColumnIndex("password")));
				prefs.setPrePregnancyWeight(c.getDouble(c.getColumnIndex("prePregnancyWeight")));
				prefs.setPrePregnancyWeightUnits(c.getString(c.getColumnIndex("prePregnancyWeightUnits")));
				prefs.setProfilePhoto(c.getString(c.getColumnIndex("profilePhoto")));
				prefs.setRequirePassword(c.getInt(c.getColumnIndex("requirePassword")));
				prefs.setShowCalendarWeekNumber(c.getInt(c.getColumnIndex("showCalendarWeekNumber")));
				prefs.setTheme(c.getString(c.getColumnIndex("theme")));
				prefs.setVibrateKicks(c.getInt(c.getColumnIndex("vibrateKicks")));
				prefs.setWeeksAndDaysFormat(c.getInt(c.getColumnIndex("weeksAndDaysFormat")));
				prefs.setWeightUnits(c.getString(c.getColumnIndex("weightUnits")));
			}

			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return prefs;
	}

	/**
	 * Rewrites the preferences columns from prefs. Text values are bound as arguments and numbers
	 * are placed into the SQL text. The statement has no WHERE clause, so every row of the table
	 * is updated.
	 */
	public static void updatePrefs(final Context context, final Prefs prefs) {
		try {
			StringBuffer sql = new StringBuffer();
			List<Object> args = new ArrayList<Object>();
			sql.append("UPDATE preferences set ");
			String appDataName = prefs.getApplicationDataName();
			// Both a real null and the text "null" are stored as an empty string. The same rule is
			// applied to the other text fields checked this way.
			if (appDataName == null || appDataName.equals("null")) {
				appDataName = "";
			}
			sql.append("applicationDataName = ?, ");
			args.add(appDataName);
			sql.append("autoBackups = " + prefs.getAutoBackups() + ", ");
			String babyGender = prefs.getBabyGender();
			if (babyGender == null || babyGender.equals("null")) {
				babyGender = "";
			}
			sql.append("babyGender = ?, ");
			args.add(babyGender);
			String babyName = prefs.getBabyName();
			if (babyName == null || babyName.equals("null")) {
				babyName = "";
			}
			sql.append("babyName = ?, ");
			args.add(babyName);
			sql.append("communityLockPortrait = " + prefs.getCommunityLockPortrait() + ", ");
			sql.append("communityReverseReplies = " + prefs.getCommunityReverseReplies() + ", ");
			sql.append("defaultWeekFormat = " + prefs.getDefaultWeekFormat() + ", ");
			sql.append("dueDate = " + prefs.getDueDate() + ", ");
			sql.append("dueDateString = ?, ");
			args.add(String.valueOf(prefs.getDueDateString()));
			sql.append("dueDateType = ?, ");
			args.add(String.valueOf(prefs.getDueDateType()));
			sql.append("heightCentimeters = " + prefs.getHeightCentimeters() + ", ");
			sql.append("heightFeet = " + prefs.getHeightFeet() + ", ");
			sql.append("heightInches = " + prefs.getHeightInches() + ", ");
			sql.append("hideBabyNameOnProfile = " + prefs.getHideBabyNameOnProfile() + ", ");
			String lengthUnits = prefs.getLengthUnits();
			if (lengthUnits == null || lengthUnits.equals("null")) {
				lengthUnits = "";
			}
			sql.append("lengthUnits = ?, ");
			args.add(lengthUnits);
			String mothersName = prefs.getMothersName();
			if (mothersName == null || mothersName.equals("null")) {
				mothersName = "";
			}
			sql.append("mothersName = ?, ");
			args.add(mothersName);
			sql.append("notPregnant = " + prefs.getNotPregnant() + ", ");
			sql.append("numberOfChildren = " + prefs.getNumberOfChildren() + ", ");
			// Stored as an integer; 99 stands for all contractions.
			int numContractions = 99;
			try {
				// Converts the text setting to a number. "5" stores 5; null, "all", "All", or text
				// that does not parse all store 99.
				if (prefs.getNumContractionsToAverage() != null && !prefs.getNumContractionsToAverage().equals("all") && !prefs.getNumContractionsToAverage().equals("All")) {
					numContractions = Integer.valueOf(prefs.getNumContractionsToAverage());
				}
			} catch (Throwable t) {
				// any errors are 99 -- all entries
			}
			sql.append("numContractionsToAverage = " + numContractions + ", ");
			String password = prefs.getPassword();
			if (password == null || password.equals("null")) {
				password = "";
			}
			sql.append("password = ?, ");
			args.add(password);
			sql.append("prePregnancyWeight = " + prefs.getPrePregnancyWeight() + ", ");
			String prePregnancyWeightUnits = prefs.getPrePregnancyWeightUnits();
			if (prePregnancyWeightUnits == null || prePregnancyWeightUnits.equals("null")) {
				prePregnancyWeightUnits = "";
			}
			sql.append("prePregnancyWeightUnits = ?, ");
			args.add(prePregnancyWeightUnits);
			String profilePhoto = prefs.getProfilePhoto();
			if (profilePhoto != null && profilePhoto.equals("null")) {

			}
			sql.append("profilePhoto = ?, ");
			// String.valueOf turns a null profile photo into the text "null". The same applies to
			// dueDateString, dueDateType, theme and weightUnits.
			args.add(String.valueOf(prefs.getProfilePhoto()));
			sql.append("requirePassword = " + prefs.getRequirePassword() + ", ");
			sql.append("showCalendarWeekNumber = " + prefs.getShowCalendarWeekNumber() + ", ");
			sql.append("theme = ?, ");
			args.add(String.valueOf(prefs.getTheme()));
			sql.append("vibrateKicks = " + prefs.getVibrateKicks() + ", ");
			sql.append("weeksAndDaysFormat = " + prefs.getWeeksAndDaysFormat() + ", ");
			sql.append("weightUnits = ?");
			args.add(String.valueOf(prefs.getWeightUnits()));

			// The argument list was filled in the same order as the ? placeholders were appended,
			// which keeps each value bound to its column.
			getDB(context).execSQL(sql.toString(), args.toArray());

			Preferences.saveNewPrefsToOld(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
