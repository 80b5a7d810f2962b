package app.net.httpsession;

/** What the sending session reports to, and asks of, the poller. */
public interface DbRequestListener {
    boolean isNetworkAvailable();

    void onRequestComplete(DataBatch batch, boolean success);
}
