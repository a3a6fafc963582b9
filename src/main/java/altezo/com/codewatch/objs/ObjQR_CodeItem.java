/*
 * Holds one stored item (data text, date, bitmap string, integer value, notes and color) and moves
 * such items in and out of the MyQRCodeItems table of the code_watch database through DbConnector.
 * Each static write builds an SQL string by hand, opens a connector, runs the SQL, closes the
 * connector and then calls updateWearableDb, which asks MyApplication to send the code list to the
 * wearable. Each read runs a SELECT and copies every cursor row into a new item carrying its row
 * _id. When nothing matches, the read returns an empty list, never null. Items are Serializable
 * and order case-insensitively by data.
 */
package altezo.com.codewatch.objs;

import android.content.Context;
import android.database.Cursor;

import altezo.com.codewatch.app.MyApplication;
import altezo.com.codewatch.helpers.DbConnector;

import java.io.Serializable;
import java.util.ArrayList;

public class ObjQR_CodeItem implements Serializable, Comparable<ObjQR_CodeItem> {

    /**
     * Row id from the table. It is package-private and stays 0 for items built with the
     * six-argument constructor, so only items read back by getQR_CodeItems or
     * getQR_CodeObjectItems carry a real id for deleteQRItemCode.
     */
    int _id;
    private String data;
    private String date;
    private String bitmap;
    private int value;
    private String notes;
    private String color;

    /**
     * Builds an item that is not yet stored. _id stays 0 even after storeQRCodeItem, because the
     * insert does not feed the new row id back into this object.
     */
    public ObjQR_CodeItem(
            String data,
            String date,
            String bitmap,
            int value,
            String notes,
            String color) {
        super();
        this.data = data;
        this.date = date;
        this.bitmap = bitmap;
        this.value = value;
        this.notes = notes;
        this.color = color;
    }

    public ObjQR_CodeItem(int _id,
                          String data,
                          String date,
                          String bitmap,
                          int value,
                          String notes,
                          String color) {
        super();
        this._id = _id;
        this.data = data;
        this.date = date;
        this.bitmap = bitmap;
        this.value = value;
        this.notes = notes;
        this.color = color;
    }

    public int getID() {
        return _id;
    }

    public String getData() {
        return data;
    }

    public String getDate() {
        return date;
    }

    public String getBitmap() {
        return bitmap;
    }

    public int getValue() {
        return value;
    }

    public String getNotes() {
        return notes;
    }

    public String getColor() {
        return color;
    }

    /**
     * Orders by data after lowercasing both sides, so "apple" sorts before "Banana". Throws
     * IllegalArgumentException when this item's data is null, and NullPointerException when the
     * other item's data is null.
     */
    public int compareTo(ObjQR_CodeItem o) {
        if (this.data != null) {
            return this.data.toLowerCase().compareTo(o.getData().toLowerCase());
        } else {
            throw new IllegalArgumentException();
        }
    }

    public static void storeQRCodeItem(Context context, ObjQR_CodeItem objQR_codeItem) {
        // Every ' in a text value is doubled so the value stays inside its quoted SQL literal;
        // notes O'Neil becomes 'O''Neil'. value goes in unquoted as a number. String.valueOf turns
        // a null date, bitmap, notes or color into the text null, while a null data throws
        // NullPointerException before anything is written. INSERT OR IGNORE makes SQLite skip the
        // row silently if it breaks a constraint on the table.
        String sql = "INSERT OR IGNORE INTO MyQRCodeItems (data, date, bitmap, value, notes, color) VALUES ('" +
                objQR_codeItem.getData().replace("'", "''") + "', " +
                "'" + String.valueOf(objQR_codeItem.getDate()).replace("'", "''") + "', " +
                "'" + String.valueOf(objQR_codeItem.getBitmap()).replace("'", "''") + "', " +
                "" + objQR_codeItem.getValue() + ", " +
                "'" + String.valueOf(objQR_codeItem.getNotes()).replace("'", "''") + "', " +
                "'" + String.valueOf(objQR_codeItem.getColor()).replace("'", "''") + "') ";

        DbConnector myDb = new DbConnector(context, "code_watch", "MyQRCodeItems");
        myDb.executeSql(sql);
        myDb.close();
        // Runs on every call, even when INSERT OR IGNORE skipped the row.
        updateWearableDb(context);
    }

    public static void deleteQRItemCode(Context context, ObjQR_CodeItem objQR_codeItem) {
        // Matches by _id alone, so an item built with the six-argument constructor targets _id 0
        // rather than the row holding its data.
        String sql = "DELETE FROM MyQRCodeItems WHERE _id = " + objQR_codeItem.getID();
        DbConnector myDb = new DbConnector(context, "code_watch", "MyQRCodeItems");
        myDb.executeSql(sql);
        myDb.close();
        updateWearableDb(context);
    }

