package altezo.com.codewatch.objs;

import android.content.Context;
import android.database.Cursor;

import altezo.com.codewatch.helpers.DbConnector;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable so that codes can travel in bundles. Natural order is by title, ignoring case.
 */
public class ObjQR_Code_Back implements Serializable, Comparable<ObjQR_Code_Back> {

	private String title;
	private String type;
	private String data;
	private String sender;
	private String category;

	/**
	 * creates a code
	 * 
	 * @param type
	 * @param sender
	 * @param title
	 * @param category
	 * @param data
	 */
	public ObjQR_Code_Back(String type,
			String sender,
			String title,
			String category,
			String data) {
		super();

		this.type = type;
		this.sender = sender;
		this.title = title;
		this.category = category;
		this.data = data;
	}

	/**
	 * returns the type of Code
	 * 
	 * QR Code, DataBar, etc
	 * */
	public String getType() {
		return type;
	}

	/**
	 * returns the sender of Code
	 * */
	public String getSender() {
		return sender;
	}

	/**
	 * returns the title of QR Code
	 * */
	public String getTitle() {
		return title;
	}

	/**
	 * returns the category of QR Code
	 * */
	public String getCategory() {
		return category;
	}

	/**
	 * returns the data stored in QR Code
	 * */
	public String getData() {
		return data;
	}

	/**
	 * returns the file name for storing images
	 * */
	public String getFilePath() {
		// Named by String.hashCode of the data, so different data can share a name and negative
		// hashes start with "-". For example, data "a" gives "97".
		return String.valueOf(this.data.hashCode());
	}

	/**
	 * Throws IllegalArgumentException if this title is null. Both titles are lower-cased before
	 * comparing.
	 */
	@Override
	public int compareTo(ObjQR_Code_Back o) {
		if (this.title == null) {
			throw new IllegalArgumentException();
		}

		return this.title.toLowerCase().compareTo(o.getTitle().toLowerCase());
	}

	/**
	 * store QR code to local DB
	 * 
	 * @param context
	 * @param objQR_Code
	 * 
	 */
	public static void storeQRCode(Context context, ObjQR_Code_Back objQR_Code) {

		// Single quotes are doubled to stay inside the SQL literals, so O'Neil becomes 'O''NEIL'.
		// Type, sender, title and category are stored upper-cased, while data is kept as given.
		// Any null field throws before the SQL is built.
		String sql = "INSERT OR IGNORE INTO "
			+ "MyQRCodes "
			+ "(type, "
			+ "sender, "
			+ "title, "
			+ "category, "
			+ "data"
			+ ") "
			+ "VALUES "
			+ "("
			+ "'"	+ objQR_Code.getType().replace("'", "''").toUpperCase() + "', "
			+ "'"	+ objQR_Code.getSender().replace("'", "''").toUpperCase() + "', "
			+ "'"	+ objQR_Code.getTitle().replace("'", "''").toUpperCase() + "', "
			+ "'"	+ objQR_Code.getCategory().replace("'", "''").toUpperCase() + "', "
			+ "'"	+ objQR_Code.getData().replace("'", "''") + "') "
			;

		// delete any existing entry with the same data before inserting
		deleteQRCode(context, objQR_Code);

		// updateWearableDb runs once from the delete above and again after this insert.
		DbConnector myDb = new DbConnector(context,
				"code_watch", "MyQRCodes");
		myDb.executeSql(sql);
		myDb.close();

		updateWearableDb(context);
	}

	/**
	 * delete QR code from DB
	 * 
	 * @param context
	 * @param objQR_Code
	 * 
	 */
	public static void deleteQRCode(Context context, ObjQR_Code_Back objQR_Code) {

		// Matches the exact data string and removes every row holding it.
		String sql = "DELETE FROM MyQRCodes "
			+ "WHERE data = '" + objQR_Code.getData().replace("'", "''") + "'";

		DbConnector myDb = new DbConnector(context,
				"code_watch", "MyQRCodes");
		myDb.executeSql(sql);
		myDb.close();

		updateWearableDb(context);
	}

	/**
	 * delete QR code from DB
	 * 
	 * @param context
	 * @param data
	 * 
	 */
	public static void deleteQRCode(Context context, String data) {

		String sql = "DELETE FROM MyQRCodes "
			+ "WHERE data = '" + data.replace("'", "''") + "'";

		DbConnector myDb = new DbConnector(context,
				"code_watch", "MyQRCodes");
		myDb.executeSql(sql);
		myDb.close();

		updateWearableDb(context);
	}

	/**
	 * hook for updating the wearable device; does nothing here
	 * 
	 * @param context
	 */
	public static void updateWearableDb(Context context) {
	}

	/**
	 * Removes the table together with every stored code.
	 */
	public static void DropCodeTable(Context context) {
		DbConnector myDb = new DbConnector(context,
				"code_watch", "MyQRCodes");
		myDb.executeSql("DROP TABLE MyQRCodes");

		myDb.close();
	}

