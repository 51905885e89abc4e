/*
 * Opens the fmmds.db SQLite database at schema version 1 and creates the profile, active-profile,
 * network-profile and sync-item-log tables when the file is first created.
 */
package com.fenneren.ds.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenneren.ds.agent.XDSDebug;

public class XDBHelper extends SQLiteOpenHelper {
	
	
	public XDBHelper(Context context) {
		super(context, "fmmds.db", null, 1);
		// Opening here makes SQLiteOpenHelper run onCreate at once for a new file, so the tables
		// exist before first use.
		getReadableDatabase();
	}
	
	// database table create call back method.
	@Override
	public void onCreate(SQLiteDatabase db) {
		XDSDebug.XDS_DEBUG("");
		xdbCreateAllTable(db);
	}
	
	// database upgrade call back method.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		XDSDebug.XDS_DEBUG("oldVersion : "+oldVersion+", newVersion : "+newVersion);
		
		// Only the step from version 2 to 3 reruns table creation; any other version change leaves
		// the schema as it is.
		if((oldVersion == 2) && (newVersion == 3) ){
			onCreate(db);
		}
	}
	
	/**
	 * xdbCreateAllTable call xdbXXXQuery Library All tables create
	 * 
	 * @param db
	 *
	 */
	private void xdbCreateAllTable(SQLiteDatabase db){
		XDSDebug.XDS_DEBUG("");
		
		XDBProfileQuery.xdbProfileInit(db);
		XDBActivedProfileQuery.xdbActivedProfileInit(db);
		XDBNetworkProfileQuery.xdbNetworkProfileInit(db);
		XDBSyncItemLogQuery.xdbSyncItemLogInit(db);
	}
}
