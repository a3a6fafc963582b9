/*
 * Represents one saved QR code as eight strings and keeps the MyQRCodes table of the code_watch
 * database in step with it. Single-row writes go through storeQRCode, which first calls
 * deleteQRCode so that rows with the same data are replaced. Each store or delete then asks the
 * application to resend the list to the wearable. Reads map each row back through the
 * eight-argument constructor, whose parameter order matches every SELECT here, and loadCodes
 * replaces the whole table from such a list in one statement.
 */
package altezo.com.codewatch.objs;

import android.content.Context;
import android.database.Cursor;

import altezo.com.codewatch.app.MyApplication;
import altezo.com.codewatch.helpers.DbConnector;

import java.io.Serializable;
import java.util.ArrayList;

public class ObjQR_Code implements Serializable, Comparable<ObjQR_Code>{
	
	private String type;
	private String sender;
	private String title;
	private String category;
	private String data;
	private String color;
	private String bitmap;
	/**
	 * Defaults to empty text, but the constructor overwrites it, possibly with null; getDataBitmap
	 * maps null back to empty.
	 */
	private String dataBitmap = "";

	public ObjQR_Code(String ptype,String psender, String ptitle, String pcategory, String pdata, String pdataBitmap, String pcolor, String pbitmap) {
		type = ptype;
		sender = psender;
		title = ptitle;
		category = pcategory;
		data = pdata;
		dataBitmap = pdataBitmap;
		color = pcolor;
		bitmap = pbitmap;
	}

	public String getType() {
		return type;
	}
	public String getSender() {
		return sender;
	}

	public String getTitle() {
		return title;
	}

	public String getCategory() {
		return category;
	}

	public String getData() {
		return data;
	}
	/**
	 * A name derived from data: its String hash as decimal text, which can be negative. data must
	 * be non-null.
	 */
	public String getFilePath() { return String.valueOf(data.hashCode()); }
	public String getColor() {
		return color;
	}
	/**
	 * Never returns null, which lets loadCodes call replace on the result without a check.
	 */
	public String getDataBitmap() {
		String _dataBitmap = "";
		if(dataBitmap!=null){
			_dataBitmap = dataBitmap;
		}
		return _dataBitmap;
	}
	public String getBitmap() {
		return bitmap;
	}

