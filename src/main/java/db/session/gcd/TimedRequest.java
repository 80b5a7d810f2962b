/*
 * Holds the creation time in milliseconds that GcdRunnable compares with the last query time.
 */
package db.session.gcd;

public class TimedRequest {
    public long timestamp;
    public TimedRequest() {
    }

    public static TimedRequest now() {
        TimedRequest request = new TimedRequest();
        request.timestamp = System.currentTimeMillis();
        return request;
    }
}
