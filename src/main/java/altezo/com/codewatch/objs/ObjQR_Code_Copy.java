/*
 * Holds one code entry (type, sender, title, category, data, a dataBitmap string, color and
 * bitmap) and maps entries to the MyQRCodes table of the code_watch database through DbConnector.
 * storeQRCode deletes every row with the same data before inserting, so data acts as the key, and
 * it writes type, sender, title and category upper-cased. storeQRCode and both deleteQRCode
 * overloads end with updateWearableDb. loadCodes instead replaces the whole table in one
 * transaction and does not notify the wearable. Reads return lists (unsorted, ordered by title or
 * filtered by a title prefix) that are empty, never null, when no rows come back; getQR_Codes_CSV
 * returns raw string arrays instead of objects.
 */
package altezo.com.codewatch.objs;

import android.content.Context;
import android.database.Cursor;

import altezo.com.codewatch.app.MyApplication;
import altezo.com.codewatch.helpers.DbConnector;

import java.io.Serializable;
import java.util.ArrayList;

public class ObjQR_Code_Copy implements Serializable, Comparable<ObjQR_Code_Copy> {

    private String type;
    private String sender;
    private String title;
    private String category;
    private String data;
    /**
     * Starts as an empty string, but the constructor overwrites it with whatever is passed, null
     * included. storeQRCode does not write this column; only loadCodes does.
     */
    private String dataBitmap = "";
    private String color;
    private String bitmap;

