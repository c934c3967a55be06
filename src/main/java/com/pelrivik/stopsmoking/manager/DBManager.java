/*
 * Gives the app one shared access point to its SQLite record table. open builds the helper on
 * first use, copies a prebuilt database from the assets folder if no database file exists yet, and
 * then opens it read-write. Each record method goes through the helper's myDataBase, so open must
 * have succeeded before any of them runs. close shuts the database and clears the shared instance,
 * so the next getInstance builds a new manager. Rows are matched by their StartDate string for
 * update and count, and by ID for delete.
 */
package com.pelrivik.stopsmoking.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBManager {
    /**
     * Holds the Context from the first getInstance call; later contexts are ignored until close
     * sets this back to null.
     */
    private static DBManager database;
    private Context mContext = null;
    private DatabaseHelper mDbHelper = null;

    private DBManager(Context context) {
        this.mContext = context;
    }

    public static DBManager getInstance(Context context) {
        if (database == null) {
            database = new DBManager(context);
        }
        return database;
    }

    public boolean open() {
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(this.mContext);
        }
        // Runs on every open, but copies the bundled file only when no database file exists yet.
        mDbHelper.createDataBase();
        if (mDbHelper.openDataBase()) {
            return true;
        }
        return false;
    }

    public void close() {
        mDbHelper.close();
        database = null;
    }

    /**
     * Sets only StartDate; SQLiteDatabase.insert returns the new row ID, or -1 if the insert
     * fails.
     */
    public long createRecord(String startDate) {
        ContentValues initial = new ContentValues();
        initial.put(Definition.KEY_RECORD_STARTDATE, startDate);
        return mDbHelper.myDataBase.insert(Definition.DATABASE_RECORD_TABLE, null, initial);
    }

    /**
     * Passing -1 for price or num leaves that column as it is, while EndDate is always written;
     * every row with this StartDate is changed, and true means at least one was.
     */
    public boolean updateRecord(String startDate, String endDate, int price, int num) {
        ContentValues initial = new ContentValues();
        initial.put(Definition.KEY_RECORD_ENDDATE, endDate);
        if (price != -1)
            initial.put(Definition.KEY_RECORD_PRICE, price);
        if (num != -1)
            initial.put(Definition.KEY_RECORD_NUM, num);
        return mDbHelper.myDataBase.update(Definition.DATABASE_RECORD_TABLE, initial, "StartDate=?", new String[] { startDate }) > 0;
    }

    /**
     * Returns how many rows hold exactly this start-date string; 0 means none.
     */
    public int checkRecord(String startDate) {
        String sql = "SELECT COUNT(*) FROM " + Definition.DATABASE_RECORD_TABLE + " WHERE StartDate=?";
        Cursor c = mDbHelper.myDataBase.rawQuery(sql, new String[] { startDate });
        if (c != null) {
            c.moveToFirst();
        }
        int count = c.getInt(0);
        c.close();

        return count;
    }

    public boolean deleteRecord(int rowId) {
        return mDbHelper.myDataBase.delete(Definition.DATABASE_RECORD_TABLE, Definition.KEY_RECORD_ID + "=" + rowId, null) > 0;
    }

    /**
     * Rows come newest first only because dates are compared as text, which works while every
     * stored date uses the same zero-padded yyyy-MM-dd HH:mm:ss form; the caller must close the
     * returned cursor.
     */
    public Cursor fetchAllRecord() {
        return mDbHelper.myDataBase.query(Definition.DATABASE_RECORD_TABLE, new String[] { Definition.KEY_RECORD_ID, Definition.KEY_RECORD_STARTDATE, Definition.KEY_RECORD_ENDDATE, Definition.KEY_RECORD_PRICE, Definition.KEY_RECORD_NUM }, null, null, null, null, Definition.KEY_RECORD_STARTDATE + " DESC");
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        public SQLiteDatabase myDataBase;
        private final Context myContext;

        public DatabaseHelper(Context context) {
            super(context, Definition.DB_NAME, null, Definition.DB_VERSION);
            this.myContext = context;
        }

        public void createDataBase() {
            boolean isDatabaseExist = checkDataBase();
            if (isDatabaseExist) {
                //do nothing - database already exist
            } else {
                // Opening and closing once creates the databases directory and an empty file,
                // which copyDataBase then overwrites with the asset.
                getReadableDatabase();
                this.close();

                try {
                    copyDataBase();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The failed copy has removed its file, so the next start tries again.
                    throw new Error("Error copying database");
                }
            }
        }

        private boolean checkDataBase() {
            boolean checkDB = false;
            try {
                checkDB = myContext.getDatabasePath(Definition.DB_NAME).exists();
            } catch (SQLiteException e) {
                // database doesn't exist yet.
            }
            return checkDB;
        }

        private void copyDataBase() throws IOException {
            // Path to the just created empty db
            String outFileName = myContext.getDatabasePath(Definition.DB_NAME).toString();
            //Open your local db as the input stream, and the empty db as the output stream;
            //both are closed however the copy ends
            try (InputStream myInput = myContext.getAssets().open("database/" + Definition.DB_NAME);
                 OutputStream myOutput = new FileOutputStream(outFileName)) {
                //transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                // read blocks until at least one byte arrives or returns -1 at the end of the
                // asset, so the loop stops only at the end.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
            } catch (IOException e) {
                // A failed copy leaves no file, so the next start copies again instead of opening
                // an empty or partial database.
                myContext.getDatabasePath(Definition.DB_NAME).delete();
                throw e;
            }
        }

        public boolean openDataBase() throws SQLException {
            String myPath = myContext.getDatabasePath(Definition.DB_NAME).toString();
            // The handle is opened once and reused; later calls only report whether it is still
            // open.
            if(myDataBase == null)
                myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            return myDataBase.isOpen();
        }

        @Override
        public synchronized void close() {
            // The handle from openDataBase is closed here directly, since SQLiteOpenHelper.close
            // only closes databases it handed out through getReadableDatabase or
            // getWritableDatabase.
            if (myDataBase != null)
                myDataBase.close();
            super.close();
        }

        /**
         * Empty: the tables come from the copied asset file, and a DB_VERSION change runs no SQL
         * here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
