package com.ralvarel.apppro2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Single-table store of schedule rules; the table name equals the database name.
 */
public class DBForChannelStroage extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "recordData";
	private static final int DATABASE_VERSION = 1;
	private SQLiteDatabase db;
	public DBForChannelStroage(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opened at construction and shared by every method until closeDB; after that, calls other
		// than thereIsSameInDB fail.
		db = this.getWritableDatabase();
	}
	
	/**
	 * Column positions in "SELECT *" order; they must track the column order in onCreate.
	 */
	public class DBFIELD{
	  public final static int ROW_ID = 0;
	  public final static int ruleIndex = 1;
	  public final static int days = 2;
	  public final static int time = 3;
	  public final static int command = 4;
	  public final static int enable = 5;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String DATABASE_CREATE_TABLE =
				"create table " + DATABASE_NAME + " (" +
				"_id"+
				" INTEGER PRIMARY KEY AUTOINCREMENT," + ""+
				"Rule_Index"+" TEXT," +
				"Days"+" TEXT," +
				"Time"+" TEXT," +
				"Command"+" TEXT," +
				"enable"+" TEXT"+
				");";
		db.execSQL(DATABASE_CREATE_TABLE);
	}
	
	public void closeDB(){
		if(db != null){
			db.close();
		}
	}
	
	public Boolean thereIsSameInDB(String IP){
		// This reopens the handle, so the method still works after closeDB.
		db = this.getWritableDatabase();
		Cursor curSor = null;
		curSor = db.rawQuery("SELECT * FROM "+DATABASE_NAME,null);
		curSor.moveToFirst();
		for(int i =0;i < curSor.getCount();i++){
			// Compares against the Days column (index 2) despite the parameter name; a NULL Days
			// value throws NullPointerException.
			if(curSor.getString(DBFIELD.days).equals(IP)) {
				curSor.close();
				return true;
			}
			curSor.moveToNext();
		}
		curSor.close();
		return false;
	}
	
	@Override
	public void onOpen(SQLiteDatabase db){
		super.onOpen(db);
	}

	/**
	 * Add a new set of values to the database.
	 */

	public long create(String title, String body1, String body2, String body3 , String body4) {
		ContentValues cVal = new ContentValues();
		cVal.put("Rule_Index", title);
		cVal.put("Days",body1);
		cVal.put("Time",body2);
		cVal.put("Command", body3);
		cVal.put("enable", body4);
		return db.insert(DATABASE_NAME, null, cVal);
		
	}

	/**
	 * Update the entry of the given id
	 * 
	 * @param rowId
	 *            id of the entry to update.
	 */

	public void update(int rowId, String title, String body1,  String body2 ,String body3, String body4) {
		ContentValues cVal = new ContentValues();
		cVal.put("Rule_Index", title);
		cVal.put("Days",body1);
		cVal.put("Time",body2);
		cVal.put("Command", body3);
		cVal.put("enable", body4);
		db.update(DATABASE_NAME, cVal, "_id = " + String.valueOf(rowId),  null);
	}
	
	public String findrowIDByIP(String IP){
		Cursor curSor = null;
		curSor = db.rawQuery("SELECT * FROM "+DATABASE_NAME,null);
		curSor.moveToFirst();
		// Stops after the last row; null when no row matches.
		while(!curSor.isAfterLast() && !curSor.getString(DBFIELD.days).equals(IP))
			curSor.moveToNext();
		String rowID = curSor.isAfterLast() ? null : curSor.getString(DBFIELD.ROW_ID);
		curSor.close();
		return rowID;
	}
	
	public void delete(int rowId) {
		db.execSQL("delete from " + DATABASE_NAME+" where _id = "+ rowId);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the table and recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_NAME);
		onCreate(db);
	}

	/**
	 * Return a Cursor over the list of all the values in the database
	 * 
	 * @return Cursor over all values
	 */

	public Cursor getAll() {
		return db.rawQuery("SELECT * FROM "+DATABASE_NAME,null);
	}

	
	public Cursor getServerItemCursorWithID(String targetID){
		return db.rawQuery("SELECT * FROM "+DATABASE_NAME+" where _id=?",new String[]{String.valueOf(targetID)});
	}
	
	/**
	 * Return a Cursor positioned at the row that matches the given rowID
	 * 
	 * @param rowId
	 *            id of the row to retrieve
	 * @return Cursor positioned to the matching row, if found
	 */

	public Cursor get(long rowId) throws SQLException {
		Cursor mCursor =

		db.query(true, DATABASE_NAME, new String[] { 
        "Rule_Index",
				"Days",
				"Time", 
				"Command", 
				"enable"
				}, 
				"_ID" + "="+rowId, 
				null,
				null, 
				null,
				null, 
				null);

		if (mCursor != null) {
			// If no row matches, moveToFirst returns false and the cursor stays unpositioned;
			// callers must check before reading.
			mCursor.moveToFirst();
		}

		return mCursor;
	}
}
