package app.db.helper;

/** Told when rows were inserted into a table. */
public interface DbObserver {
    void onDatabaseInserted(String tableName);
}
