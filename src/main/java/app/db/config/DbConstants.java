/*
 * Holds fixed numeric and flag settings for the database layer; the shown code reads the batch
 * delay and the schema version.
 */
package app.db.config;

public class DbConstants {
    /**
     * Milliseconds that enqueue waits before posting the batch writer, so orders added within that
     * window are drained in one run.
     */
    public static final int BATCH_DELAY_MS = 50;
    public static final int BATCH_SIZE = 100;
    public static final int MAX_QUEUE_SIZE = 200;
    public static final int MAX_ATTEMPTS = 10;
    public static final int RETRY_COUNT = 3;
    public static final int MAX_BYTES = 49152;
    public static final int MAX_KEYS = 16;
    public static final int KEY_LENGTH = 16;
    public static final int CHUNK_SIZE = 16384;
    public static final int TIMEOUT_MS = 6000;
    public static final boolean DEBUG = false;
    /**
     * onUpgrade re-runs table creation when the stored version is below this.
     */
    public static final int DB_VERSION = 4;
}
