/*
 * Defines the schema of the per-safe-box SQLite database: two tables, mf and ff, whose short
 * column names are exposed as constants for queries such as the one in FileTypeCounter. Each safe
 * box gets its own database file, named by the key passed in. Both tables are created together
 * when that file is first made.
 */
package com.obdarel.filemanager.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 私密空间的数据库
 * 
 */
public class SafeDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper compares the stored version with this one to decide whether onUpgrade runs;
	 * raising it while onUpgrade stays empty leaves existing tables unchanged.
	 */
	private static int DB_VERSION = 1;

	/**
	 * Each type fragment starts with a space so it can follow a column name directly, e.g. _id +
	 * INT_PK_AUTOINC gives "_id integer primary key autoincrement".
	 */
	private static final String INT_PK_AUTOINC = " integer primary key autoincrement";
	private static final String INT_NOT_NULL = " integer not null";
	private static final String TEXT_TYPE = " text";
	private static final String COMMA_SEP = ", ";

	public static final String TABLE_MYFILES = "mf";

	public static final String COLUMN_ID = "_id";
	/**
	 * Some strings here match names in the file table (wt, ct, ut, cd); each set of constants
	 * belongs to its own table.
	 */
	public static final String COLUMN_TYPE = "wt";
	public static final String COLUMN_FROM = "wf1";
	public static final String COLUMN_TO = "wf2";
	public static final String COLUMN_TO_PARENT = "wf3";
	public static final String COLUMN_DATE = "qd";
	public static final String COLUMN_MD5 = "st";
	public static final String COLUMN_NAME = "ct";
	public static final String COLUMN_PATH = "cp";
	public static final String COLUMN_NEW_PATH = "cd";
	public static final String COLUMN_OPERATE = "op";
	public static final String COLUMN_ALIAS_NAME = "al";
	public static final String COLUMN_URI = "ut";

	/**
	 * Expands to CREATE TABLE IF NOT EXISTS mf (_id integer primary key autoincrement, wt integer
	 * not null, wf1 text, ...); IF NOT EXISTS lets the statement run on a file that already has
	 * the table.
	 */
	public static final String CREATE_TABLE_MYFILES = "CREATE TABLE IF NOT EXISTS " + TABLE_MYFILES + " ("
			+ COLUMN_ID + INT_PK_AUTOINC + COMMA_SEP + COLUMN_TYPE + INT_NOT_NULL + COMMA_SEP + COLUMN_FROM
			+ TEXT_TYPE + COMMA_SEP + COLUMN_TO + TEXT_TYPE + COMMA_SEP + COLUMN_TO_PARENT + TEXT_TYPE + COMMA_SEP
			+ COLUMN_DATE + INT_NOT_NULL + COMMA_SEP + COLUMN_MD5 + TEXT_TYPE + COMMA_SEP + COLUMN_NAME
			+ INT_NOT_NULL + COMMA_SEP + COLUMN_PATH + TEXT_TYPE + COMMA_SEP + COLUMN_NEW_PATH + TEXT_TYPE + COMMA_SEP
			+ COLUMN_OPERATE + INT_NOT_NULL + COMMA_SEP + COLUMN_ALIAS_NAME + TEXT_TYPE + COMMA_SEP + COLUMN_URI
			+ TEXT_TYPE + ")";

	// File table
	public static final String TABLE_FILE = "ff";

	public static final String COLUMN_FILE_ID = "_id";
	public static final String COLUMN_FILE_TYPE = "ft";
	public static final String COLUMN_FILE_WEBID = "wt";
	public static final String COLUMN_FILE_SRC = "sp";
	public static final String COLUMN_FILE_DST = "dp";
	public static final String COLUMN_FILE_FILENAME = "dn";
	public static final String COLUMN_FILE_SIZE = "ss";
	public static final String COLUMN_FILE_SRCTIME = "ds";
	public static final String COLUMN_FILE_THUMBPATH = "tp";
	public static final String COLUMN_FILE_PATHTYPE = "pt";
	public static final String COLUMN_FILE_SYNSTATUS = "fs";
	public static final String COLUMN_FILE_CREATETIME = "ct";
	public static final String COLUMN_FILE_LASTMODIFY = "lm";
	public static final String COLUMN_FILE_URI = "ut";
	public static final String COLUMN_FILE_ORIGINALURI = "cu";
	public static final String COLUMN_FILE_DATA = "cd";
	/**
	 * The not-null integer columns ft, wt, ss, ds, pt, fs, ct and lm have no defaults, so every
	 * insert must supply them.
	 */
	public static final String CREATE_TABLE_MYFILE_ITEM = "CREATE TABLE IF NOT EXISTS " + TABLE_FILE + " ("
			+ COLUMN_FILE_ID + INT_PK_AUTOINC + COMMA_SEP + COLUMN_FILE_TYPE + INT_NOT_NULL + COMMA_SEP
			+ COLUMN_FILE_WEBID + INT_NOT_NULL + COMMA_SEP + COLUMN_FILE_SRC + TEXT_TYPE + COMMA_SEP
			+ COLUMN_FILE_DST + TEXT_TYPE + COMMA_SEP + COLUMN_FILE_FILENAME + TEXT_TYPE + COMMA_SEP
			+ COLUMN_FILE_SIZE + INT_NOT_NULL + COMMA_SEP + COLUMN_FILE_SRCTIME + INT_NOT_NULL + COMMA_SEP
			+ COLUMN_FILE_THUMBPATH + TEXT_TYPE + COMMA_SEP + COLUMN_FILE_PATHTYPE + INT_NOT_NULL + COMMA_SEP
			+ COLUMN_FILE_SYNSTATUS + INT_NOT_NULL + COMMA_SEP + COLUMN_FILE_CREATETIME + INT_NOT_NULL + COMMA_SEP
			+ COLUMN_FILE_LASTMODIFY + INT_NOT_NULL + COMMA_SEP + COLUMN_FILE_URI + TEXT_TYPE + COMMA_SEP
			+ COLUMN_FILE_ORIGINALURI + TEXT_TYPE + COMMA_SEP + COLUMN_FILE_DATA + TEXT_TYPE + ")";

	/**
	 * The key is joined to msb.db with no separator, so it must end with one; key /x/box/ gives
	 * /x/box/msb.db.
	 */
	public SafeDatabaseHelper(Context context, String key) {
		super(context, key + "msb.db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the file is first created, so both tables appear together.
		db.execSQL(CREATE_TABLE_MYFILES);
		db.execSQL(CREATE_TABLE_MYFILE_ITEM);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
