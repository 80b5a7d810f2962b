/*
 * Wraps a query cursor given to a query callback, offering row stepping and typed column reads
 * that tolerate a missing cursor. Reads by position or by name fall back to null, -1 or a caller
 * default when the cursor is absent or the column is unknown. close releases the cursor and clears
 * it, so later calls act as if none was set.
 */
package app.db.worker;

import android.database.Cursor;

public class CursorWrapper {

    private Cursor cursor;

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean hasNext() {

        try {
            // False when there is no cursor, it is closed, or it is past its last row.
            return cursor != null && !cursor.isClosed() && !cursor.isAfterLast();
        } catch (Throwable e) {
            // A cursor failure closes and drops the cursor, then rethrows it unchecked.
            close();
            throw new RuntimeException(e);
        }
    }

    /**
     * Callers step with moveToFirst, then hasNext and moveToNext; hasNext only checks the current
     * position and never advances.
     */
    public void moveToFirst() {
        if (cursor != null) {
            cursor.moveToFirst();
        }
    }

    public void moveToNext() {
        if (cursor != null) {
            cursor.moveToNext();
        }
    }

    public int getColumnCount() {
        if (cursor != null) {
            return cursor.getColumnCount();
        }
        return 0;
    }

    public String getStringAt(int index) {
        // An out-of-range index gives null, the same result as a SQL NULL value, so the two cannot
        // be told apart.
        if (cursor == null || index < 0 || index >= cursor.getColumnCount()) {
            return null;
        } else {
            return cursor.getString(index);
        }
    }

    public int getIntAt(int index) {
        // -1 also stands for a missing column, so a stored -1 looks the same.
        return getIntAtOrDefault(index, -1);
    }

    /**
     * A closed or missing cursor counts as zero rows.
     */
    public int getRowCount() {
        if (cursor != null) {
            if (!cursor.isClosed()) {
                return cursor.getCount();
            }
        }

        return 0;
    }

    public void close() {
        if (cursor != null) {
            try {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {

            } finally {
                // Cleared even when close throws, so the wrapper never keeps a cursor after close.
                cursor = null;
            }
        }
    }

    public String getStringColumn(String columnName) {
        if (cursor == null || columnName == null) {
            return null;
        }
        // getColumnIndex gives -1 for an unknown name, which is mapped to null here.
        int index = cursor.getColumnIndex(columnName);
        if (index < 0) {
            return null;
        }
        return cursor.getString(index);
    }

    public int getIntColumn(String columnName, int def) {
        if (cursor == null || columnName == null) {
            return def;
        }
        int index = cursor.getColumnIndex(columnName);
        if (index < 0) {
            return def;
        }
        return cursor.getInt(index);
    }

    public long getLongColumn(String columnName, long def) {
        if (cursor == null || columnName == null) {
            return def;
        }
        int index = cursor.getColumnIndex(columnName);
        if (index < 0) {
            return def;
        }
        return cursor.getLong(index);
    }

    public int getIntColumnOrNegOne(String columnName) {
        return getIntColumn(columnName, -1);
    }

    public int getIntAtOrDefault(int index, int def) {
        if (cursor == null || index < 0 || index >= cursor.getColumnCount()) {
            return def;
        }
        return cursor.getInt(index);
    }
}