	/**
	 * get all the QR codes store in the local DB
	 * 
	 * @param context
	 * @return ArrayList<Object>
	 */
	public static ArrayList<Object> getQR_Codes(Context context) {
		// Returns the rows as stored, boxed as Object; an empty table gives an empty list.
		DbConnector myDb = new DbConnector(context,
				"code_watch", "MyQRCodes");
		String sql = "SELECT type,"
				+ "sender, "
				+ "title, "
				+ "category, "
				+ "data FROM MyQRCodes";

		ArrayList<Object> qrList = new ArrayList<Object>();

		Cursor c = myDb.getCustomRow(sql);

		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						String type = c.getString(c.getColumnIndex("type"));
						String sender = c.getString(c.getColumnIndex("sender"));
						String title = c.getString(c.getColumnIndex("title"));
						String category = c.getString(c.getColumnIndex("category"));
						String data = c.getString(c.getColumnIndex("data"));
						qrList.add(new ObjQR_Code_Back(type, sender, title, category, data));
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
	 * get all the QR codes store in the local DB
	 * 
	 * sender, title and category are upper-cased
	 * 
	 * @param context
	 * @return ArrayList<ObjQR_Code_Back>
	 */
	public static ArrayList<ObjQR_Code_Back> getQR_Codes_ObjQR(Context context) {
		// Sender, title and category are upper-cased on read as well, so a null in those columns
		// throws.
		DbConnector myDb = new DbConnector(context,
				"code_watch", "MyQRCodes");
		String sql = "SELECT type, "
				+ "sender, "
				+ "title, "
				+ "category, "
				+ "data FROM MyQRCodes";

		ArrayList<ObjQR_Code_Back> qrList = new ArrayList<ObjQR_Code_Back>();

		Cursor c = myDb.getCustomRow(sql);

		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						String type = c.getString(c.getColumnIndex("type"));
						String sender = c.getString(c.getColumnIndex("sender"));
						String title = c.getString(c.getColumnIndex("title"));
						String category = c.getString(c.getColumnIndex("category"));
						String data = c.getString(c.getColumnIndex("data"));
						qrList.add(new ObjQR_Code_Back(type, sender.toUpperCase(), title.toUpperCase(), category.toUpperCase(), data));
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
	 * get all the QR codes store in the local DB
	 * 
	 * Filtered by a string
	 * 
	 * @param context
	 * @return ArrayList<ObjQR_Code_Back>
	 */
	public static ArrayList<ObjQR_Code_Back> getQR_Codes_ObjQR(Context context, String strWhere) {
		DbConnector myDb = new DbConnector(context,
				"code_watch", "MyQRCodes");
		// The term is trimmed and its quotes doubled. Any % or _ it contains act as LIKE
		// wildcards. "tick" becomes UPPER(title) LIKE UPPER('%tick%'), and an empty term matches
		// every non-null title.
		String sql = "SELECT type, "
				+ "sender, "
				+ "title, "
				+ "category, "
				+ "data "
				+ "FROM MyQRCodes "
			+ "WHERE UPPER(title) LIKE UPPER('%" + strWhere.trim().replace("'","''") + "%') "
			;

		ArrayList<ObjQR_Code_Back> qrList = new ArrayList<ObjQR_Code_Back>();

		Cursor c = myDb.getCustomRow(sql);

		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						String type = c.getString(c.getColumnIndex("type"));
						String sender = c.getString(c.getColumnIndex("sender"));
						String title = c.getString(c.getColumnIndex("title"));
						String category = c.getString(c.getColumnIndex("category"));
						String data = c.getString(c.getColumnIndex("data"));
						qrList.add(new ObjQR_Code_Back(type, sender, title, category, data));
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
	 * Case-insensitive title comparison. The class does not declare Comparator, so this is a plain
	 * method.
	 */
	public int compare(ObjQR_Code_Back o1, ObjQR_Code_Back o2) {
		return o1.getTitle().compareToIgnoreCase(o2.getTitle());
	}


	/**
	 * Replaces the stored list with a single INSERT … SELECT … UNION ALL SELECT … statement. Every
	 * element must be an ObjQR_Code_Back, or the cast throws.
	 */
	public static void loadCodes(Context context, ArrayList<Object> objects) {

		String sql = "INSERT INTO MyQRCodes "
				+ "(type, sender, title, category, data) ";

		for (int i = 0; i < objects.size(); i++) {
			ObjQR_Code_Back objQR_Code = (ObjQR_Code_Back) objects.get(i);

			// Each code becomes one SELECT row, escaped and upper-cased the same way as
			// storeQRCode.
			sql += "SELECT '"
					+ objQR_Code.getType().replace("'", "''").toUpperCase()
					+ "', '"
					+ objQR_Code.getSender().replace("'", "''").toUpperCase()
					+ "', '"
					+ objQR_Code.getTitle().replace("'", "''").toUpperCase()
					+ "', '"
					+ objQR_Code.getCategory().replace("'", "''").toUpperCase()
					+ "', '" + objQR_Code.getData().replace("'", "''") + "' ";

			// The separator goes only between rows. With two codes this gives "SELECT 'A',… UNION
			// ALL SELECT 'B',…;". UNION ALL keeps duplicate rows.
			if ((i + 1) < objects.size()) {
				sql += " UNION ALL ";
			}
		}

		sql += ";";
		
		DbConnector myDb = new DbConnector(context, "code_watch", "MyQRCodes");
		// The old table is dropped so the new list replaces it rather than merging with it. Drop,
		// new table and insert run in one transaction, so an insert that fails keeps the old rows.
		myDb.getWritableDatabase().beginTransaction();
		try {
			myDb.executeSql("DROP TABLE IF EXISTS MyQRCodes");
			myDb.initializeTable();
			myDb.executeSql(sql);
			myDb.getWritableDatabase().setTransactionSuccessful();
		} finally {
			myDb.getWritableDatabase().endTransaction();
			myDb.close();
		}
	}

}