    /**
     * Casts the application context to MyApplication, so it throws ClassCastException if the app's
     * Application class is anything else. The false flag is passed through unchanged.
     */
    public static void updateWearableDb(Context context) {
        ((MyApplication) context.getApplicationContext()).sendQrCodeListToWearable(false);
    }

    public static ArrayList<ObjQR_CodeItem> getQR_CodeItems(Context context) {
        DbConnector myDb = new DbConnector(context, "code_watch", "MyQRCodeItems");
        // There is no ORDER BY, so the list comes back in whatever order the database returns
        // rows. Sort it with compareTo if order matters.
        String sql = "SELECT _id, " +
                "data, " +
                "date, " +
                "bitmap, " +
                "value, " +
                "notes, " +
                "color FROM MyQRCodeItems";

        final Cursor c = myDb.getCustomRow(sql);
        final ArrayList<ObjQR_CodeItem> qrItemList = new ArrayList<>();

        if (c != null) {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        // Columns are looked up by name on every row, so the SELECT list must keep
                        // these exact names; for a missing name getColumnIndex returns -1.
                        int _id = c.getInt(c.getColumnIndex("_id"));
                        String data = c.getString(c.getColumnIndex("data"));
                        String date = c.getString(c.getColumnIndex("date"));
                        String bitmap = c.getString(c.getColumnIndex("bitmap"));
                        int value = c.getInt(c.getColumnIndex("value"));
                        String notes = c.getString(c.getColumnIndex("notes"));
                        String color = c.getString(c.getColumnIndex("color"));

                        qrItemList.add(new ObjQR_CodeItem(_id, data, date, bitmap, value, notes, color));
                    } while (c.moveToNext());
                }
            } else {
                c.close();
            }

            c.close();
            myDb.close();
        }

        return qrItemList;
    }

    /**
     * Returns only rows whose data equals sData exactly under SQL =, with quotes doubled as in
     * storeQRCodeItem. A null sData becomes the text null through String.valueOf.
     */
    public static ArrayList<ObjQR_CodeItem> getQR_CodeItems(Context context, String sData) {
        DbConnector myDb = new DbConnector(context, "code_watch", "MyQRCodeItems");
        String sql = "SELECT _id, " +
                "data, " +
                "date, " +
                "bitmap, " +
                "value, " +
                "notes, " +
                "color FROM MyQRCodeItems WHERE data = '" + String.valueOf(sData).replace("'", "''") + "'";

        final Cursor c = myDb.getCustomRow(sql);
        final ArrayList<ObjQR_CodeItem> qrItemList = new ArrayList<>();

        if (c != null) {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        int _id = c.getInt(c.getColumnIndex("_id"));
                        String data = c.getString(c.getColumnIndex("data"));
                        String date = c.getString(c.getColumnIndex("date"));
                        String bitmap = c.getString(c.getColumnIndex("bitmap"));
                        int value = c.getInt(c.getColumnIndex("value"));
                        String notes = c.getString(c.getColumnIndex("notes"));
                        String color = c.getString(c.getColumnIndex("color"));

                        qrItemList.add(new ObjQR_CodeItem(_id, data, date, bitmap, value, notes, color));
                    } while (c.moveToNext());
                }
            } else {
                c.close();
            }

            c.close();
            myDb.close();
        }

        return qrItemList;
    }

    /**
     * Same query and row mapping as getQR_CodeItems(Context), but typed as ArrayList<Object>, the
     * list type that ObjWearableData takes.
     */
    public static ArrayList<Object> getQR_CodeObjectItems(Context context) {
        DbConnector myDb = new DbConnector(context, "code_watch", "MyQRCodeItems");
        String sql = "SELECT _id, " +
                "data, " +
                "date, " +
                "bitmap, " +
                "value, " +
                "notes, " +
                "color FROM MyQRCodeItems";

        final Cursor c = myDb.getCustomRow(sql);
        final ArrayList<Object> qrItemList = new ArrayList<>();

        if (c != null) {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        int _id = c.getInt(c.getColumnIndex("_id"));
                        String data = c.getString(c.getColumnIndex("data"));
                        String date = c.getString(c.getColumnIndex("date"));
                        String bitmap = c.getString(c.getColumnIndex("bitmap"));
                        int value = c.getInt(c.getColumnIndex("value"));
                        String notes = c.getString(c.getColumnIndex("notes"));
                        String color = c.getString(c.getColumnIndex("color"));

                        qrItemList.add(new ObjQR_CodeItem(_id, data, date, bitmap, value, notes, color));
                    } while (c.moveToNext());
                }
            } else {
                c.close();
            }

            c.close();
            myDb.close();
        }

        return qrItemList;
    }

    /**
     * Compares two other items by data with compareToIgnoreCase and never reads this object's
     * fields. It is a plain method, not a Comparator implementation.
     */
    public int compare(ObjQR_CodeItem o1, ObjQR_CodeItem o2) {
        return o1.getData().compareToIgnoreCase(o2.getData());
    }
}
