package unnamed;

/** The body of a finished list request; null when the request failed. */
public interface ResponseCallback {
    void onResponse(String response);
}
