package com.ralvarel.apppro2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Helper for the single table whose name is the same as the database name, holding one CAMERA_ID
 * per row.
 */
public class SQLite extends SQLiteOpenHelper
{

	public SQLite(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "MI_CAMPRO";
	/**
	 * Field initialisers run after the super constructor, so the database can be opened here and
	 * is shared by every method below.
	 */
	private SQLiteDatabase sqlitedatabase = getWritableDatabase();

	// Initial database
	public void onCreate(SQLiteDatabase sqlitedatabase)
	{
		// The table and the database share DATABASE_NAME, so renaming one renames the other.
		final String DATABASE_CREATE_TABLE = "create table "+DATABASE_NAME+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,CAMERA_ID INTEGER);";
		sqlitedatabase.execSQL(DATABASE_CREATE_TABLE);
	}
	

	// Close database
	public void closeDB()
	{
		if (sqlitedatabase != null)
		{
			sqlitedatabase.close();
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
	}

	public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion)
	{
		// Upgrading drops the table and recreates it, so every stored camera row is lost.
		sqlitedatabase.execSQL("DROP TABLE IF EXISTS "+DATABASE_NAME);
		onCreate(sqlitedatabase);
	}
	
	public long create(String cameraID)
	{
			ContentValues args = new ContentValues();
			args.put("CAMERA_ID", cameraID);
			return sqlitedatabase.insert(DATABASE_NAME, null, args);
	}
	/**
     * 根据ID修改一个相机
     */
    public void update(int ID, String cameraID)
    {
        ContentValues args = new ContentValues();
        args.put("CAMERA_ID", cameraID);
        sqlitedatabase.update(DATABASE_NAME, args, "_id" + " = " + String.valueOf(ID), null);
    }
    
    /**
     * 删除一个相机
     */
    public void delete(String ROWID)
    {
        // ROWID is passed as a bound argument, so it is not spliced into the SQL text.
        sqlitedatabase.execSQL("delete from "+DATABASE_NAME+" where _id = ?", new Object[] { ROWID });
    }

	 /**
     * 按照相机ID反向查询到该相机相应的ROW ID来
     */
    public String getRowIDByID(String cameraID)
    {
        // Walks every row until its CAMERA_ID matches; the matching row's _id is returned as
        // text, or null when no row matches.
        Cursor c = sqlitedatabase.rawQuery("SELECT * FROM "+DATABASE_NAME, null);
        c.moveToFirst();
        while(!c.isAfterLast() && !c.getString(DBFIELD.CAMERA_ID).equals(cameraID))
        	c.moveToNext();
        String rowID = c.isAfterLast() ? null : c.getString(DBFIELD.ROW_ID);
        c.close();
        return rowID;
    }
    
    public Boolean isTargetExist(String targetID)
    {
    	// Reopens the writable database before scanning, in case closeDB has been called.
    	sqlitedatabase = getWritableDatabase();
    	boolean isTargetExist = false;
    	Cursor c = sqlitedatabase.rawQuery("SELECT * FROM "+DATABASE_NAME, null);
    	if ( c != null && c.moveToFirst() ){
    		do{
    			if(c.getString(DBFIELD.CAMERA_ID).equals(targetID)){
    				isTargetExist = true;
    				break;
    			}
    		}while(c.moveToNext());
    	}
    	if (c != null)
    		c.close();
        return isTargetExist;
    }
    
    
    /**
     * Return a Cursor over all rows in the table
     */
    public Cursor getAllCursor()
    {
        // The caller owns the returned cursor and has to close it.
        return sqlitedatabase.rawQuery("SELECT * FROM "+DATABASE_NAME, null);
    }

	/**
	 * Return a list of objects in the table
	 */
	public ArrayList<String> getAll()
	{

		// Returns null only if the query yields no cursor, and an empty list when the table has no
		// rows.
		ArrayList<String> resultArr = null;
		Cursor c = sqlitedatabase.rawQuery("SELECT * FROM "+DATABASE_NAME, null);
		if (c != null)
		{
			resultArr = new ArrayList<String>();

			boolean item = c.moveToFirst();
			while (item)
			{
				resultArr.add(c.getString(DBFIELD.CAMERA_ID));
				item = c.moveToNext();
			}
			c.close();
		}
		return resultArr;
	}

	/**
	 * Return the row with the given row ID
	 */
	public Cursor getItemWithID(String cameraID)
	{
		return sqlitedatabase.rawQuery("SELECT * FROM "+DATABASE_NAME+" where _id=?", new String[] { cameraID });
	}

	/**
	 * Return an object with a given row ID
	 */
	public String get(String ROWID) throws SQLException
	{
		// Only CAMERA_ID is requested, so index 0 of the result is that column.
		Cursor mCursor = sqlitedatabase.query(true, DATABASE_NAME, new String[] { "CAMERA_ID" }, "_ID=?", new String[] { ROWID }, null, null, null, null);
		String cameraID = null;
		if (mCursor != null)
		{
			// Only CAMERA_ID is selected, so it is the first column of the result; null when no row has this ID
			if (mCursor.moveToFirst())
				cameraID = mCursor.getString(0);
			mCursor.close();
		}
		return cameraID;
	}
    
	/**
	 * Column indexes of the table
	 */
	public class DBFIELD
	{
		/**
		 * Column order is fixed by onCreate: _id first, then CAMERA_ID.
		 */
		public static final int ROW_ID = 0;
		public static final int CAMERA_ID = 1;
	}
}
