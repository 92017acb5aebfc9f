// Stand-in for SQLCipher's net.sqlcipher.SQLException (unchecked), thrown by the stand-in
// SQLiteDatabase when Android's SQLite fails.
package net.sqlcipher;

public class SQLException extends RuntimeException {
    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
