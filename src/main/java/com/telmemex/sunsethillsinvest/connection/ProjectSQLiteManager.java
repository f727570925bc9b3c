/*
 * Defines the app's local SQLite schema as SQL string constants and builds it on a given
 * SQLiteDatabase. onCreate runs the CREATE TABLE statements in turn, then seeds one sync-order row
 * and three language rows. onOpen rebuilds the two article views once, while the inherited
 * firstTime flag is set, and onUpgrade drops all twelve tables and calls onCreate to rebuild them.
 * The static block adds nine table names, each with a French display label, to the inherited
 * listGEST_DATA_TABLE list.
 */
package com.telmemex.sunsethillsinvest.connection;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.sqlite.SQLiteManager;

public class ProjectSQLiteManager extends SQLiteManager {

	public static final String TABLE_LANGUE = "LANGUE";
	/**
	 * CODLAN is the primary key, so seeding the same language code twice makes the second insert
	 * fail.
	 */
	private static final String CREATE_TABLE_LANGUE = "CREATE TABLE IF NOT EXISTS " + TABLE_LANGUE
			+ " ( " +
			" CODLAN TEXT PRIMARY KEY ," +
			" LIBLAN TEXT " +
			");";

	public static final String TABLE_CITY = "CITY";
	private static final String CREATE_TABLE_CITY = "CREATE TABLE IF NOT EXISTS " + TABLE_CITY
			+ " ( " +
			" ID_CITY INTEGER PRIMARY KEY ," +
			" NAME TEXT " +
			");";


	public static final String TABLE_PLACE = "PLACE";
	/**
	 * The composite key lets the same place name appear in different cities but rejects a repeated
	 * (FK_CITY, NAME) pair.
	 */
	private static final String CREATE_TABLE_PLACE = "CREATE TABLE IF NOT EXISTS " + TABLE_PLACE
			+ " ( " +
			" FK_CITY INTEGER," +
			" NAME TEXT ," +
			" PRIMARY KEY(FK_CITY, NAME)" +
			");";


	public static final String TABLE_CATEGORY = "CATEGORY";
	private static final String CREATE_TABLE_CATEGORY = "CREATE TABLE IF NOT EXISTS " + TABLE_CATEGORY
			+ " ( " +
			" CODE TEXT PRIMARY KEY ," +
			" LABEL_FR TEXT ," +
			" LABEL_EN TEXT ," +
			" LABEL_ES TEXT ," +
			" LABEL_NL TEXT ," +
			" LABEL_DE TEXT ," +
			" LEVEL TEXT ," +
			" PARENT_CODE TEXT " +
			");";


	public static final String TABLE_PRICE = "PRICE";
	private static final String CREATE_TABLE_PRICE = "CREATE TABLE IF NOT EXISTS " + TABLE_PRICE
			+ " ( " +
			" ID TEXT PRIMARY KEY ," +
			" LABEL TEXT ," +
			" FK_CAT TEXT " +
			");";

	public static final String TABLE_ARTICLE = "ARTICLE";
	/**
	 * ID_ART uses AUTOINCREMENT, so ids only grow and are not reused after deletes; the views
	 * below rely on this to list the newest rows first. LABEL and FK_CAT1 are the only NOT NULL
	 * columns besides the key.
	 */
	private static final String CREATE_TABLE_ARTICLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ARTICLE
			+ " (" +
			"ID_ART INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
			"LABEL TEXT NOT NULL," +
			"DESCRIPTION TEXT," +
			"FK_USER TEXT," +
			"LOGIN TEXT," +
			"EMAIL TEXT," +
			"TEL TEXT," +
			"CITY TEXT," +
			"P_ADRESSE TEXT," +
			"P_LAT TEXT," +
			"P_LON TEXT," +
			"PRICE TEXT," +
			"FK_CAT1 TEXT NOT NULL," +
			"FK_CAT2 TEXT," +
			"SURFACE TEXT," +
			"NB_SALO TEXT," +
			"NB_BEDR TEXT," +
			"NB_BATH TEXT," +
			"NB_ROOM TEXT," +
			"CUISINE TEXT," +
			"YN_TERR TEXT," +
			"YN_POOL TEXT," +
			"YN_GARD TEXT," +
			"YN_GARA TEXT," +
			"PHOTO TEXT," +
			" YN_FAV TEXT" +
			");";

