/*
 * Callback receiving an int code, an Object and a message string.
 */
package unnamed;

public interface EventCallback {
    public void notifyEvent(int what, Object cookie, String message);
}
