/*
 * Plain holder for one logged event before it becomes an insert order.
 */
package app.sdk.internal.event;

public class EventRecord {
    public int status;
    public String value;
    public String key;
    public String session;
    public int level;
    public int reserved;
    public long time;
}
