package app.analytics.core.session;

/** Polls the event table and sends what it finds. */
public interface GcdControl {
    void setSessionProvider(DbSessionProvider provider);

    void scheduleQuery();

    void resumePending();
}
