/*
 * Manages one shared SQLite connection to lcgj.db in the app's databases folder, seeded from the
 * bundled asset of the same name. checkDatabase is meant to run first. It resets dbDir from the
 * context, reads the dbversion column of the version table, and recopies the asset when the file
 * is missing, the table has no rows or the version is below 1. The connection, instance and
 * context are static, so every caller shares them. Each query and write calls open2 first, which
 * lets callers close the connection after every operation and have it reopened on the next one.
 */
package com.ralrolio.lcgj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.ralrolio.lcgj.storage.FileStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DatabaseHelper {
	/** The app's databases folder; checkDatabase takes it from the context, where the app's data lives. */
	public static String dbDir = "/data"
			+ Environment.getDataDirectory().getAbsolutePath()
			+ "/com.ralrolio.lcgj/databases";
	public static DatabaseHelper instance = null;
	static SQLiteDatabase database = null;
	static Context appContext = null;
	
	public static void checkDatabase(Context context){
		// Every later path, in open2 and copyFromAssets, is built from dbDir. Running this first
		// points them at the folder the context reports.
		dbDir = context.getDatabasePath("lcgj.db").getParent();
		File file = new File(dbDir+"/lcgj.db");
		if(file.exists()){
			//查询当前数据库的版本
			String sql = "select * from version";
			DatabaseHelper helper = getInstance(context);
			Cursor cursor = helper.rawQuery(sql);
			if(cursor!=null&&cursor.getCount()>0){
				cursor.moveToFirst();
				int version = cursor.getInt(cursor.getColumnIndex("dbversion"));
				// A stored version below 1, such as 0, deletes the file and copies the asset
				// again. A version of 1 or more keeps the existing data.
				if(1>version){
					FileStorage.deleteFile(dbDir+"/lcgj.db");
					copyFromAssets(context);
				}
			}else{
				copyFromAssets(context);
			}
			helper.close();
		}else{
			copyFromAssets(context);
		}
	}
	
	public static synchronized DatabaseHelper getInstance(Context context){
		// appContext is replaced on every call, even when the instance already exists. The
		// constructor ignores its context and only tries to open the file.
		appContext = context;
		if (instance == null) {
			instance  = new DatabaseHelper(context);
		}
		return instance;
	}
	
	public DatabaseHelper(Context context) {
		open2();
	}
	
	public void open2(){
		if(database==null||!database.isOpen()){
			File file = new File(dbDir+"/lcgj.db");
			// When the file is absent, nothing is opened and database keeps its earlier value,
			// which may be null or a closed connection.
			if(file.exists()){
				database = SQLiteDatabase.openDatabase(file.getPath(),null, SQLiteDatabase.OPEN_READWRITE);
			}
		}
		
	}
	
	public void close(){
		if(database!=null&&database.isOpen()){
			database.close();
		}
	}
	
	public static void copyFromAssets(Context context){
		File file = new File(dbDir);
		if(!file.exists()){
			file.mkdirs();
		}
		File outfile = new File(DatabaseHelper.dbDir+"/lcgj.db");
		try {
			if(outfile.exists()){
				outfile.delete();
			}
			// Streams the asset into the file 1024 bytes at a time. Any exception is printed and
			// swallowed, so the caller gets no signal when the copy stops partway or never starts.
			InputStream is = context.getAssets().open("lcgj.db");
			FileOutputStream fos = new FileOutputStream(outfile);
			byte[] buff = new byte[1024];
			int len = 0;
			while((len=is.read(buff))!=-1){
				fos.write(buff, 0, len);
			}
			is.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public long insert(String tableName,ContentValues values){
		open2();
		return database.insert(tableName, null, values);
	}
	
	public Cursor rawQuery(String sql){
		Cursor cursor = null;
		if(sql!=null){
			open2();
			cursor = database.rawQuery(sql, null);
		}
		return cursor;
	}
	
	public void execSql(String sql){
		if(sql!=null){
			open2();
			database.execSQL(sql);
		}
	}
	
	public void update(String tableName,ContentValues values,String whereClause,String[] whereArgs){
		open2();
		database.update(tableName, values, whereClause, whereArgs);
	}
	
}