	/**
	 * replaceFirst treats TABLE_ARTICLE as a regex and swaps its first match, which is the table
	 * name right after "CREATE TABLE IF NOT EXISTS ", giving "CREATE TABLE IF NOT EXISTS
	 * MY_ARTICLE (...". A name with regex metacharacters or one that appears earlier in the
	 * statement would change what gets replaced.
	 */
	public static final String TABLE_MY_ARTICLE = "MY_ARTICLE";
	// Same structure as ARTICLE, only the table name differs
	private static final String CREATE_TABLE_MY_ARTICLE = CREATE_TABLE_ARTICLE
			.replaceFirst(TABLE_ARTICLE, TABLE_MY_ARTICLE);

	public static final String VIEW_V_ARTICLE = "V_ARTICLE";
	/**
	 * Joins CATEGORY twice: C1 on FK_CAT1 and C2 on FK_CAT2, exposed as LIB_CAT_xx and
	 * LIB_CAT2_xx. The LEFT JOINs keep articles whose codes match no category, with those label
	 * columns null. This is plain CREATE VIEW without IF NOT EXISTS, so onOpen drops the view
	 * before creating it.
	 */
	private static final String CREATE_VIEW_V_ARTICLE = "CREATE VIEW " + VIEW_V_ARTICLE + " AS " +
			"  SELECT P.* " +
			"      , C1.LABEL_FR as LIB_CAT_FR, C1.LABEL_EN as LIB_CAT_EN, C1.LABEL_ES as LIB_CAT_ES, C1.LABEL_DE as LIB_CAT_DE, C1.LABEL_NL as LIB_CAT_NL " + 
			"      , C2.LABEL_FR as LIB_CAT2_FR, C2.LABEL_EN as LIB_CAT2_EN, C2.LABEL_ES as LIB_CAT2_ES, C2.LABEL_DE as LIB_CAT2_DE, C2.LABEL_NL as LIB_CAT2_NL " +
			"   FROM " + TABLE_ARTICLE + " P " +
			"    LEFT JOIN " + TABLE_CATEGORY + " C1 ON P.FK_CAT1 = C1.CODE " +
			"   LEFT JOIN " + TABLE_CATEGORY + " C2 ON P.FK_CAT2 = C2.CODE " +
			"  ORDER BY P.ID_ART DESC ";

	public static final String VIEW_V_MY_ARTICLE = "V_MY_ARTICLE";
	/**
	 * Same shape as V_ARTICLE but reads MY_ARTICLE, so the two views must be kept in step when
	 * columns change.
	 */
	private static final String CREATE_VIEW_V_MY_ARTICLE = "CREATE VIEW " + VIEW_V_MY_ARTICLE + " AS " +
			"  SELECT P.* " +
			"      , C1.LABEL_FR as LIB_CAT_FR, C1.LABEL_EN as LIB_CAT_EN, C1.LABEL_ES as LIB_CAT_ES, C1.LABEL_DE as LIB_CAT_DE, C1.LABEL_NL as LIB_CAT_NL " + 
			"      , C2.LABEL_FR as LIB_CAT2_FR, C2.LABEL_EN as LIB_CAT2_EN, C2.LABEL_ES as LIB_CAT2_ES, C2.LABEL_DE as LIB_CAT2_DE, C2.LABEL_NL as LIB_CAT2_NL " +
			"   FROM " + TABLE_MY_ARTICLE + " P " +
			"    LEFT JOIN " + TABLE_CATEGORY + " C1 ON P.FK_CAT1 = C1.CODE " +
			"   LEFT JOIN " + TABLE_CATEGORY + " C2 ON P.FK_CAT2 = C2.CODE " +
			"ORDER BY P.ID_ART DESC ";

