/*
 * Reads a prebuilt baby-name SQLite database that ships as an app asset. The first query copies
 * the asset into the app's database directory if no file is there yet, opens it, and keeps the
 * handle in a static field that every later call shares. Lookups by exact name, name suffix,
 * origin and combined filters read baby_names and turn each row into a BabyName through
 * loadBabyNameFromCursor, while rankings come from baby_name_rankings. The favorite operations are
 * passed straight to DBManager and do not touch this database. Query errors are printed, and the
 * caller gets null or whatever list was built before the error.
 */
package com.midevan.babybumpcore.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.model.BabyName;
import com.midevan.babybumpcore.model.BabyNameFavorite;
import com.midevan.babybumpcore.model.BabyNameRanking;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BabyNameUtils {

	
	/**
	 * Created by getDB on first use; openDataBase stores the opened handle in db rather than
	 * returning it.
	 */
	private static DatabaseHelper dbHelper = null;
	/**
	 * The same name is used for the asset file and for the copied file in the database directory,
	 * so the two must match.
	 */
	private static String DB_NAME = "babynames.jpg";
	/**
	 * Shared open handle that stays null until openDataBase succeeds; while it is null, getDB
	 * tries the copy and open again on every call.
	 */
	private static SQLiteDatabase db;

	/**
	 * Deletes the copied file, if present and writable, so that a later createDataBase finds it
	 * missing and copies the asset again.
	 */
	public static void eraseExistingDataBase(final Context context) {
		DatabaseHelper.eraseExistingDataBase(context);
	}
	 
	public static void deleteFavorite(final Context context, BabyNameFavorite favorite){
		DBManager.deleteFavorite(context, favorite);
	}
	
	public static void addToEndOfFavorites(final Context context, String name, int gender){
		DBManager.addToEndOfFavorites(context, name, gender);
	}
	
	public static void updateFavoriteName(final Context context, String name, int gender,
			int ordering, String oldName, int oldGender, int oldOrdering) {
		DBManager.updateFavoriteName(context, name, gender, ordering, oldName, oldGender, oldOrdering);
	}
	
	public static List<BabyNameFavorite> loadFavoriteBabyNamesForGender(final Context context, int gender) {
		return DBManager.loadFavoriteBabyNamesForGender(context, gender);
	}
	
	public static void resaveFavoritesForGender(final Context context, int gender, List<BabyNameFavorite> favorites) {
		DBManager.resaveFavoritesForGender(context, gender, favorites);

	}
	
	/**
	 * Matches without regard to case by applying lower() to both sides, so "anna" finds "Anna";
	 * only the first row is returned, or null when nothing matches or the query fails.
	 */
	public static BabyName getBabyNameByExactName(final Context context, String name){
	
		BabyName babyName = null;
		
		try {
			String query = "select * from baby_names where lower(name) = lower(?);";

			String [] args = {name};
			
			Cursor c = getDB(context).rawQuery(query, args);
			
			if (c.getCount() > 0){
				
				c.moveToFirst();
				babyName = loadBabyNameFromCursor(c);
			}
			c.close();
		} 
		catch (Exception e){
			e.printStackTrace();
		}
		return babyName;
	}
	
	
	/**
	 * Collects each origin once, splitting comma-joined values, and returns them sorted; SQL
	 * distinct only removes identical whole strings, so "Greek,Latin" and "Latin" both still reach
	 * the loop.
	 */
	public static List<String> loadOrigins(final Context context){
		
		List<String> origins = new ArrayList<String>();
		try {
			String query = "select distinct origin from baby_names order by origin;";
			Cursor c = getDB(context).rawQuery(query, null);
			
			if (c.getCount() > 0){
				
				c.moveToFirst();
				while (!c.isAfterLast()){
					//seperate multiple origins with ','
					String originString = c.getString(c.getColumnIndex("origin"));
					// A value without a comma is one origin; otherwise each piece is added, so
					// "Greek,Latin" adds "Greek" and "Latin" unless they are already present.
					// Pieces are not trimmed, so a space after a comma stays part of the origin.
					if (originString.indexOf(",") == -1){
						if (!origins.contains(originString)){
							origins.add(originString);
						}
					}
					else {
						String [] originsArray = originString.split(",");
						for (int i = 0; i < originsArray.length; i++){
							if (!origins.contains(originsArray[i])){
								origins.add(originsArray[i]);
							}
						}
					}
					c.moveToNext();
				}
				
			}
			c.close();
		} 
		catch (Exception e){
			e.printStackTrace();
		}
		// Sorting is needed again because split pieces are appended in row order, not in
		// alphabetical order.
		Collections.sort(origins);
		return origins;
	}
	
	public static List<BabyName> searchBabyNamesByName(final Context context, String phrase){
		List<BabyName> babyNames = new ArrayList<BabyName>();
		
		try {
			
			String query = "select * from baby_names where name like ? order by name;";
			// The wildcard goes only in front, so "ann" matches names ending in "ann", such as
			// "Joann"; SQLite LIKE ignores case for ASCII letters.
			String [] args = {"%"+phrase};
			Cursor c = getDB(context).rawQuery(query, args);
			
			if (c.getCount() > 0){
				c.moveToFirst();

				while (!c.isAfterLast()){
					BabyName babyName = loadBabyNameFromCursor(c);
					babyNames.add(babyName);
					c.moveToNext();
				}
				
			}
			c.close();
		} 
		catch (Exception e){
			e.printStackTrace();
		}
		return babyNames;
	}
	
	public static List<BabyName> searchBabyNamesByOrigin(final Context context, String origin){
		List<BabyName> babyNames = new ArrayList<BabyName>();
		
		try {
			// The four patterns match the origin as the whole value, or as the first, a middle or
			// the last item of a comma-joined list: "Greek" matches "Greek", "Greek,Irish",
			// "Latin,Greek,Irish" and "Latin,Greek", but not "Greekish". A doubled %% is two
			// wildcards and behaves like one.
			String query = "select * from baby_names where origin LIKE ? OR origin LIKE ? OR origin LIKE ? OR origin LIKE ? order by name;";
			String [] args = {origin, origin+",%%", "%%,"+origin+",%%", "%%,"+origin};
			Cursor c = getDB(context).rawQuery(query, args);
			
			if (c.getCount() > 0){
				c.moveToFirst();
				while (!c.isAfterLast()){
					BabyName babyName = loadBabyNameFromCursor(c);
					babyNames.add(babyName);
					c.moveToNext();
				}
				
			}
			c.close();
		} 
		catch (Exception e){
			e.printStackTrace();
		}
		return babyNames;
	}

	/**
	 * Builds the where clause from whichever filters are set and keeps args in the same order as
	 * the ? placeholders they fill; gender -1, and null or empty strings, mean no filter.
	 */
	public static List<BabyName> searchBabyNamesAdvancedSearch(final Context context,
			int gender, String origin, String startsWith, String endsWith, String meaning) {
		List<BabyName> babyNames = new ArrayList<BabyName>();
		
		try {
			
			String query = "select * from baby_names where ";
			
			StringBuffer whereClause = new StringBuffer();
			List<String> args = new ArrayList<String>();
			if (gender != -1){
				// Gender is written into the SQL as a number rather than bound, so it adds no
				// entry to args.
				whereClause.append("gender = "+gender);
			}
			if (origin != null && origin.length() > 0){
				if (whereClause.length() > 0){
					whereClause.append(" and ");
				}
				whereClause.append("(origin LIKE ? OR origin LIKE ? OR origin LIKE ? OR origin LIKE ? )");
				args.add(origin);
				args.add(origin+",%%");
				args.add("%%,"+origin+",%%");
				args.add("%%,"+origin);
			}
			
			// Only one name condition is ever added: with both ends set, startsWith "Al" and
			// endsWith "a" give "Al%a", which matches "Alma" and "Alexandra".
			if (startsWith != null && startsWith.length() > 0 && endsWith != null && endsWith.length() > 0){
				if (whereClause.length() > 0){
					whereClause.append(" and ");
				}
				whereClause.append("name like ?");
				args.add(startsWith+"%"+endsWith);
			}
			else if (startsWith != null && startsWith.length() > 0){
				if (whereClause.length() > 0){
					whereClause.append(" and ");
				}
				whereClause.append("name like ?");
				args.add(startsWith+"%");
			}
			else if (endsWith != null && endsWith.length() > 0){
				if (whereClause.length() > 0){
					whereClause.append(" and ");
				}
				whereClause.append("name like ?");
				args.add("%"+endsWith);
			}
			
			if (meaning != null && meaning.length() > 0){
				if (whereClause.length() > 0){
					whereClause.append(" and ");
				}
				whereClause.append("meaning like ?");
				args.add("%"+meaning+"%");
			}

			
			String orderBy = " order by name;";
			if (whereClause.length() == 0){
				// With no filter at all, this keeps "select ... where" valid and returns every
				// name.
				whereClause.append("1 = 1");
			}
			query = query + whereClause + orderBy;
			
			Cursor c = getDB(context).rawQuery(query, args.toArray(new String[args.size()]));
			
			if (c.getCount() > 0){
				c.moveToFirst();

				while (!c.isAfterLast()){
					BabyName babyName = loadBabyNameFromCursor(c);
					babyNames.add(babyName);
					c.moveToNext();
				}
				
			}
			c.close();
		} 
		catch (Exception e){
			e.printStackTrace();
		}
		return babyNames;
	}

	/**
	 * Only rows for the year fixed in the query are read; sortBy "name" orders alphabetically, and
	 * any other value, null included, orders by ranking.
	 */
	public static List<BabyNameRanking> loadBabyNameRankings(Context context, String region, int gender, String sortBy) {
		List<BabyNameRanking> babyNameRankings = new ArrayList<BabyNameRanking>();
		
		try {
			String query = "select * from baby_name_rankings where region = ? and gender = ? and year = 2013";
						
			if (sortBy != null && sortBy.equals("name")){
				query+=" order by name ASC;";
			}
			else {
				query+=" order by ranking ASC;";
			}
			
			// Both values are bound as strings, so gender 1 is passed as "1".
			String [] args = {region, ""+gender};
			
			Cursor c = getDB(context).rawQuery(query, args);
			
			if (c.getCount() > 0){
				c.moveToFirst();
				
				while (!c.isAfterLast()){
					
					BabyNameRanking babyNameRanking = new BabyNameRanking();
					babyNameRanking.setGender(c.getInt(c.getColumnIndex("gender")));
					babyNameRanking.setName(c.getString(c.getColumnIndex("name")));
					babyNameRanking.setNumOccurrences(c.getInt(c.getColumnIndex("numOccurrences")));
					babyNameRanking.setRanking(c.getInt(c.getColumnIndex("ranking")));
					babyNameRanking.setRegion(c.getString(c.getColumnIndex("region")));
					
					babyNameRankings.add(babyNameRanking);
					
					c.moveToNext();
				}
				
			}
			c.close();
		} 
		catch (Exception e){
			e.printStackTrace();
		}
		return babyNameRankings;
	}
	
	/**
	 * Normalizes the name to one capital letter followed by lower case, so "mARY" becomes "Mary";
	 * a one-letter or null name is left as read.
	 */
	protected static BabyName loadBabyNameFromCursor(Cursor c) {
		BabyName babyName = new BabyName();
		babyName.setGender(c.getInt(c.getColumnIndex("gender")));
		babyName.setMeaning(c.getString(c.getColumnIndex("meaning")));
		String babyNameString = c.getString(c.getColumnIndex("name"));
		if (babyNameString != null && babyNameString.length() > 1){
			String firstLetter = babyNameString.substring(0, 1);
			String remainder = babyNameString.substring(1);
			babyNameString = firstLetter.toUpperCase()+remainder.toLowerCase();
		}
		babyName.setName(babyNameString);				
		babyName.setOrigin(c.getString(c.getColumnIndex("origin")));
		return babyName;
	}
	
	/**
	 * Copies and opens the database on first use only; on an IOException or SQLException the error
	 * is just logged and null is returned, and the callers' catch blocks then turn the failed
	 * query into an empty or null result.
	 */
	private static SQLiteDatabase getDB(final Context context){
		if (db == null){
			try {
				dbHelper = new DatabaseHelper(context);
				dbHelper.createDataBase();
				dbHelper.openDataBase();
			}
			catch (IOException ioe){
				Log.e("BabyNameUtils.getDB", "Could not get database", ioe);
			}
			catch (SQLException sqle){
				Log.e("BabyNameUtils.getDB", "Could not get database", sqle);
			}
		}
		return db;
	}
	
	/**
	 * Opened as version 1; onCreate and onUpgrade are empty, so the tables come only from the
	 * copied asset file.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper{
		  private Context myContext;

			public DatabaseHelper(Context context) {
				super(context, DB_NAME, null, 1); 
				myContext = context;
			}	
			
			public static void eraseExistingDataBase(final Context context){
				File dbFile = context.getDatabasePath(DB_NAME);
			    // delete the copied database if it exists and can be written
			    if (dbFile.exists() && dbFile.canWrite()) {
			    	dbFile.delete();
			    }
			}
			
			/**
			 * Copies only when the target file is missing, so an existing copy, even an older one,
			 * is kept; a copy failure is logged and rethrown as an Error, which the catch blocks
			 * in getDB do not handle.
			 */
			public void createDataBase() throws IOException{
			 
			    	boolean dbExist = checkDataBase();
			    	if(!dbExist){
			    	 
			        try {
						copyDataBase();
			        } catch (IOException e) {
			        	Log.e("BabyNameUtils", e.getMessage(), e);
						throw new Error("Error copying database");
			        }
			    	 
			    	}
			}

		    private String getDbPath() {
		        return myContext.getDatabasePath(DB_NAME).getPath();
		    }
			 
		    /**
		     * Check if the database already exist to avoid re-copying the file each time you open the application.
		     * @return true if it exists, false if it doesn't
		     */
		    private boolean checkDataBase(){
		    	File dbFile = myContext.getDatabasePath(DB_NAME);
		        return dbFile.exists();
		    }

				/**
		     * Copies the database from the assets folder to the databases folder,
		     * from where it can be accessed and handled.
		     * This is done by transfering bytestream.
		     * */
			private void copyDataBase() throws IOException{
	 
	    	//Open your local db as the input stream
	    	InputStream myInput = myContext.getAssets().open(DB_NAME);
	 
	    	// Path of the db in the databases folder
	    	String outFileName = getDbPath();
	 
	    	//Open the target db file as the output stream
	    	OutputStream myOutput = new FileOutputStream(outFileName);
	 
	    	//transfer bytes from the inputfile to the outputfile
	    	byte[] buffer = new byte[1024];
	    	// read returns -1 at the end of the stream, which stops the loop; each chunk of up to
	    	// 1024 bytes is written with its actual length.
	    	int length;
	    	while ((length = myInput.read(buffer))>0){
	    		myOutput.write(buffer, 0, length);
	    	}
	 
	    	//Close the streams
	    	myOutput.flush();
	    	myOutput.close();
	    	myInput.close();
	 
			}
	 
	  /**
	   * Tries a read-only open first and falls back to read-write if that throws; the result goes
	   * into the shared db field.
	   */
	  public void openDataBase() throws SQLException{
	 
	    	String myPath = getDbPath();
	    	try {
	    		db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	    	} catch (Exception e) {
	    		db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	    	}
	 
	    }
				 
	    /**
	     * Closes the shared handle before the helper itself.
	     */
	    @Override
	  public synchronized void close() {
	 
	    	    if(db != null)
	    		    db.close();
	 
	    	    super.close();
	 
		}
	    
		@Override
		public void onCreate(SQLiteDatabase db) {
	 
		}
	 
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	 
		}
	
	}

}
