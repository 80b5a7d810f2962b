package analysis.net;

/** Receives the result of a data request. */
public interface DataCallback {
    void onSuccess(String data);

    void onFail(String errorMsg);
}
