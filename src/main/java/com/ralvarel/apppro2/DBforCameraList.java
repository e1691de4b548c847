/*
 * Keeps a list of cameras (UID, password, description, notification flag) in a local SQLite table
 * and turns rows into BaseCameraObj objects. The constructor opens one writable handle in db,
 * which create, update, delete and the read helpers share until closeDB clears it. setNotification
 * and getUID work on a database the caller passes in instead. Rows are read by position from
 * SELECT * results, so the order in TableArry and DBFIELD must match the column order of the
 * table.
 */
package com.ralvarel.apppro2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class DBforCameraList extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database the next
	 * time it is opened.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "cameraData";
	private static final String TABLE_NAME = "cameraDataTable";
	
	/**
	 * Each name's index must equal its DBFIELD constant, because reads use these constants as
	 * cursor column positions.
	 */
	static String[] TableArry = { BaseColumns._ID, 
								  "UID",  
								  "PASSWORD", 
								  "DESCRIPTION",
								  "NOTIFICATION" 
								};

    private SQLiteDatabase db;
    
    public class DBFIELD {
        public static final int ID          = 0;
        public static final int UID         = 1;
        public static final int PASSWORD    = 2;
        public static final int DESCRIPTION = 3;
        public static final int NOTIFICATION = 4;
    }


    public DBforCameraList(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening here runs onCreate or onUpgrade at construction if they are needed. Every method
        // that uses db must be called before closeDB.
        db = getWritableDatabase();
    }

    @Override    
    public void onCreate(SQLiteDatabase db) { 
        // _id is assigned by SQLite, and NOTIFICATION starts at 0 when a row does not supply it.
        String DATABASE_CREATE_TABLE = "create table " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
        									TableArry[DBFIELD.UID] 		    + " TEXT," +
        									TableArry[DBFIELD.PASSWORD]     + " TEXT," +
        									TableArry[DBFIELD.DESCRIPTION]  + " TEXT," +
        									TableArry[DBFIELD.NOTIFICATION] + " int DEFAULT 0);";
        db.execSQL(DATABASE_CREATE_TABLE);   
    }
    
    public void closeDB() {
    	if (db != null) {
    		db.close();
    	 	// Setting db to null makes a second closeDB call do nothing.
    	 	db = null;
    	}
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    public long create(String UIDString, String PasswordString, String DescriptionString) {

    	ContentValues args = new ContentValues();
        
        args.put(TableArry[DBFIELD.UID],         UIDString);
        args.put(TableArry[DBFIELD.PASSWORD],    PasswordString);
        args.put(TableArry[DBFIELD.DESCRIPTION], DescriptionString);
        args.put(TableArry[DBFIELD.NOTIFICATION],      0);
        		
        // SQLiteDatabase.insert returns the new _id, or -1 if the insert fails.
        return db.insert(TABLE_NAME, null, args);
    }
    
    public void update(String uniqueIDString, String UIDString, String PasswordString, String DescriptionString) {
        ContentValues args = new ContentValues();

        args.put(TableArry[DBFIELD.UID],         UIDString);
        args.put(TableArry[DBFIELD.PASSWORD],    PasswordString);
        args.put(TableArry[DBFIELD.DESCRIPTION], DescriptionString);

        // NOTIFICATION is not in args, so it keeps its current value. If no row has this _id,
        // nothing changes.
        db.update(TABLE_NAME, args, BaseColumns._ID + " = ?", new String[] { uniqueIDString });
    }

    public void delete(String uniqueIDString) {
        db.execSQL("delete from " + TABLE_NAME + " where _id = ?", new Object[] { uniqueIDString });
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
        // Only an old version of 1 is migrated. For 1 to 2, it adds NOTIFICATION as a TEXT column
        // and commits. Any other old version leaves success false, and endTransaction then rolls
        // back.
        if (newVersion > oldVersion) {
            db.beginTransaction();
            boolean success = false;

            switch (oldVersion) {
            	case 1:

                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "+ "NOTIFICATION TEXT");
                    oldVersion++;
                    success = true;
                    break;

                default:
                    success = false;
                    break;
            }
            if (success) {
                db.setTransactionSuccessful();
            }
            // Without setTransactionSuccessful, this call discards the ALTER.
            db.endTransaction();
        }
        else {
            // Reached when newVersion is not greater than oldVersion. All stored cameras are lost
            // and an empty table is created.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
    
    public int setNotification(SQLiteDatabase db, String rowUID, int notifyState){

        // Stays -1 when no row has this UID. Otherwise it holds the number of rows that db.update
        // changed.
        int reSave = -1;
        Cursor dbcell;

        dbcell = getUID(db, rowUID);

        if(dbcell != null) {

            if (rowUID.equals(dbcell.getString(DBFIELD.UID))) {

                ContentValues args = new ContentValues();
                args.put(TableArry[DBFIELD.NOTIFICATION], notifyState);

                // Only the first row with a matching UID is changed, and it is chosen by its _id.
                reSave = db.update(TABLE_NAME, args, BaseColumns._ID + "=" + dbcell.getLong(DBFIELD.ID), null);

            }
            // The cursor from getUID belongs to this method, so it is closed here.
            dbcell.close();
        }

        return reSave;

    }

    public Cursor getUID(SQLiteDatabase db, String rowUID) {

        int k = 0;
        Cursor cursor=null;

        // Scans all rows in _id order, takes the first whose UID equals rowUID, and re-queries
        // that row by _id. The returned cursor is on its first row, and the caller must close it.
        // Returns null when no row matches, and rowUID must not be null.
        Cursor db_list = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        if (db_list != null) {

            k = db_list.getCount();

            for(int i = 0; i < k; i++) {

                db_list.moveToPosition(i);

                if (rowUID.equals(db_list.getString(DBFIELD.UID))) {

                    long resultID = db_list.getLong(DBFIELD.ID);

                    cursor = db.query(true, TABLE_NAME, DBforCameraList.TableArry, BaseColumns._ID + "=" + resultID, null,
                            null, null, null, null);

                    if (cursor != null) {
                        cursor.moveToFirst();
                    }

                    // The full-table cursor is closed before the row cursor is returned, so only
                    // the returned cursor stays open.
                    db_list.close();
                    return cursor;

                }
            }
            db_list.close();
        }
        return null;
    }

	//  위의 커서객체로 데이터  검색/
	private Cursor getAllCursor() {
        return db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
    }

	public Cursor getItemCursorWithUniqueID(int uniqueID) {
        // For an id with no row, moveToFirst fails and the cursor is empty, with getCount 0.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where _id=" + String.valueOf(uniqueID), null);
        
        if (c == null) 
        	return null;
        
        c.moveToFirst();
        
        return c;
	}
	
    public BaseCameraObj getCameraObjWithUniqueID(int uniqueID)
    {

    	// An empty cursor means no row exists, which the getCount check below handles.
    	Cursor targetCursor = getItemCursorWithUniqueID(uniqueID);
    	// null when no row has this id
    	if (targetCursor.getCount() == 0) {
    		targetCursor.close();
    		return null;
    	}

        BaseCameraObj tmpServerObject = new BaseCameraObj();
        tmpServerObject.sUniqueID    = targetCursor.getString(DBFIELD.ID);
        tmpServerObject.sUID         = targetCursor.getString(DBFIELD.UID);
        tmpServerObject.sPassword    = targetCursor.getString(DBFIELD.PASSWORD);
        tmpServerObject.sDescription = targetCursor.getString(DBFIELD.DESCRIPTION);
        tmpServerObject.sNotification = targetCursor.getInt(DBFIELD.NOTIFICATION);
        targetCursor.close();

        return tmpServerObject;
    }

    public ArrayList<BaseCameraObj> getAllCameraObjsFromDB() {
    	
		//  데이터베이스 검색한 커서객체 변환/
        Cursor allServerItems;
        // The lock covers only the query, not the loop that reads the rows.
        synchronized (this) {
        	allServerItems = getAllCursor();
        }
        
        if (allServerItems == null) {
			return null;
        }
        
        ArrayList<BaseCameraObj> resultArray = new ArrayList<BaseCameraObj>();
		//  데이터베이스에 있는 행 만큼 루프/
        int nTotalNumber;
        nTotalNumber = allServerItems.getCount();				//Count of all Items in Cursor
        
		// Produces one object per row in cursor order, so an empty table gives an empty list, not
		// null.
		for (int i =0; i<nTotalNumber; i++)
		{
			allServerItems.moveToPosition(i);
            BaseCameraObj tmpServerObject = new BaseCameraObj();
            tmpServerObject.sUniqueID = allServerItems.getString(DBFIELD.ID);
            tmpServerObject.sUID = allServerItems.getString(DBFIELD.UID);
            tmpServerObject.sPassword = allServerItems.getString(DBFIELD.PASSWORD);
            tmpServerObject.sDescription = allServerItems.getString(DBFIELD.DESCRIPTION);
            tmpServerObject.sNotification = allServerItems.getInt(DBFIELD.NOTIFICATION);

        	resultArray.add(tmpServerObject);
		}
		allServerItems.close();
		return resultArray;
    }
}