	@Override
	public int compareTo(ObjQR_Code obj) {
		if(title!=null) {
			return title.toLowerCase().compareTo(obj.getTitle().toLowerCase());
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Doubles single quotes for a SQL string literal. String.valueOf turns null into the four
	 * letters null, so a missing color or bitmap is stored as that text rather than as SQL NULL.
	 */
	private static String escapeSql(String value){
		return String.valueOf(value).replace("'","''");
	}

	/**
	 * Stores type, sender, title and category uppercased, and data as given. The dataBitmap column
	 * is not written. type, sender, title, category and data must be non-null.
	 */
	public static void storeQRCode(Context pContext, ObjQR_Code objQR_Code){
		// Text columns are uppercased after the quotes are doubled, so a title of it's becomes
		// 'IT''S'. data keeps its case, which is what deleteQRCode compares against. If the row
		// breaks a table constraint, INSERT OR IGNORE skips it instead of failing.
		String sql = "INSERT OR IGNORE INTO MyQRCodes (type, sender, title, category, data, color, bitmap) " +
				"VALUES ('" + objQR_Code.getType().replace("'","''").toUpperCase() + "', " +
				"'" + objQR_Code.getSender().replace("'","''").toUpperCase() + "', " +
				"'" + objQR_Code.getTitle().replace("'","''").toUpperCase() + "', " +
				"'" + objQR_Code.getCategory().replace("'","''").toUpperCase() + "', " +
				"'" + objQR_Code.getData().replace("'","''") + "', " +
				"'" + escapeSql(objQR_Code.getColor())  + "', " +
				"'" + escapeSql(objQR_Code.getBitmap()) + "') ";

		// Deleting first makes a store replace any row with equal data. deleteQRCode notifies the
		// wearable itself, so one store sends the list twice, the first time before the insert.
		deleteQRCode(pContext,objQR_Code);
		DbConnector myDb = new DbConnector(pContext,"code_watch","MyQRCodes");
		myDb.executeSql(sql);
		myDb.close();
		updateWearableDb(pContext);

	}
	/**
	 * Runs the same statements and steps as the two-argument overload.
	 */
	public static void storeQRCode(Context pContext, ObjQR_Code objQR_Code,boolean hasBitmap){
		String sql = "INSERT OR IGNORE INTO MyQRCodes (type, sender, title, category, data, color, bitmap) " +
				"VALUES ('" + objQR_Code.getType().replace("'","''").toUpperCase() + "', " +
				"'" + objQR_Code.getSender().replace("'","''").toUpperCase() + "', " +
				"'" + objQR_Code.getTitle().replace("'","''").toUpperCase() + "', " +
				"'" + objQR_Code.getCategory().replace("'","''").toUpperCase() + "', " +
				"'" + objQR_Code.getData().replace("'","''") + "', " +
				"'" + escapeSql(objQR_Code.getColor())  + "', " +
				"'" + escapeSql(objQR_Code.getBitmap()) + "') ";

		deleteQRCode(pContext,objQR_Code);
		DbConnector myDb = new DbConnector(pContext,"code_watch","MyQRCodes");
		myDb.executeSql(sql);
		myDb.close();
		updateWearableDb(pContext);

	}
	public static void deleteQRCode(Context pContext, ObjQR_Code objQR_Code){
		// Removes every row whose data equals the given text. For data of it's, the clause is
		// WHERE data = 'it''s'.
		String sql = "DELETE FROM MyQRCodes " +
				"WHERE data = " +
				"'" + objQR_Code.getData().replace("'","''") + "'";
		DbConnector myDb = new DbConnector(pContext,"code_watch","MyQRCodes");
		myDb.executeSql(sql);
		myDb.close();
		updateWearableDb(pContext);

	}
	/**
	 * The same delete by raw data text, for callers without an object. data must be non-null.
	 */
	public static void deleteQRCode(Context pContext, String data){
		String sql = "DELETE FROM MyQRCodes " +
				"WHERE data = " +
				"'" + data.replace("'","''") + "'";
		DbConnector myDb = new DbConnector(pContext,"code_watch","MyQRCodes");
		myDb.executeSql(sql);
		myDb.close();
		updateWearableDb(pContext);

	}
	/**
	 * The application context must be a MyApplication, or the cast throws ClassCastException.
	 */
	public static void updateWearableDb(Context pContext){
		MyApplication myApplication = (MyApplication) pContext.getApplicationContext();
		myApplication.sendQrCodeListToWearable(false);
	}

	/**
	 * Unlike the other writes, this leaves the wearable unnotified.
	 */
	public static void DropCodeTable(Context pContext){

		DbConnector myDb = new DbConnector(pContext,"code_watch","MyQRCodes");
		myDb.executeSql("DROP TABLE MyQRCodes");
		myDb.close();
	}

	/**
	 * Returns rows in no specified order, since there is no ORDER BY. The list is typed as Object
	 * so it can be passed straight to loadCodes.
	 */
	public static ArrayList<Object> getQR_Codes(Context pContext){

		DbConnector myDb = new DbConnector(pContext,"code_watch","MyQRCodes");
		String sql = "SELECT type,sender, title, category, data, dataBitmap, color, bitmap FROM MyQRCodes";
		ArrayList<Object> qrList = new ArrayList<>();
		Cursor c = myDb.getCustomRow(sql);

		// A null cursor skips the loop and returns an empty list, and an empty table gives the
		// same.
		if(c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						String type = c.getString(c.getColumnIndex("type"));
						String sender = c.getString(c.getColumnIndex("sender"));
						String title = c.getString(c.getColumnIndex("title"));
						String category = c.getString(c.getColumnIndex("category"));
						String data = c.getString(c.getColumnIndex("data"));
						String dataBitmap = c.getString(c.getColumnIndex("dataBitmap"));
						String color = c.getString(c.getColumnIndex("color"));
						String bitmap = c.getString(c.getColumnIndex("bitmap"));
						qrList.add(new ObjQR_Code(type, sender, title, category, data, dataBitmap, color, bitmap));
					} while (c.moveToNext());
				}
			} else {
				c.close();
			}
			c.close();
			myDb.close();
		}
			return qrList;
	}
	/**
	 * The same mapping, sorted by title. Titles written by this class are uppercased, so for those
	 * rows the ascending order does not depend on case.
	 */
	public static ArrayList<ObjQR_Code> getQR_Codes_ObjQR(Context pContext){
		
		DbConnector myDb = new DbConnector(pContext,"code_watch","MyQRCodes");
		String sql = "SELECT type, sender, title, category, data, dataBitmap, color, bitmap FROM MyQRCodes ORDER BY title ASC";
		ArrayList<ObjQR_Code> qrList = new ArrayList<ObjQR_Code>();
		Cursor c = myDb.getCustomRow(sql);

		if(c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						String type = c.getString(c.getColumnIndex("type"));
						String sender = c.getString(c.getColumnIndex("sender"));
						String title = c.getString(c.getColumnIndex("title"));
						String category = c.getString(c.getColumnIndex("category"));
						String data = c.getString(c.getColumnIndex("data"));
						String dataBitmap = c.getString(c.getColumnIndex("dataBitmap"));
						String color = c.getString(c.getColumnIndex("color"));
						String bitmap = c.getString(c.getColumnIndex("bitmap"));
						qrList.add(new ObjQR_Code(type, sender, title, category, data, dataBitmap, color, bitmap));
					} while (c.moveToNext());
				}
			} else {
				c.close();
			}
			c.close();
			myDb.close();
		}
		return qrList;
	}
	/**
	 * Prefix search on title, ignoring case. Example: a strWhere of o'neil with surrounding spaces
	 * trims to o'neil and becomes LIKE 'o''neil%', which matches O'NEIL and O'NEILL.
	 */
	public static ArrayList<ObjQR_Code> getQR_Codes_ObjQR(Context pContext, String strWhere){

		DbConnector myDb = new DbConnector(pContext,"code_watch","MyQRCodes");
		String sql = "SELECT type, sender, title, category, data, dataBitmap, color, bitmap FROM MyQRCodes " +
				"WHERE title LIKE '"+ strWhere.trim().replace("'", "''")+ "%' COLLATE NOCASE";
		ArrayList<ObjQR_Code> qrList = new ArrayList<ObjQR_Code>();
		Cursor c = myDb.getCustomRow(sql);

		if(c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						String type = c.getString(c.getColumnIndex("type"));
						String sender = c.getString(c.getColumnIndex("sender"));
						String title = c.getString(c.getColumnIndex("title"));
						String category = c.getString(c.getColumnIndex("category"));
						String data = c.getString(c.getColumnIndex("data"));
						String dataBitmap = c.getString(c.getColumnIndex("dataBitmap"));
						String color = c.getString(c.getColumnIndex("color"));
						String bitmap = c.getString(c.getColumnIndex("bitmap"));
						qrList.add(new ObjQR_Code(type, sender, title, category, data, dataBitmap, color, bitmap));
					} while (c.moveToNext());
				}
			} else {
				c.close();
			}
			c.close();
			myDb.close();
		}
		return qrList;
	}
	/**
	 * Gives the same ordering as compareTo, using compareToIgnoreCase, but reads only its
	 * arguments. The class does not implement Comparator, so callers must invoke it directly on
	 * some instance.
	 */
	public int compare(ObjQR_Code o1, ObjQR_Code o2) {
		return o1.getTitle().compareToIgnoreCase(o2.getTitle());
	}
	/**
	 * Builds one INSERT ... SELECT statement with one SELECT per object, joined by UNION ALL. Two
	 * codes give INSERT INTO MyQRCodes (...) SELECT 'A', ... UNION ALL SELECT 'B', ... ; as the
	 * result. Unlike storeQRCode, it also writes dataBitmap. Every element must be an ObjQR_Code,
	 * or the cast throws ClassCastException.
	 */
	public static void loadCodes(Context pContext, ArrayList<Object> pObjects){
		String sql = "INSERT INTO MyQRCodes (type, sender, title, category, data, dataBitmap, color, bitmap) ";
		MyApplication.log("objects.size() = " + pObjects.size());
		for(int i=0; i<pObjects.size(); i++ ){
			ObjQR_Code objQR_Code = (ObjQR_Code) pObjects.get(i);
			// This log call dereferences type, so a null type throws NullPointerException here,
			// before the table is touched.
			MyApplication.log("objQR_Code.getType() = " +  objQR_Code.getType().toUpperCase());
			MyApplication.log("objQR_Code.getSender() = " +  objQR_Code.getSender());
			MyApplication.log("objQR_Code.getTitle() = " +  objQR_Code.getTitle());
			MyApplication.log("objQR_Code.getCategory() = " +  objQR_Code.getCategory());
			MyApplication.log("objQR_Code.getData() = " +  objQR_Code.getData());
			MyApplication.log("objQR_Code.getDataBitmap() = " +  objQR_Code.getDataBitmap());
			MyApplication.log("objQR_Code.getColor() = " +  objQR_Code.getColor());
			MyApplication.log("objQR_Code.getBitmap() = " +  objQR_Code.getBitmap());
			sql = sql + "SELECT '" + objQR_Code.getType().replace("'","''").toUpperCase() + "', " +
					"'" + objQR_Code.getSender().replace("'","''").toUpperCase() + "', " +
					"'" + objQR_Code.getTitle().replace("'","''").toUpperCase() + "', " +
					"'" + objQR_Code.getCategory().replace("'","''").toUpperCase() + "', " +
					"'" + objQR_Code.getData().replace("'","''") + "', " +
					"'" + objQR_Code.getDataBitmap().replace("'","''") + "', " +
					"'" + escapeSql(objQR_Code.getColor()) + "', " +
					"'" + escapeSql(objQR_Code.getBitmap()) + "' ";
			// No separator follows the last SELECT, so the statement ends right before the
			// semicolon.
			if((i+1) < pObjects.size()){ sql = sql + " UNION ALL "; }
		}
		sql = sql + ";";
		DbConnector myDb = new DbConnector(pContext,"code_watch","MyQRCodes");
		// The drop, the new table and the insert run in one transaction, so an insert that fails
		// (an empty list, or more rows than SQLite's compound-select limit of 500) throws and
		// leaves the old rows. The wearable is not notified.
		myDb.getWritableDatabase().beginTransaction();
		try {
			myDb.executeSql("DROP TABLE IF EXISTS MyQRCodes");
			// Between the drop and the insert, initializeTable must leave a MyQRCodes table with
			// all eight columns, or the insert fails.
			myDb.initializeTable();
			myDb.executeSql(sql);
			myDb.getWritableDatabase().setTransactionSuccessful();
		} finally {
			myDb.getWritableDatabase().endTransaction();
			myDb.close();
		}
		MyApplication.log(sql);
	}
	/**
	 * Returns each row as an eight-element array in SELECT column order, type first and bitmap
	 * last, in no specified row order. SQL NULLs stay null in the array.
	 */
	public static ArrayList<String[]> getQR_Codes_CSV(Context pContext){

		DbConnector myDb = new DbConnector(pContext,"code_watch","MyQRCodes");
		String sql = "SELECT type,sender, title, category, data, dataBitmap, color, bitmap FROM MyQRCodes";
		ArrayList<String[]> codes = new ArrayList<String[]>();
		Cursor c = myDb.getCustomRow(sql);

		if(c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						String type = c.getString(c.getColumnIndex("type"));
						String sender = c.getString(c.getColumnIndex("sender"));
						String title = c.getString(c.getColumnIndex("title"));
						String category = c.getString(c.getColumnIndex("category"));
						String data = c.getString(c.getColumnIndex("data"));
						String dataBitmap = c.getString(c.getColumnIndex("dataBitmap"));
						String color = c.getString(c.getColumnIndex("color"));
						String bitmap = c.getString(c.getColumnIndex("bitmap"));
						String[] code = {type, sender, title, category, data, dataBitmap, color, bitmap};
						codes.add(code);
					} while (c.moveToNext());
				}
			} else {
				c.close();
			}
			c.close();
			myDb.close();
		}
		return codes;
	}
}
