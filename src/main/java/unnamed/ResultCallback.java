/*
 * Callback receiving a message string and a result passed as a plain Object.
 */
package unnamed;

public interface ResultCallback {
    public void notifyResult(String message, Object bitmap);
}
