package app.analytics.core.session;

import app.db.order.QueryCallback;

/** What the polling session needs of the SDK: the database, the user id and the network. */
public interface DbSessionProvider {
    void query(QueryCallback callback, Object object);

    boolean hasUserId();

    boolean isNetworkAvailable();
}
