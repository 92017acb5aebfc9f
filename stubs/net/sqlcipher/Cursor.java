// Stand-in for SQLCipher's net.sqlcipher.Cursor: wraps the android.database.Cursor of the
// stand-in SQLiteDatabase (see there: the files are plain SQLite).
package net.sqlcipher;

public class Cursor {
    private final android.database.Cursor cursor;

    public Cursor(android.database.Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    public int getCount() {
        return cursor.getCount();
    }

    public int getInt(int column) {
        return cursor.getInt(column);
    }

    public String getString(int column) {
        return cursor.getString(column);
    }

    public double getDouble(int column) {
        return cursor.getDouble(column);
    }

    public float getFloat(int column) {
        return cursor.getFloat(column);
    }

    public void close() {
        cursor.close();
    }
}
