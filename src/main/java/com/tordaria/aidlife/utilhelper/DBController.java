/*
 * Keeps the signed-in user's profile in a local SQLite table named personal, inside aidlife.db at
 * schema version 1. Methods address the user through the row with sl=1. insertPersonal adds that
 * row, updatePersonal rewrites it, and each getPerson method reads one of its columns, returning
 * an empty string when no such row exists. delPerson and logout both empty the table. Every method
 * opens the database through getWritableDatabase, so callers need nothing beyond constructing the
 * helper with a context.
 */
package com.tordaria.aidlife.utilhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBController extends SQLiteOpenHelper {

    public DBController(Context applicationcontext) {
        // Version 1 is the schema version; raising it makes SQLiteOpenHelper call onUpgrade, which
        // discards the stored profile.
        super(applicationcontext, "aidlife.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String query;
        // IF NOT EXISTS keeps the statement harmless when the table is already there. sl is
        // declared DOUBLE, but the integer 1 written by the insert still compares equal to 1 in
        // the sl=1 filters.
        query = "CREATE TABLE IF NOT EXISTS personal ( " +
                "sl             DOUBLE, " +
                "username       TEXT, " +
                "name           TEXT, " +
                "mob            TEXT, " +
                "email          TEXT, " +
                "pass           TEXT, " +
                "lvl            TEXT, " +
                "stat           TEXT, " +
                "ext1           TEXT, " +
                "ext2           TEXT, " +
                "ext3           TEXT)";

        database.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
        String query;
        // Drops the table rather than migrating it, so any saved profile is lost on upgrade and
        // the table starts empty.
        query = "DROP TABLE IF EXISTS personal";
        database.execSQL(query);
        onCreate(database);
    }


    //=====================BEGIN PERSONAL TABLE QUERY======================//

    /*INSERTING PERSONAL TABLE DATA*/
    public void insertPersonal(String Username, String Name, String Mob, String Pass, String Email, String lvl, String stat) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // Always writes sl 1, the key every other method filters on. Calling this while a row
        // already exists adds a second sl=1 row instead of replacing the first.
        values.put("sl", 1);
        values.put("username", Username);
        values.put("name", Name);
        values.put("mob", Mob);
        values.put("email", Email);
        values.put("lvl", lvl);
        values.put("stat", stat);
        values.put("pass", Pass);
        // Columns ext1 to ext3 are left null by this insert.
        database.insert("personal", null, values);
        database.close();
    }

    /*UPDATING PERSONAL TABLE DATA*/
    public void updatePersonal(String Username, String Name, String Mob, String Pass, String Email, String lvl, String stat) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("sl", 1);
        values.put("username", Username);
        values.put("name", Name);
        values.put("mob", Mob);
        values.put("email", Email);
        values.put("lvl", lvl);
        values.put("stat", stat);
        values.put("pass", Pass);
        // Rewrites every row with sl=1; if no such row exists, nothing changes and no row is
        // created.
        database.update("personal", values, "sl=1", null);
        database.close();
    }

    /*SERIAL EXISTS IN TABLE PERSONAL*/
    public boolean isPersonExists(String serial) {
        // serial must parse as an int, or NumberFormatException is thrown before the database is
        // opened. The parsed value, not the raw text, goes into the query, e.g. "1" selects rows
        // with sl=1.
        int integerValue = Integer.parseInt(serial);

        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "Select sl from personal where sl=" + integerValue;

        Cursor cursor = database.rawQuery(selectQuery, null);
        // Only the count of matches matters: zero gives false, and one or more gives true.
        if (cursor.getCount() == 0) {
            cursor.close();
            database.close();
            return false;
        } else {
            cursor.close();
            database.close();
            return true;
        }
    }

    /*DELETE ALL FROM PERSONAL TABLE*/
    public void delPerson() {
        // Removes all rows, not just sl=1, leaving the table empty so that every getter returns an
        // empty string.
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "delete from personal";
        database.execSQL(selectQuery);
        database.close();
    }

    /*GET PERSONAL LEVEL*/
    public String getPersonLvl() {
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "Select lvl from personal where sl=1";
        Cursor cursor = database.rawQuery(selectQuery, null);
        // moveToFirst is false when no sl=1 row exists, so an empty string stands for a missing
        // profile. A stored NULL in the column comes back as null from getString.
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            cursor.close();
            return value;
        } else {
            cursor.close();
            database.close();
            return "";
        }
    }

    /*GET PERSONAL EMAIL*/
    public String getPersonEmail() {
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "Select email from personal where sl=1";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            cursor.close();
            return value;
        } else {
            cursor.close();
            database.close();
            return "";
        }
    }

    /*GET PERSONAL NAME*/
    public String getPersonName() {
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "Select name from personal where sl=1";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            cursor.close();
            return value;
        } else {
            cursor.close();
            database.close();
            return "";
        }
    }

    /*GET PERSONAL USERNAME*/
    public String getPersonUsername() {
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "Select username from personal where sl=1";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            cursor.close();
            return value;
        } else {
            cursor.close();
            database.close();
            return "";
        }
    }

    /*GET PERSONAL MOBILE*/
    public String getPersonMobile() {
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "Select mob from personal where sl=1";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            cursor.close();
            return value;
        } else {
            cursor.close();
            database.close();
            return "";
        }
    }


    /*GET PERSONAL PASSWORD*/
    public String getPersonPass() {
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "Select pass from personal where sl=1";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            cursor.close();
            return value;
        } else {
            cursor.close();
            database.close();
            return "";
        }
    }

    /*GET PERSONAL STATUS*/
    public String getPersonStat() {
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "Select stat from personal where sl=1";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            cursor.close();
            return value;
        } else {
            cursor.close();
            database.close();
            return "";
        }
    }

    /*LOGOUT: DELETE ALL FROM PERSONAL TABLE*/
    public void logout() {
        SQLiteDatabase database = this.getWritableDatabase();
        // Same effect as delPerson: every row of personal is deleted, so later reads return empty
        // strings until insertPersonal runs again.
        String selectQuery = "delete from personal";
        database.execSQL(selectQuery);
        database.close();
    }
    //=====================END OF PERSONAL TABLE QUERY======================//

}
