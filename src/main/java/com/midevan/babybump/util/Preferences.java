/*
 * Stores settings two ways: strings in a private SharedPreferences file named by PREF_NAME, and
 * Serializable objects as blobs in the SQLite table kv_prefs. put(Object) serializes a value to
 * bytes for saveKVtoDB, and getObject deserializes whatever getKVfromDB returns. Both blob paths
 * use one static database handle that getDB opens lazily and never closes. Errors on the blob path
 * are caught, so callers get null or an unchanged value instead of an exception.
 */
package com.midevan.babybump.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.Set;

public class Preferences {
	public static final String MOTHER_NAME = "mothersname";
	public static final String SELECTED_DATE = "selecteddate";
	public static final String DATE_TYPE = "datetype";
	public static final String INITIAL_WEIGHT_UNITS = "initialWeightUnits";
	public static final String INITIAL_WEIGHT = "initialWeight";
	public static final String HEIGHT_INCHES = "initialInches";
	public static final String HEIGHT_CENTIMETERS = "initialCentimeters";
	public static final String WEIGHT_UNITS = "weightUnits";
	public static final String LENGTH_UNITS = "lengthUnits";
	public static final String VIBRATE_KICKS = "vibrateKicks";
	public static final String PROFILE_PHOTO = "profile_photo_path";
	public static final String LAST_VIEWED_VERSION_HISTORY_FOR_VERSION = "lastViewedVersionHistoryForVersion";
	public static final String DB_IN_USE= "dbinuse";
	public static final String PREF_NAME = "uitematmamad";
	private static final String DB_NAME = "uitematmamad.zrg";

	/**
	 * Shared by every call in the process; it is set only through DatabaseHelper.open and stays
	 * open afterward.
	 */
	private static SQLiteDatabase db=null;
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 1;
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DATABASE_VERSION);
		}
		 /**
		  * Assigns the outer static db as a side effect; getDB relies on that rather than on the
		  * returned helper.
		  */
		 public DatabaseHelper open() throws SQLException {
		        db = this.getWritableDatabase();
		        return this;
		   }
		@Override
		public void close() {
			
		}
		@Override
		public void onCreate(SQLiteDatabase database) {
			
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			
			
		}
	}
	private static SQLiteDatabase getDB(Context ctx){
		
		// Opens only on the first call; later calls reuse the handle whatever Context they pass.
		if (db==null){
			DatabaseHelper h=new DatabaseHelper(ctx);
			h.open();
			try{
				// Without IF NOT EXISTS this throws on every open after the first, and the empty
				// catch keeps the existing table. The UNIQUE key is what lets saveKVtoDB tell new
				// keys from existing ones.
				db.execSQL("CREATE TABLE kv_prefs(key TEXT UNIQUE, value BLOB)");
			}catch (Exception e){
			}
		}
		return db;
	}
	/**
	 * Writes with an insert followed by an update. For a new key, the insert adds the row and the
	 * update rewrites the same bytes. For an existing key, the insert breaks the UNIQUE rule, its
	 * exception is dropped, and the update replaces the value.
	 */
	private static void saveKVtoDB(Context ctx,String key, byte[] value){
		try{
			SQLiteStatement stat=getDB(ctx).compileStatement("INSERT INTO kv_prefs(key, value) VALUES(?, ?)");
			try{
				stat.bindString(1, key);
				stat.bindBlob(2, value);
				stat.execute();
			}finally{
				stat.close();
			}
		}catch (Exception e){}
		try{
			SQLiteStatement stat=getDB(ctx).compileStatement("UPDATE kv_prefs SET value=? WHERE key=?");
			try{
				// In this statement the value placeholder comes first, so the key binds to index 2
				// and the blob to index 1.
				stat.bindString(2, key);
				stat.bindBlob(1, value);
				stat.execute();
			}finally{
				stat.close();
			}
		}catch (Exception e){}
		
	}
	private static byte[] getKVfromDB(Context ctx,String key){
		
		byte[] res=null;
		try{
			String sql="SELECT value FROM kv_prefs WHERE key=?";
			Cursor c = getDB(ctx).rawQuery(sql,new String[]{key});
			try{
				if (c.getCount()>0){
					c.moveToFirst();
					res=c.getBlob(0);
				}
			}finally{
				c.close();
			}
		}catch (Exception e){}
		
		return res;
		
	}
	public static void put(Context ctx,String key, String value) {
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String get(Context ctx, String key) {
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Missing keys read as an empty string, not null.
		return settings.getString(key, "");

	}

	public static String get(Context ctx,String key, String defaultvalue) {
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, defaultvalue);

	}
	public static boolean listPrefs(Context ctx){
		SharedPreferences settings =ctx. getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Map<String, ?> entryset=settings.getAll();
		Set<String> keys=entryset.keySet();
		for(String k : keys){
			Log.d(k, get(ctx,k));
			
		}
		
		return false;
		
	}
	/**
	 * The value must be Serializable; otherwise writeObject throws, the trace is printed and
	 * nothing is stored.
	 */
	public static void put(Context ctx,String key,Object value){
		
		try{

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    ObjectOutputStream out = new ObjectOutputStream(bos);
		    out.writeObject(value);
		    out.flush();
		    out.close();
			bos.flush();
			saveKVtoDB(ctx,key, bos.toByteArray());
			
		}catch (Exception e){
			e.printStackTrace();
			
		}
	
		
	}
	   public static Object getObject(Context ctx,String key){
		   
		   Object res=null;
		   try{
			   // For a missing key the byte array is null, so the stream constructor throws and
			   // the method returns null. It also returns null for any bytes that fail to
			   // deserialize.
			   ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(getKVfromDB(ctx,key)));
			    
				res=in.readObject();
				in.close();
				
		   }catch (Exception e){
			   e.printStackTrace();
		   }
		   return res;
		   
	   }

}
