/*
 * Opens the SQLite file through the platform helper and builds the schema from SQL text kept in
 * another class. It does this on first creation, and again on any upgrade from a version below the
 * constant schema version.
 */
package app.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.db.config.DbConstants;
import app.strings.SettingsChecker;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The table statement runs before the index statement because the index needs its table to
     * exist.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL(SettingsChecker.CREATE_TABLE_SQL);
        db.execSQL(SettingsChecker.CREATE_INDEX_SQL);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    private void reserved() {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade from an older version re-runs the same create statements on the existing
        // file. Upgrades from version 4 or later change nothing.
        if (oldVersion < DbConstants.DB_VERSION) {
            createTables(db);
        }
    }
}