    public ObjQR_Code_Copy(String type,
                           String sender,
                           String title,
                           String category,
                           String data,
                           String dataBitmap,
                           String color,
                           String bitmap) {
        super();

        this.type = type;
        this.sender = sender;
        this.title = title;
        this.category = category;
        this.data = data;
        this.dataBitmap = dataBitmap;
        this.color = color;
        this.bitmap = bitmap;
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
     * Derives a name from the decimal hash of data: "abc".hashCode() is 96354, giving "96354".
     * Equal data always gives the same name, the result can start with a minus sign, and null data
     * throws NullPointerException.
     */
    public String getFilePath() {
        return String.valueOf(data.hashCode());
    }

    public String getColor() {
        return color;
    }

    public String getDataBitmap() {
        return dataBitmap;
    }

    public String getBitmap() {
        return bitmap;
    }

    /**
     * Orders by title after lowercasing both sides, and throws IllegalArgumentException when this
     * title is null. Titles saved through storeQRCode or loadCodes are upper-cased, so entries
     * read back compare by that form.
     */
    public int compareTo(ObjQR_Code_Copy o) {
        if (this.title != null) {
            return this.title.toLowerCase().compareTo(o.getTitle().toLowerCase());
        } else {
            throw new IllegalArgumentException();
        }
    }

    public static void storeQRCode(Context context, ObjQR_Code_Copy objQR_Code) {

        // Type, sender, title and category have ' doubled and are then upper-cased, so title Bob's
        // becomes 'BOB''S'. Data, color and bitmap keep their case, and a null color or bitmap
        // becomes the text null through String.valueOf. dataBitmap is not in the column list, so
        // the stored row never gets this object's dataBitmap.
        String sql = "INSERT OR IGNORE INTO MyQRCodes (type, sender, title, category, data, color, bitmap) VALUES ('" +
                objQR_Code.getType().replace("'", "''").toUpperCase() + "', " +
                "'" + objQR_Code.getSender().replace("'", "''").toUpperCase() + "', " +
                "'" + objQR_Code.getTitle().replace("'", "''").toUpperCase() + "', " +
                "'" + objQR_Code.getCategory().replace("'", "''").toUpperCase() + "', " +
                "'" + String.valueOf(objQR_Code.getData()).replace("'", "''") + "', " +
                "'" + String.valueOf(objQR_Code.getColor()).replace("'", "''") + "', " +
                "'" + String.valueOf(objQR_Code.getBitmap()).replace("'", "''") + "') ";

        // The SQL is built before this delete, so a null type, sender, title or category throws
        // before any row is removed. Deleting every row with the same data first makes the insert
        // act as a replace: storing the same data twice leaves one row. The delete also calls
        // updateWearableDb, so the wearable is notified twice per store.
        deleteQRCode(context, objQR_Code);
        DbConnector myDb = new DbConnector(context, "code_watch", "MyQRCodes");
        myDb.executeSql(sql);
        myDb.close();
        updateWearableDb(context);
    }

    /**
     * Stores the same columns as the other overload, data as given.
     */
    public static void storeQRCode(Context context, ObjQR_Code_Copy objQR_Code, boolean hasBitmap) {

        // Unlike the other overload, data is not passed through String.valueOf, so null data
        // throws NullPointerException here, while the SQL is being built and before the delete
        // runs.
        String sql = "INSERT OR IGNORE INTO MyQRCodes (type, sender, title, category, data, color, bitmap) VALUES ('" +
                objQR_Code.getType().replace("'", "''").toUpperCase() + "', " +
                "'" + objQR_Code.getSender().replace("'", "''").toUpperCase() + "', " +
                "'" + objQR_Code.getTitle().replace("'", "''").toUpperCase() + "', " +
                "'" + objQR_Code.getCategory().replace("'", "''").toUpperCase() + "', " +
                "'" + objQR_Code.getData().replace("'", "''") + "', " +
                "'" + String.valueOf(objQR_Code.getColor()).replace("'", "''") + "', " +
                "'" + String.valueOf(objQR_Code.getBitmap()).replace("'", "''") + "') ";

        deleteQRCode(context, objQR_Code);
        DbConnector myDb = new DbConnector(context, "code_watch", "MyQRCodes");
        myDb.executeSql(sql);
        myDb.close();
        updateWearableDb(context);
    }

    public static void deleteQRCode(Context context, ObjQR_Code_Copy objQR_Code) {
        // Removes every row whose data matches exactly, duplicates included, then notifies the
        // wearable even when nothing matched.
        String sql = "DELETE FROM MyQRCodes WHERE data = '" + objQR_Code.getData().replace("'", "''") + "'";
        DbConnector myDb = new DbConnector(context, "code_watch", "MyQRCodes");
        myDb.executeSql(sql);
        myDb.close();
        updateWearableDb(context);
    }

    /**
     * Same delete, keyed by a raw string for callers that have only the data text. A null data
     * throws NullPointerException.
     */
    public static void deleteQRCode(Context context, String data) {
        String sql = "DELETE FROM MyQRCodes WHERE data = '" + data.replace("'", "''") + "'";
        DbConnector myDb = new DbConnector(context, "code_watch", "MyQRCodes");
        myDb.executeSql(sql);
        myDb.close();
        updateWearableDb(context);
    }

    public static void updateWearableDb(Context context) {
        ((MyApplication) context.getApplicationContext()).sendQrCodeListToWearable(false);
    }

    /**
     * Drops the table without IF EXISTS, without recreating it and without notifying the wearable.
     * Until something creates MyQRCodes again, the other queries in this class address a table
     * that does not exist.
     */
    public static void DropCodeTable(Context context) {
        DbConnector myDb = new DbConnector(context, "code_watch", "MyQRCodes");
        myDb.executeSql("DROP TABLE MyQRCodes");
        myDb.close();
    }

    public static ArrayList<Object> getQR_Codes(Context context) {
        DbConnector myDb = new DbConnector(context, "code_watch", "MyQRCodes");
        // There is no ORDER BY, so rows come back in the database's own order. The result is an
        // ArrayList<Object>, the list type that ObjWearableData and loadCodes take.
        String sql = "SELECT type," +
                "sender, " +
                "title, " +
                "category, " +
                "data, dataBitmap, " +
                "color, " +
                "bitmap FROM MyQRCodes";

        final Cursor c = myDb.getCustomRow(sql);
        final ArrayList<Object> qrList = new ArrayList<>();

        if (c != null) {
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

                        qrList.add(new ObjQR_Code_Copy(type, sender, title, category, data, dataBitmap, color, bitmap));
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

    public static ArrayList<ObjQR_Code_Copy> getQR_Codes_ObjQR(Context context) {
        DbConnector myDb = new DbConnector(context, "code_watch", "MyQRCodes");
        // ORDER BY title ASC sorts by the stored title. Because the store methods upper-case
        // titles, rows written through them come back in case-insensitive alphabetical order.
        String sql = "SELECT type, " +
                "sender, " +
                "title, " +
                "category, " +
                "data, " +
                "dataBitmap, " +
                "color, " +
                "bitmap FROM MyQRCodes ORDER BY title ASC";

        final Cursor c = myDb.getCustomRow(sql);
        final ArrayList<ObjQR_Code_Copy> qrList = new ArrayList<>();

        if (c != null) {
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

                        qrList.add(new ObjQR_Code_Copy(type, sender, title, category, data, dataBitmap, color, bitmap));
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

    public static ArrayList<ObjQR_Code_Copy> getQR_Codes_ObjQR(Context context, String strWhere) {
        DbConnector myDb = new DbConnector(context, "code_watch", "MyQRCodes");
        // Prefix search: strWhere is trimmed, its quotes are doubled and a % is appended, so "  ab
        // " becomes LIKE 'ab%', which with COLLATE NOCASE matches a title ABC. A % or _ inside
        // strWhere still acts as a LIKE wildcard, and a null strWhere throws NullPointerException.
        String sql = "SELECT type, " +
                "sender, " +
                "title, " +
                "category, " +
                "data, " +
                "dataBitmap, " +
                "color, " +
                "bitmap FROM MyQRCodes WHERE title LIKE '" + strWhere.trim().replace("'", "''") + "%' COLLATE NOCASE";

        final Cursor c = myDb.getCustomRow(sql);
        final ArrayList<ObjQR_Code_Copy> qrList = new ArrayList<>();

        if (c != null) {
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

                        qrList.add(new ObjQR_Code_Copy(type, sender, title, category, data, dataBitmap, color, bitmap));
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
     * Compares two other entries by title with compareToIgnoreCase and never reads this object's
     * fields. It is not a Comparator implementation.
     */
    public int compare(ObjQR_Code_Copy o1, ObjQR_Code_Copy o2) {
        return o1.getTitle().compareToIgnoreCase(o2.getTitle());
    }

    /**
     * Replaces the whole table with the given list. Every element must be an ObjQR_Code_Copy or
     * the cast throws ClassCastException, and a null type, sender, title, category, data or
     * dataBitmap throws NullPointerException while the SQL is built. Unlike storeQRCode, it writes
     * dataBitmap and does not call updateWearableDb.
     */
    public static void loadCodes(Context context, ArrayList<Object> objects) {
        String sql = "INSERT INTO MyQRCodes (type, sender, title, category, data, dataBitmap, color, bitmap) ";

        for (int i = 0; i < objects.size(); i++) {
            ObjQR_Code_Copy objQR_Code = (ObjQR_Code_Copy) objects.get(i);
            // Each element adds one SELECT of literal values, joined by UNION ALL. Two entries
            // give INSERT INTO MyQRCodes (...) SELECT 'A',... UNION ALL SELECT 'B',... ; as one
            // statement, and duplicates are kept because UNION ALL drops nothing.
            sql += "SELECT '" + objQR_Code.getType().replace("'", "''").toUpperCase() + "', " +
                    "'" + objQR_Code.getSender().replace("'", "''").toUpperCase() + "', " +
                    "'" + objQR_Code.getTitle().replace("'", "''").toUpperCase() + "', " +
                    "'" + objQR_Code.getCategory().replace("'", "''").toUpperCase() + "', " +
                    "'" + objQR_Code.getData().replace("'", "''") + "', " +
                    "'" + objQR_Code.getDataBitmap().replace("'", "''") + "', " +
                    "'" + String.valueOf(objQR_Code.getColor()).replace("'", "''") + "', " +
                    "'" + String.valueOf(objQR_Code.getBitmap()).replace("'", "''") + "' ";

            if ((i + 1) < objects.size())
                sql += " UNION ALL ";
        }

        sql += ";";

        DbConnector myDb = new DbConnector(context, "code_watch", "MyQRCodes");
        // The SQL is fully built before this drop, so an element that throws leaves the table as
        // it was. The drop, the new table and the insert run in one transaction, so an insert that
        // fails (an empty list has no SELECT) throws and leaves the old rows too.
        myDb.getWritableDatabase().beginTransaction();
        try {
            myDb.executeSql("DROP TABLE IF EXISTS MyQRCodes");
            // Must stay between the drop and the insert, because the insert names MyQRCodes, which
            // the drop has just removed.
            myDb.initializeTable();
            myDb.executeSql(sql);
            myDb.getWritableDatabase().setTransactionSuccessful();
        } finally {
            myDb.getWritableDatabase().endTransaction();
            myDb.close();
        }
    }

    /**
     * Reads every row, unsorted, as raw strings rather than objects.
     */
    public static ArrayList<String[]> getQR_Codes_CSV(Context context) {
        DbConnector myDb = new DbConnector(context, "code_watch", "MyQRCodes");
        String sql = "SELECT type," +
                "sender, " +
                "title, " +
                "category, " +
                "data, dataBitmap, " +
                "color, " +
                "bitmap FROM MyQRCodes";

        final Cursor c = myDb.getCustomRow(sql);
        final ArrayList<String[]> codes = new ArrayList<>();

        if (c != null) {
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

                        // Fixed order for the array: type, sender, title, category, data,
                        // dataBitmap, color, bitmap at indexes 0 to 7. NULL columns stay null, and
                        // nothing is quoted or escaped for CSV here.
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