	public static final String TABLE_USER_ART_FAV = "USER_ART_FAV";
	/**
	 * One row per (FK_USER, FK_ART) pair, so a second favorite for the same pair is rejected by
	 * the key.
	 */
	private static final String CREATE_TABLE_USER_ART_FAV = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_USER_ART_FAV
			+ "(" 
			+ "FK_USER INTEGER NOT NULL, "
			+ "FK_ART INTEGER NOT NULL, "
			+ "DATCRE TEXT, "
			+ "SYNC_STATUS TEXT, "
			+ "PRIMARY KEY(FK_USER, FK_ART)"
			+ ");";

	public static final String TABLE_USER_INFO = "USER_INFO";
	private static final String CREATE_TABLE_USER_INFO = "CREATE TABLE IF NOT EXISTS " + TABLE_USER_INFO 
			+ " ( " 
			+ " ID_USER TEXT PRIMARY KEY , "
			+ "PWD TEXT , " 
			+ "LOGIN TEXT , " 
			+ "FIRSTNAME TEXT , " 
			+ "LASTNAME TEXT , " 
			+ "EMAIL TEXT , " 
			+ "TEL TEXT , " 
			+ "ADDRESS TEXT , " 
			+ "CP TEXT , " 
			+ "CITY TEXT , " 
			+ "PROFILE TEXT , " 
			+ "CODLAN TEXT , " 
			+ "CODPAY TEXT , " 
			+ "DATE_LAST_SYNC TEXT , " 
			+ "ID_SOCNET TEXT , "
			+ "USERNAME_SOCNET TEXT , "
			+ "STATUS TEXT "
			+ ");";

	/**
	 * DATA_TO_SEND_STATUS => This table is used to decide where to look if there is any local treatment to send
	 */
	public static final String TABLE_DATA_TO_SEND_STATUS = "DATA_TO_SEND_STATUS";
	/**
	 * TABLE_NAME is the key, so each managed table has at most one status row; TREAT_ORDER sets
	 * the processing order among them.
	 */
	private static final String CREATE_TABLE_DATA_TO_SEND_STATUS = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_DATA_TO_SEND_STATUS
			+ " ( " 
			+ " TABLE_NAME TEXT PRIMARY KEY NOT NULL , "
			+ "STATUS TEXT , "
			+ "TREAT_ORDER INTEGER "
			+ ");";

	public static final String TABLE_NUMVER_REF = "NUMVER_REF";
	/**
	 * Keyed by table name: one stored version value per table.
	 */
	private static final String CREATE_NUMVER_REF = "CREATE TABLE IF NOT EXISTS " + TABLE_NUMVER_REF 
			+ " ( " 
			+ " TBLNAM TEXT PRIMARY KEY NOT NULL , "
			+ "NUMVER TEXT NULL "
			+ ");";

	public static final String TABLE_HASH_DATA = "HASH_DATA";
	private static final String CREATE_HASH_DATA = "CREATE TABLE " + TABLE_HASH_DATA 
			+ " ( " 
			+ " TBLNAM TEXT NOT NULL PRIMARY KEY NOT NULL , "
			+ "HASH TEXT NULL "
			+ ");";


	static TLogger logger = new TLogger(ProjectSQLiteManager.class);

