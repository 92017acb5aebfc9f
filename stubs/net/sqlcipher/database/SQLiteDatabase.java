// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: the real library's native part
// can't load here, so this hands on to Android's own android.database.sqlite. Android's SQLite
// can't apply the key (password), so it is ignored and the database files are plain,
// unencrypted SQLite. Android's SQLException surfaces as net.sqlcipher.SQLException.
package net.sqlcipher.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;

import java.io.File;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    // Nothing to load: Android's SQLite is built in.
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        try {
            // The no-op error handler keeps Android from deleting a file it can't read (say, one
            // really encrypted by SQLCipher): the failure is thrown instead, as SQLCipher does.
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                    file.getPath(), null, new DatabaseErrorHandler() {
                        @Override
                        public void onCorruption(android.database.sqlite.SQLiteDatabase db) {
                        }
                    }));
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public Cursor rawQuery(String sql, String[] args) {
        try {
            return new Cursor(db.rawQuery(sql, args));
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public void close() {
        db.close();
    }

    public interface CursorFactory {
    }
}
