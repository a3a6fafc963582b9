package altezo.com.codewatch.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import altezo.com.codewatch.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One instance serves one database file and one table. The db field is set only by open(), which
 * initializeTable, clearTable and dropTable call, so other queries need open() first.
 */
public class DbConnector extends SQLiteOpenHelper {
	private static final String TAG = "WordInTheWordDebug";

	// The Android's default system path of your application database.
	private String DB_PATH = "";
	private String Database ="";

	private SQLiteDatabase db;
	private String Table = "";
	private String[] FieldArray;
	private String[] DataTypeArray;
	String ScreenName = "List View";
	private String stringData = "";
	private int intData = -1;
	private String whereField = "";
	private String whereStringValue ="";
	private int whereIntValue= -1;
	private String tableDefinition = ""; 
	private final Context myContext;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 */
	public DbConnector(Context context) {

		// A null name makes SQLiteOpenHelper use an in-memory database; DB_PATH and Table stay
		// empty.
		super(context, null,null, 2);
		this.myContext = context;
	}

	public DbConnector(Context context,String sDbName) {

		// Every constructor passes version 2, and onCreate and onUpgrade are empty, so a version
		// change runs no schema step.
		super(context, sDbName,null, 2);
		this.myContext = context;
		DB_PATH = myContext.getResources().getString(R.string.DatabasePath);
		Database = sDbName;
		try {
			createDatabase();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public DbConnector(Context context,String sDbName,String sTable) {

		super(context, sDbName,null, 2);
		this.myContext = context;
		DB_PATH = myContext.getResources().getString(R.string.DatabasePath);
		Database = sDbName;
		Table = sTable;
		try {
			createDatabase();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		// This is the only constructor that loads FieldArray. Instances from the others have no
		// column list, so insertRecord, insertRecords and the column-based queries need one built
		// this way.
		setFields();
	}
	
	public DbConnector(Context context,String sDbName,String sTable,Boolean blnClearTable) {

		super(context, sDbName,null, 2);
		this.myContext = context;
		DB_PATH = myContext.getResources().getString(R.string.DatabasePath);
		Database = sDbName;
		Table = sTable;
		try {
			createDatabase();
			// clearTable() calls open(), so the instance ends with db set when the table is
			// cleared.
			if (blnClearTable)
				clearTable();
		} catch (IOException e) {
			e.printStackTrace();
			Log.v(TAG, "error = " + e.toString());
		}	
	}
	
	public DbConnector(Context context,String sDbName,boolean firstTime) {

		super(context, sDbName,null, 2);
		this.myContext = context;
		DB_PATH = myContext.getResources().getString(R.string.DatabasePath);
		Database = sDbName;
		// Opening creates the file if it is absent; onCreate adds nothing to it.
		getReadableDatabase();
		Log.v(TAG, "getReadableDatabase()");
	}
	
	private void setFields() {
		FieldArray=null;
		DataTypeArray = null;
		// The table name selects two resource arrays, column names and their SQL types, paired by
		// index, so both must have the same length. An unknown name leaves both null and creates
		// no table.
		if ("MyQRCodes".equals(Table)){
			FieldArray = myContext.getResources().getStringArray(
					R.array.MyQRCodes);
			DataTypeArray =myContext.getResources().getStringArray(
					R.array.MyQRCodesDataTypes);
			initializeTable();
		}	
		else if ("MyQRCodeItems".equals(Table)){
			FieldArray = myContext.getResources().getStringArray(
					R.array.MyQRCodeItems);
			DataTypeArray =myContext.getResources().getStringArray(
					R.array.MyQRCodeItemsDataTypes);
					initializeTable();
			}	
		else if ("GeoCodeData".equals(Table)){
			FieldArray = myContext.getResources().getStringArray(
					R.array.GeoCodeData);
			DataTypeArray =myContext.getResources().getStringArray(
					R.array.GeoCodeDataDataTypes);
					initializeTable();
		}	
		else
			Log.v(TAG, "No TableFound");
	}
	
	public boolean isTableExists()
	{
		boolean retVal  = false;
		
		if (Table != null && db != null){		
			if (db.isOpen()){
				// Table is bound as a parameter. The method returns false until open() has set db.
				Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", 
				        new String[] {"table", Table});
				if (cursor.moveToFirst())
				{
				    int count = cursor.getInt(0);
				    cursor.close();
				    if (count > 0)
				    	retVal = true;
				}
			}
		}
		
		return retVal;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	public void copyDb(String sDataBaseName,String sFullInternalPathOfDb) throws IOException {

		getReadableDatabase();

		// getReadableDatabase() runs first so the helper's own database file exists before this
		// copy. sDataBaseName is a path inside the app's assets.
		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(sDataBaseName);

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(sFullInternalPathOfDb);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1024-byte chunks and writes only the bytes read, so the last short chunk is
		// not padded.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}
	/**
	 * Copies the given stream into the database file at the given path.
	 * This is done by transferring bytestream.
	 * */
	public void copyDb(InputStream fileFromDropBox,String sFullInternalPathOfDb) throws IOException {

		getReadableDatabase();

		// The caller's stream is closed at the end and must not be reused.

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(sFullInternalPathOfDb);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = fileFromDropBox.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		fileFromDropBox.close();

	}

	public void uploadDbFromDropBox(InputStream fileFromDropBox,String sFullInternalPathOfDb) throws IOException {

		getReadableDatabase();

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(sFullInternalPathOfDb);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = fileFromDropBox.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		fileFromDropBox.close();

	}
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

		
	/**
	 * Creates an empty database on the system if it doesn't exist yet.
	 * 
	 * @throws IOException
	 */
	public void createDatabase() throws IOException {
		boolean dbExist = checkDataBase();

		// Only opens or creates the file. An existing file is never replaced.
		if (!dbExist) {

			// By calling this method an empty database will be created into
			// the default system path of your application.
			this.getReadableDatabase();

		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			// The name is joined to DB_PATH with no separator, so the DatabasePath resource must
			// end in "/". For example, "dir/" plus "codes.db" gives "dir/codes.db".
			String myPath = DB_PATH + Database;
			// A file that cannot be opened throws SQLiteException. That case is treated as absent,
			// so an unreadable file also counts as missing.
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {

			// database doesn't exist yet.

		}

		if (checkDB != null) {

			checkDB.close();
		}

		return checkDB != null;
	}

	public DbConnector open() throws SQLException {
		db = getWritableDatabase();
		return this;
	}

	public void initializeTable() {
		
		// Builds "name type, " pairs, then drops the last ", ". For example, fields {_id, Name}
		// with types {INTEGER PRIMARY KEY, TEXT} give "MyQRCodes(_id INTEGER PRIMARY KEY, Name
		// TEXT); ".
		tableDefinition = "";
		for (int i =0;i<FieldArray.length;i++){
			tableDefinition += FieldArray[i] + " " + DataTypeArray[i] +", ";
		}
		
		// With no fields the end index is negative, and substring throws
		// StringIndexOutOfBoundsException.
		tableDefinition = tableDefinition.substring(0, tableDefinition.length()-2);
		
		tableDefinition = Table+ "("
			+ tableDefinition +"); ";
		
		open();
		// IF NOT EXISTS leaves an existing table and its old columns as they are; addColumn is how
		// new columns reach it.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableDefinition);
	}
	public void initializeTableWithMultpleKeys(String keys) {
		
		// keys is a comma-separated column list, appended as a table constraint after the last
		// column.
		String multiKeys = ", PRIMARY KEY (" + keys +")";
		
		tableDefinition = "";
		for (int i =0;i<FieldArray.length;i++){
			tableDefinition += FieldArray[i] + " " + DataTypeArray[i] +", ";
		}
		
		tableDefinition = tableDefinition.substring(0, tableDefinition.length()-2);
		
		tableDefinition = Table+ "("
			+ tableDefinition + multiKeys  +"); ";
		
		open();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableDefinition);
	}
	public void executeSql(String sql) {
		
		db.execSQL(sql);
	}

	private void setStringRow() throws SQLException {
		Cursor c = db.rawQuery("SELECT * FROM " + Table + " WHERE "
						+ whereField + " ='" + handleApos(whereStringValue) + "'",
				null);
		if (c != null)
			c.moveToFirst();

	}
	public Cursor getCustomRow(String sql) throws SQLException {
	
		Cursor c = db.rawQuery(sql,
				null);
		if (c != null)
			c.moveToFirst();
		
		return c;
	}

	private void setIntRow() throws SQLException {
		Cursor c = db.rawQuery("SELECT * FROM " + Table + " WHERE "
				+ whereField + " =" + whereIntValue, null);
		if (c != null)
			c.moveToFirst();

	}

	public String getStringData() {
		return this.stringData;
	}

	public int getIntData() {
		return this.intData;
	}
	
	public void setStringRow(String sFieldName,String sStringData,String whereClause,boolean showToast) 
	{
		updateStringField(sFieldName,sStringData, whereClause,showToast);
	}

	public void setStringRow(String sFieldName,String sStringData,String whereClause) 
	{
		updateStringField(sFieldName,sStringData, whereClause);
	}

	public void setIntRow(String sFieldName,int iIntData) 
	{
		
	}
	
	public void setStringData(String sFieldName,String sStringData,String whereClause)
	{
		updateStringField(sFieldName,sStringData,whereClause);
	}

	public void setIntData(String sFieldName,int iIntData,String whereClause)
	{
		updateIntField(sFieldName,iIntData,whereClause);
	}

	public long insertRecord(String[] InsertDataArray)
			 {
		ContentValues initialValues = new ContentValues();

		// Column 0 is never set here, so input i-1 fills column i. For example, fields {_id, Name,
		// Data} with input {"a","b"} store Name="a" and Data="b". Returns the new row id, or -1 on
		// failure.
		for (int i = 1; i < FieldArray.length; i++) {
			initialValues.put(FieldArray[i],
					InsertDataArray[i - 1]);
		}
		return db.insert(Table, null, initialValues);
	}

	public void insertRecords(String[][] InsertDataArray)
		 {
		
		// One ContentValues serves every row. Each pass overwrites the same keys, so each row gets
		// all its columns from the current input.
		ContentValues initialValues = new ContentValues();

		for (int i = 0; i < InsertDataArray.length; i++) {
			for (int r = 1; r < FieldArray.length; r++) {
				initialValues.put(FieldArray[r],
						InsertDataArray[i][r - 1]);
			}
			db.insert(Table, null, initialValues);
		}
	}

	public Cursor getRow(long rowId) throws SQLException {

		Cursor mCursor =

		db.query(true, Table, FieldArray, "_id=" + rowId,
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	public Cursor getRow(String strWhere) throws SQLException {
		Cursor mCursor =

		db.query(true, Table, FieldArray, strWhere, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	private void updateStringField(String fieldName,String fieldData,String whereClause)
	throws SQLException {
		

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues dataToInsert = new ContentValues();

		// Values are bound as they are, so "it's" is stored as "it's". Update failures reach the
		// caller.
		dataToInsert.put(fieldName, fieldData);
		try {

			db.update(Table, dataToInsert, whereClause, null);
		} catch (Exception e) {

			throw e;

		}
		dataToInsert.clear();
	}

	private void updateStringField(String fieldName,String fieldData,String whereClause,boolean showToast)
	throws SQLException {
		

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues dataToInsert = new ContentValues();

		dataToInsert.put(fieldName, fieldData);
		try {

			db.update(Table, dataToInsert, whereClause, null);
		} catch (Exception e) {

			throw e;

		}
		dataToInsert.clear();
	}
	
	public void updateViaTransaction(HashMap<String, Integer> newsCntr) {

	    // The updates commit together. If any exception occurs, endTransaction runs without
	    // setTransactionSuccessful and all of them roll back. Needs db set by open().
	    db.beginTransaction();

	    Iterator<Map.Entry<String, Integer>> entries = newsCntr.entrySet().iterator();
	    try{
		    while (entries.hasNext()) {
		    	
		    	Map.Entry<String, Integer> entry = entries.next();
		    	String key = entry.getKey();
		    	Integer value = entry.getValue();
			    	// The key matches as a substring. For example, the key "java" also updates the
			    	// row with SearchTerm "javascript news".
			    	updateStringField("CntNewsStoriesUnread", ""+value,"SearchTerm LIKE '%" +key.replace("'", "''")+"%'",false);

		    }
		    db.setTransactionSuccessful(); 
		    db.endTransaction();
	    }
	    catch (Exception e){
	    	db.endTransaction();
	    }


	  }

	
	public void updateFieldsOnID(String[] fieldName,String[] fieldData,String strIDName,int id)
			throws SQLException {
			
	
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues dataToInsert = new ContentValues();
	
		for (int i =0;i<fieldName.length;i++){
			dataToInsert.put(fieldName[i], fieldData[i]);
		}
		
		// The numeric id is put into the SQL text; the string variant below binds it as an
		// argument.
		String where = strIDName + "= "+ id + " ";
		try {
	
			db.update(Table, dataToInsert, where, null);
		} catch (Exception e) {
	
			throw e;
	
		}
		dataToInsert.clear();
		}

	public void updateFieldsOnString(String[] fieldName,String[] fieldData,String strIDName,String id)
			throws SQLException {
			
	
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues dataToInsert = new ContentValues();
	
		for (int i =0;i<fieldName.length;i++){
			dataToInsert.put(fieldName[i], fieldData[i]);
		}
		
		String where = strIDName + "= ? ";
		try {
	
			db.update(Table, dataToInsert, where, new String[] {id});
		} catch (Exception e) {
	
			throw e;
	
		}
		dataToInsert.clear();
		}
	
	private void updateIntField(String fieldName,int fieldData,String whereClause)
	throws SQLException {
		

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues dataToInsert = new ContentValues();

		dataToInsert.put(fieldName, fieldData);
		try {

			db.update(Table, dataToInsert, whereClause, null);
		} catch (Exception e) {

			throw e;

		}
		dataToInsert.clear();
	}

	public void clearTable() {
		open();
		db.delete(Table, null, null);
		
	}	
	
	public void dropTable() {
		open();
		// Without IF EXISTS, dropping a table that is absent throws SQLException.
		db.execSQL("DROP TABLE " + Table);
		
	}	
	
	public boolean deleteRow(String strTable,String strWhereClause)
	{
		// strTable is not used; rows are deleted from Table. Returns true when at least one row
		// was removed.
		return db.delete(Table, strWhereClause, null) > 0;
		
	}	

	private String handleApos(String sData) {

		// A null argument throws NullPointerException. For example, "it's" becomes "it''s".
		if (sData.indexOf("'") != -1) {
			return sData.replaceAll("'", "''");
		} else
			return sData;
	}
	
	public Cursor getAllRows()
	{

		Cursor c = db.query(
			    Table,   // The table to query
			    FieldArray,             // The columns to return
			    null,            // The columns for the WHERE clause
			    null,            // The values for the WHERE clause
			    null,                   // don't group the rows
			    null,                   // don't filter by row groups
			    null               // The sort order
			    );
		
		return c;
	}
	
	public void addColumn(String sColumnName,String sDataType)
	{
		String sql = "ALTER TABLE "+Table+" ADD COLUMN " + sColumnName + " " + sDataType;
		db.execSQL(sql);
		
		
	}



}