	/**
	 * Constructor for the manager
	 * 
	 * @param context
	 *            Application context
	 * @param name
	 *            The DB name (ex. "dataBase.db")
	 * @param factory
	 *            Factory, use null for default
	 * @param version
	 *            The version of the DB
	 */
	public ProjectSQLiteManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Will create all tables and insert the initial data
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only the CREATE TABLE statements run here; the views depend on ARTICLE, MY_ARTICLE and
		// CATEGORY and are built later, in onOpen.
		db.execSQL(CREATE_TABLE_LANGUE);
		db.execSQL(CREATE_TABLE_CITY);
		db.execSQL(CREATE_TABLE_PLACE);
		db.execSQL(CREATE_TABLE_CATEGORY);
		db.execSQL(CREATE_TABLE_PRICE);
		db.execSQL(CREATE_TABLE_ARTICLE);
		db.execSQL(CREATE_TABLE_MY_ARTICLE);
		db.execSQL(CREATE_TABLE_USER_ART_FAV);
		db.execSQL(CREATE_TABLE_USER_INFO);
		db.execSQL(CREATE_TABLE_DATA_TO_SEND_STATUS);
		db.execSQL(CREATE_NUMVER_REF);
		db.execSQL(CREATE_HASH_DATA);

		
		// Initialize the treatment order to process data
		String[][] managedTables = new String[][] {
				new String[] {TABLE_USER_ART_FAV, "100"},
		};
		// Each entry is {table name, order as text}. For the single entry, TABLE_NAME is
		// USER_ART_FAV, STATUS is "Y" and TREAT_ORDER is 100.
		for (int k=0; k<managedTables.length; k++) {
			ContentValues values = new ContentValues();
			values.put("TABLE_NAME", managedTables[k][0]);
			values.put("STATUS", "Y");
			// Stored as an integer so TREAT_ORDER compares numerically; a non-numeric order string
			// would throw NumberFormatException and stop onCreate.
			values.put("TREAT_ORDER", Integer.parseInt(managedTables[k][1]));
			db.insert(TABLE_DATA_TO_SEND_STATUS, null, values);
		}
		
		String table;
		String[] columnNames;
		
		// toContentValues, which this class does not declare, gets the column names and then the
		// values in the same order, so "FR" goes to CODLAN and "Français" to LIBLAN.
		table = TABLE_LANGUE;
		columnNames = new String[] { "CODLAN", "LIBLAN" };
		db.insert(table, null, toContentValues(columnNames, "FR", "Français"));
		db.insert(table, null, toContentValues(columnNames, "EN", "English"));
		db.insert(table, null, toContentValues(columnNames, "ES", "Español"));
		
		String columnNames_User_Info[] = new String[] {"LOGIN", "PWD", "ID_USER", "FIRSTNAME", "LASTNAME", "PROFILE", "CODLAN", "CODPAY"};
	}

	@Override
	public void onOpen (SQLiteDatabase db) {
		// The drop must come before the create, because the plain CREATE VIEW statements fail if
		// the view already exists. Clearing firstTime makes later opens skip the rebuild while the
		// flag stays false.
		if (firstTime) {
			db.execSQL("DROP VIEW IF EXISTS " + VIEW_V_ARTICLE + ";");
			db.execSQL("DROP VIEW IF EXISTS " + VIEW_V_MY_ARTICLE + ";");
			db.execSQL(CREATE_VIEW_V_ARTICLE);
			db.execSQL(CREATE_VIEW_V_MY_ARTICLE);
			firstTime = false;
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop the old tables
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LANGUE + ";");
		// Every table is dropped, so all stored rows are lost and only the seed rows from onCreate
		// come back.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_ART_FAV + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_ARTICLE + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTICLE + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRICE + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLACE + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITY + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_INFO + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATA_TO_SEND_STATUS + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NUMVER_REF + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HASH_DATA + ";");

		// Rebuilds the tables and seed rows; the views are rebuilt in onOpen, not here.
		onCreate(db);
	}

	static {
		// LANGUE, PLACE and PRICE are not added to this list.
		listGEST_DATA_TABLE.add(new String[] {"CITY", "Villes"});
		listGEST_DATA_TABLE.add(new String[] {"CATEGORY", "Catégories"});
		listGEST_DATA_TABLE.add(new String[] {"ARTICLE", "Articles"});
		listGEST_DATA_TABLE.add(new String[] {"MY_ARTICLE", "Favoris"});
		listGEST_DATA_TABLE.add(new String[] {"USER_ART_FAV", "User-Article"});
		listGEST_DATA_TABLE.add(new String[] {"USER_INFO", "Informations utilisateur"});
		listGEST_DATA_TABLE.add(new String[] {"DATA_TO_SEND_STATUS", "Données à synchroniser"});
		listGEST_DATA_TABLE.add(new String[] {"NUMVER_REF", "Version référentiels"});
		listGEST_DATA_TABLE.add(new String[] {"HASH_DATA", "Version données de travail"});
	}
}
